#!/usr/bin/env bash
# Build step before compiling: prepare.sh <target dir> <flavor>
#  1. writes BuildConfig (FLAVOR from the Maven property "flavor");
#  2. runs Debian's aapt over src/main/res and every AAR's res/: R for the app and each AAR package,
#     and target/resources.ap_ (with src/main/assets) that Robolectric reads through test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
flavor=$2
aars="$root/aars/target/aars"

bc="$target/generated-sources/buildconfig/io/toio/android/update"
mkdir -p "$bc"
cat > "$bc/BuildConfig.java" <<JAVA
package io.toio.android.update;

public final class BuildConfig {
    public static final String FLAVOR = "$flavor";
}
JAVA

gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
args=(); packages=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=io.toio.android.update
PROPS
