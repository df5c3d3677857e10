/*
 * Moshi adapter that reads and writes DeveloperUpdateInfo as a JSON object with keys date, target,
 * time and result. fromJson walks the object once, keeps each recognised non-null value and skips
 * unknown keys. It then either builds the record or throws JsonDataException naming every property
 * it lacks. toJson writes the four keys in that fixed order.
 */
package app.developer;

import jsonsupport.Util;
import jsonsupport.KotshiJsonAdapter;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class DeveloperUpdateInfoAdapter extends KotshiJsonAdapter<DeveloperUpdateInfo> {
    private final JsonReader.Options options;

    public DeveloperUpdateInfoAdapter() {
        super("KotshiJsonAdapter(DeveloperUpdateInfo)");
        // selectName returns the position in this list, so the order here fixes the indexes 0 to 3
        // that fromJson branches on.
        JsonReader.Options names = JsonReader.Options.of("date", "target", "time", "result");
        Intrinsics.checkNotNullExpressionValue(names, "of(...)");
        this.options = names;
    }

    @Override
    public DeveloperUpdateInfo fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        if (reader.peek() == JsonReader.Token.NULL) {
            // A top-level JSON null is consumed and returned as null rather than treated as a
            // missing object.
            return (DeveloperUpdateInfo) reader.nextNull();
        }
        reader.beginObject();
        String date = null;
        boolean result = false;
        // The primitive result stays false when absent, so this flag tells a missing result apart
        // from an explicit false.
        boolean hasResult = false;
        String time = null;
        String target = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            if (index == 3) {
                                // An explicit null is skipped and leaves the value unset, so it is
                                // reported as missing just like an absent key; a key given twice
                                // keeps its last non-null value.
                                if (reader.peek() == JsonReader.Token.NULL) {
                                    reader.skipValue();
                                } else {
                                    result = reader.nextBoolean();
                                    hasResult = true;
                                }
                            }
                        } else if (reader.peek() == JsonReader.Token.NULL) {
                            reader.skipValue();
                        } else {
                            time = reader.nextString();
                        }
                    } else if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        target = reader.nextString();
                    }
                } else if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue();
                } else {
                    date = reader.nextString();
                }
            } else {
                // Index -1 means an unknown key; both its name and value are skipped so the reader
                // stays in step.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // Every missing property goes into one builder so a single exception lists them all; for
        // example, {"date":"d"} reports target, time and result, followed by the reader path.
        StringBuilder errors = null;
        if (date == null) {
            errors = Util.missingProperty((StringBuilder) null, "date");
        }
        if (target == null) {
            errors = Util.missingProperty(errors, "target");
        }
        if (time == null) {
            errors = Util.missingProperty(errors, "time");
        }
        if (!hasResult) {
            errors = Util.missingProperty(errors, "result");
        }
        if (errors == null) {
            Intrinsics.checkNotNull(date);
            Intrinsics.checkNotNull(target);
            Intrinsics.checkNotNull(time);
            return new DeveloperUpdateInfo(date, target, time, result);
        }
        StringBuilder suffix = errors.append(" (at path ");
        suffix.append(reader.getPath());
        suffix.append(')');
        String message = errors.toString();
        throw new JsonDataException(message);
    }

    @Override
    public void toJson(JsonWriter writer, DeveloperUpdateInfo developerUpdateInfo) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null record is written as JSON null, mirroring fromJson.
        if (developerUpdateInfo == null) {
            writer.nullValue();
            return;
        }
        JsonWriter objectWriter = writer.beginObject();
        objectWriter.name("date").value(developerUpdateInfo.getDate()).name("target").value(developerUpdateInfo.getTarget()).name("time").value(developerUpdateInfo.getTime()).name("result").value(developerUpdateInfo.getResult());
        objectWriter.endObject();
    }
}
