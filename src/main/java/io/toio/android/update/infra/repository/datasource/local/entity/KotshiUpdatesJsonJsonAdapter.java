/*
 * Reads and writes an UpdatesJson as a JSON object whose single "updates" member holds a list of
 * FirmwareJson. The list itself is handled by a Moshi adapter built in the constructor. fromJson
 * skips unknown members and throws JsonDataException when "updates" is absent or comes back null.
 * toJson writes that one member.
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
import com.squareup.moshi.Types;

import kotlin.collections.SetsKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/** The generated JsonAdapter for {@link UpdatesJson}. */
public final class KotshiUpdatesJsonJsonAdapter
    extends KotshiJsonAdapter<UpdatesJson> {
  private final JsonReader.Options options;

  private final JsonAdapter<List<FirmwareJson>> updatesAdapter;

  public KotshiUpdatesJsonJsonAdapter(final Moshi moshi) {
    super("KotshiJsonAdapter(UpdatesJson)");
    // Types.newParameterizedType keeps the element type, so each array element is decoded with the
    // FirmwareJson adapter instead of as an untyped map.
    JsonAdapter<List<FirmwareJson>> updatesAdapter = moshi.adapter(Types.newParameterizedType(List.class, FirmwareJson.class), SetsKt.emptySet(), "updates");
    Intrinsics.checkNotNullExpressionValue(updatesAdapter, "adapter(...)");
    this.updatesAdapter = updatesAdapter;
    final JsonReader.Options options = JsonReader.Options.of("updates");
    Intrinsics.checkNotNullExpressionValue(options, "of(...)");
    this.options = options;
  }

  @Override
  public UpdatesJson fromJson(final JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    if (reader.peek() == JsonReader.Token.NULL) {
      // A top-level JSON null yields a null UpdatesJson.
      return reader.nextNull();
    }
    reader.beginObject();

    List<FirmwareJson> updates = null;

    while (reader.hasNext()) {
      // Only index 0 is defined; -1 means the name is not "updates".
      int nextName = reader.selectName(this.options);
      switch (nextName) {
        case -1: {
          // Unknown name, skip it.
          reader.skipName();
          reader.skipValue();
          break;
        }
        case 0: {
          // If "updates" appears more than once, each value replaces the previous one, so the last
          // wins.
          updates = updatesAdapter.fromJson(reader);
          break;
        }
      }
    }

    reader.endObject();
    StringBuilder missingProperties = null;
    // An empty array still counts as present; only an absent key or a null result reaches this
    // error.
    if (updates == null) {
      missingProperties = Util.missingProperty(missingProperties, "updates");
    }
    if (missingProperties != null) {
      throw new JsonDataException(missingProperties.append(" (at path ").append(reader.getPath()).append(')').toString());
    }
    Intrinsics.checkNotNull(updates);
    return new UpdatesJson(updates);
  }

  @Override
  public void toJson(final JsonWriter writer, final UpdatesJson obj) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    if (obj == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();

    writer.name("updates");
    this.updatesAdapter.toJson(writer, obj.getUpdates());
    writer.endObject();
  }

}
