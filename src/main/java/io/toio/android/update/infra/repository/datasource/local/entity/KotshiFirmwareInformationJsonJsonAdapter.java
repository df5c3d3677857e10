/*
 * Reads and writes a JSON object with three required string fields, ja, en and zh-CN, using
 * Moshi's streaming reader and writer. fromJson collects each field by its option index, then
 * reports every missing field in a single JsonDataException. toJson writes the same three keys
 * back in a fixed order.
 */
package io.toio.android.update.infra.repository.datasource.local.entity;

import jsonsupport.Util;
import jsonsupport.KotshiJsonAdapter;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class KotshiFirmwareInformationJsonJsonAdapter extends KotshiJsonAdapter<FirmwareInformationJson> {

    private final JsonReader.Options options;

    public KotshiFirmwareInformationJsonJsonAdapter() {
        super("KotshiJsonAdapter(FirmwareInformationJson)");
        // The order here fixes the indices that selectName returns: 0 for ja, 1 for en, 2 for
        // zh-CN. Reordering it without changing the branches below would store values into the
        // wrong fields.
        JsonReader.Options names = JsonReader.Options.of("ja", "en", "zh-CN");
        Intrinsics.checkNotNullExpressionValue(names, "of(...)");
        this.options = names;
    }

    @Override
    public FirmwareInformationJson fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        // A JSON null at the top level is consumed and yields null instead of an object.
        if (reader.peek() == JsonReader.Token.NULL) {
            return (FirmwareInformationJson) reader.readJsonValue();
        }
        reader.beginObject();
        String ja = null;
        String en = null;
        String zhCn = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                if (index == 0) {
                    // An explicit null is skipped and leaves the field null, so it fails later
                    // exactly like an absent key.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        ja = reader.nextString();
                    }
                } else if (index == 1) {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        en = reader.nextString();
                    }
                } else if (index == 2) {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        zhCn = reader.nextString();
                    }
                }
            } else {
                // Unknown keys make selectName return -1 and are dropped together with their
                // values.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // Errors build up in one StringBuilder that starts out null. For example, an object
        // holding only ja adds entries for en and zh-CN, and one exception names both, followed by
        // the reader path.
        StringBuilder errors = ja == null ? Util.missingProperty((StringBuilder) null, "ja") : null;
        if (en == null) {
            errors = Util.missingProperty(errors, "en");
        }
        if (zhCn == null) {
            errors = Util.missingProperty(errors, "zh_CN", "zh-CN");
        }
        if (errors != null) {
            String message = errors.append(" (at path ").append(reader.getPath()).append(')').toString();
            throw new JsonDataException(message);
        }
        Intrinsics.checkNotNull(ja);
        Intrinsics.checkNotNull(en);
        Intrinsics.checkNotNull(zhCn);
        return new FirmwareInformationJson(ja, en, zhCn);
    }

    @Override
    public void toJson(JsonWriter writer, FirmwareInformationJson value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (value == null) {
            writer.nullValue();
        } else {
            writer.beginObject().name("ja").value(value.getJa()).name("en").value(value.getEn()).name("zh-CN").value(value.getZh_CN()).endObject();
        }
    }
}
