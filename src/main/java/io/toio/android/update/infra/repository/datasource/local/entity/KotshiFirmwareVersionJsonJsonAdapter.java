/*
 * Maps a JSON object with three required integer fields, major, minor and patch, to
 * FirmwareVersionJson and back. fromJson tracks which fields it has seen with separate flags and
 * throws one JsonDataException naming every absent field.
 */
package io.toio.android.update.infra.repository.datasource.local.entity;

import jsonsupport.Util;
import jsonsupport.KotshiJsonAdapter;

import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class KotshiFirmwareVersionJsonJsonAdapter extends KotshiJsonAdapter<FirmwareVersionJson> {

    private final JsonReader.Options options;

    public KotshiFirmwareVersionJsonJsonAdapter() {
        super("KotshiJsonAdapter(FirmwareVersionJson)");
        JsonReader.Options names = JsonReader.Options.of("major", "minor", "patch");
        Intrinsics.checkNotNullExpressionValue(names, "of(...)");
        this.options = names;
    }

    @Override
    public FirmwareVersionJson fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        if (reader.peek() == JsonReader.Token.NULL) {
            return (FirmwareVersionJson) reader.readJsonValue();
        }
        reader.beginObject();
        // The flags are needed because the ints start at 0 and a real version part may also be 0,
        // so the value alone cannot show whether the key was seen.
        boolean hasMajor = false;
        boolean hasMinor = false;
        boolean hasPatch = false;
        int major = 0;
        int minor = 0;
        int patch = 0;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                if (index == 0) {
                    // An explicit null is skipped without setting the flag, so {"major": null} is
                    // reported as missing major.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        // nextInt throws for values that are not whole numbers fitting in an int,
                        // such as 1.5 or a non-numeric string.
                        major = reader.nextInt();
                        hasMajor = true;
                    }
                } else if (index == 1) {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        minor = reader.nextInt();
                        hasMinor = true;
                    }
                } else if (index == 2) {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        patch = reader.nextInt();
                        hasPatch = true;
                    }
                }
            } else {
                // Keys outside the three options are skipped together with their values.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // For {"major":1,"minor":2} only the patch entry is added, and the message ends with the
        // reader's path in parentheses.
        StringBuilder errors = !hasMajor ? Util.missingProperty((StringBuilder) null, "major") : null;
        if (!hasMinor) {
            errors = Util.missingProperty(errors, "minor");
        }
        if (!hasPatch) {
            errors = Util.missingProperty(errors, "patch");
        }
        if (errors != null) {
            StringBuilder message = errors.append(" (at path ").append(reader.getPath()).append(')');
            throw new JsonDataException(message.toString());
        }
        return new FirmwareVersionJson(major, minor, patch);
    }

    @Override
    public void toJson(JsonWriter writer, FirmwareVersionJson value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (value == null) {
            writer.nullValue();
        } else {
            // Writes the keys as JSON numbers, in the same major, minor, patch order they are read
            // in.
            writer.beginObject().name("major").value(value.getMajor()).name("minor").value(value.getMinor()).name("patch").value(value.getPatch()).endObject();
        }
    }
}
