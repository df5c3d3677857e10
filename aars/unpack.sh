#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes (and libs/*.jar) into target/classes,
# so that this module's jar holds them; its res/ and AndroidManifest.xml into target/aars/<name>/ for aapt.
# Debian's aapt 1 refuses <id name="x"/> in a values file (rewritten as <item type="id" name="x"/>) and a
# format on a platform attribute inside a styleable (<attr format="float" name="android:alpha"/>: format dropped).
set -euo pipefail
target="$1"
rm -rf "$target/aars"; mkdir -p "$target/aars" "$target/classes" "$target/test-aar-classes"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  unzip -q -o "$aar" -d "$dir"
  # the test-only AARs (androidx.test) stay out of the main jar
  case "$name" in monitor-*|core-1.*-test*) classes="$target/test-aar-classes";; *) classes="$target/classes";; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'; done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  fi
done
rm -f "$target/classes/META-INF/MANIFEST.MF"
