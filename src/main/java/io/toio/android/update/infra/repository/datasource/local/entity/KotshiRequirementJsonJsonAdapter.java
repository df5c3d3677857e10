/*
 * Converts a JSON object with "type" and "version" members to and from RequirementJson through
 * Moshi. The constructor resolves a nested adapter for the version value and builds the name
 * options once. fromJson matches each member name against those options by index and skips unknown
 * members. It then throws JsonDataException listing every required property that stayed null.
 * toJson always writes both members, "type" first.
 */
package io.toio.android.update.infra.repository.datasource.local.entity;

import jsonsupport.KotshiJsonAdapter;
import jsonsupport.Util;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;
import com.squareup.moshi.Moshi;

import kotlin.collections.SetsKt;

import kotlin.jvm.internal.Intrinsics;

/** The generated JsonAdapter for {@link RequirementJson}. */
public final class KotshiRequirementJsonJsonAdapter
    extends KotshiJsonAdapter<RequirementJson> {
  /**
   * Indices into these options are the switch cases in fromJson: 0 is "type" and 1 is "version",
   * so reordering the names means reordering the cases.
   */
  private final JsonReader.Options options;

  private final JsonAdapter<FirmwareVersionJson> versionAdapter;

  public KotshiRequirementJsonJsonAdapter(final Moshi moshi) {
    super("KotshiJsonAdapter(RequirementJson)");
    // Requested with an empty qualifier set, so Moshi supplies its plain FirmwareVersionJson
    // adapter for the "version" value.
    JsonAdapter<FirmwareVersionJson> versionAdapter = moshi.adapter(FirmwareVersionJson.class, SetsKt.emptySet(), "version");
    Intrinsics.checkNotNullExpressionValue(versionAdapter, "adapter(...)");
    this.versionAdapter = versionAdapter;
    final JsonReader.Options options = JsonReader.Options.of("type", "version");
    Intrinsics.checkNotNullExpressionValue(options, "of(...)");
    this.options = options;
  }

  @Override
  public RequirementJson fromJson(final JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    if (reader.peek() == JsonReader.Token.NULL) {
      // A top-level JSON null yields a null RequirementJson rather than an error.
      return reader.nextNull();
    }
    reader.beginObject();

    String type = null;
    FirmwareVersionJson version = null;

    while (reader.hasNext()) {
      int nextName = reader.selectName(this.options);
      switch (nextName) {
        case -1: {
          // Unknown name, skip it.
          reader.skipName();
          reader.skipValue();
          break;
        }
        case 0: {
          // peek the next token to see if it's null
          if (reader.peek() == JsonReader.Token.NULL) {
            // A null "type" is consumed but leaves the local unset, so it is later reported as
            // missing, just like an absent key.
            reader.skipValue();
            break;
          }
          type = reader.nextString();
          break;
        }
        case 1: {
          // A repeated key overwrites the earlier value, so the last occurrence wins; a null
          // result from the nested adapter counts as missing below.
          version = versionAdapter.fromJson(reader);
          break;
        }
      }
    }

    reader.endObject();
    // Stays null while nothing is missing; for an input like {"type":"a"}, only "version" is
    // added, and the message ends with the reader's current path.
    StringBuilder missingProperties = null;
    if (type == null) {
      missingProperties = Util.missingProperty(missingProperties, "type");
    }
    if (version == null) {
      missingProperties = Util.missingProperty(missingProperties, "version");
    }
    if (missingProperties != null) {
      throw new JsonDataException(missingProperties.append(" (at path ").append(reader.getPath()).append(')').toString());
    }
    // These cannot fail, because the check above has already thrown if either value was null.
    Intrinsics.checkNotNull(type);
    Intrinsics.checkNotNull(version);
    return new RequirementJson(type, version);
  }

  @Override
  public void toJson(final JsonWriter writer, final RequirementJson obj) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    if (obj == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();


    writer.name("type").value(obj.getType());

    writer.name("version");
    this.versionAdapter.toJson(writer, obj.getVersion());
    writer.endObject();
  }

}
