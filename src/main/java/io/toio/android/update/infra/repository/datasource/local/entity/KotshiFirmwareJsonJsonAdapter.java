/*
 * Converts a firmware description object between JSON and FirmwareJson using nine keys. Six plain
 * strings are read here, while the information, version and requirement objects go to adapters
 * looked up from Moshi once in the constructor. fromJson dispatches each key by its option index,
 * then checks eight required fields together and throws one JsonDataException listing all that are
 * absent; requirement is never checked and may end up null. toJson writes the nine keys in a fixed
 * order, with each nested adapter writing its value into the same writer.
 */
package io.toio.android.update.infra.repository.datasource.local.entity;

import jsonsupport.Util;
import jsonsupport.KotshiJsonAdapter;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;
import com.squareup.moshi.Moshi;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class KotshiFirmwareJsonJsonAdapter extends KotshiJsonAdapter<FirmwareJson> {

    private final JsonAdapter<FirmwareInformationJson> informationAdapter;
    private final JsonAdapter<FirmwareVersionJson> versionAdapter;

    private final JsonAdapter<RequirementJson> requirementAdapter;
    private final JsonReader.Options options;

    public KotshiFirmwareJsonJsonAdapter(Moshi moshi) {
        super("KotshiJsonAdapter(FirmwareJson)");
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // Each lookup passes no qualifier annotations plus the field name, and it happens once
        // here so that parsing does not query Moshi on every call. The constructor therefore needs
        // an adapter for each of the three nested types to be resolvable.
        JsonAdapter<FirmwareInformationJson> information = moshi.adapter(FirmwareInformationJson.class, SetsKt.emptySet(), "information");
        Intrinsics.checkNotNullExpressionValue(information, "adapter(...)");
        this.informationAdapter = information;
        JsonAdapter<FirmwareVersionJson> version = moshi.adapter(FirmwareVersionJson.class, SetsKt.emptySet(), "version");
        Intrinsics.checkNotNullExpressionValue(version, "adapter(...)");
        this.versionAdapter = version;
        JsonAdapter<RequirementJson> requirement = moshi.adapter(RequirementJson.class, SetsKt.emptySet(), "requirement");
        Intrinsics.checkNotNullExpressionValue(requirement, "adapter(...)");
        this.requirementAdapter = requirement;
        // The index order must stay in step with the switch cases below, running from 0 for type
        // through 8 for requirement.
        JsonReader.Options names = JsonReader.Options.of("type", "date", "firmware", "information", "third_party_information", "version", "hash", "product_id_hash", "requirement");
        Intrinsics.checkNotNullExpressionValue(names, "of(...)");
        this.options = names;
    }

    @Override
    public FirmwareJson fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        // A top-level JSON null is consumed and returned as null.
        if (reader.peek() == JsonReader.Token.NULL) {
            return (FirmwareJson) reader.readJsonValue();
        }
        reader.beginObject();
        String type = null;
        String date = null;
        String firmware = null;
        FirmwareInformationJson information = null;
        String thirdPartyInformation = null;
        FirmwareVersionJson version = null;
        String hash = null;
        String productIdHash = null;
        RequirementJson requirement = null;
        // A repeated key overwrites the earlier value, except that a later null is skipped and
        // keeps it. For example, type "a" followed by type null leaves type as "a".
        while (reader.hasNext()) {
            switch (reader.selectName(this.options)) {
                case -1:
                    reader.skipName();
                    reader.skipValue();
                    break;
                case 0:
                    // Explicit nulls for string fields are skipped, leaving the variable null, so
                    // the missing-property check treats them as absent.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        type = reader.nextString();
                    }
                    break;
                case 1:
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        date = reader.nextString();
                    }
                    break;
                case 2:
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        firmware = reader.nextString();
                    }
                    break;
                case 3:
                    // Null tokens and nested errors for this object are left to the nested
                    // adapter, and whatever it returns, including null, is stored.
                    information = this.informationAdapter.fromJson(reader);
                    break;
                case 4:
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        thirdPartyInformation = reader.nextString();
                    }
                    break;
                case 5:
                    version = this.versionAdapter.fromJson(reader);
                    break;
                case 6:
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        hash = reader.nextString();
                    }
                    break;
                case 7:
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue();
                    } else {
                        productIdHash = reader.nextString();
                    }
                    break;
                case 8:
                    // requirement is the only key with no later presence check, so an absent or
                    // null value reaches the constructor as null.
                    requirement = this.requirementAdapter.fromJson(reader);
                    break;
                default:
                    break;
            }
        }
        reader.endObject();
        // The builder starts out null and grows only for absent fields. For example, missing date
        // and hash produce one exception naming both, with the reader path appended.
        StringBuilder errors = type == null ? Util.missingProperty((StringBuilder) null, "type") : null;
        if (date == null) {
            errors = Util.missingProperty(errors, "date");
        }
        if (firmware == null) {
            errors = Util.missingProperty(errors, "firmware");
        }
        if (information == null) {
            errors = Util.missingProperty(errors, "information");
        }
        if (thirdPartyInformation == null) {
            errors = Util.missingProperty(errors, "third_party_information");
        }
        if (version == null) {
            errors = Util.missingProperty(errors, "version");
        }
        if (hash == null) {
            errors = Util.missingProperty(errors, "hash");
        }
        if (productIdHash == null) {
            errors = Util.missingProperty(errors, "product_id_hash");
        }
        if (errors != null) {
            String message = errors.append(" (at path ").append(reader.getPath()).append(')').toString();
            throw new JsonDataException(message);
        }
        // These assertions cannot fail after the error check above; they only narrow the types for
        // the constructor call.
        Intrinsics.checkNotNull(type);
        Intrinsics.checkNotNull(date);
        Intrinsics.checkNotNull(firmware);
        Intrinsics.checkNotNull(information);
        Intrinsics.checkNotNull(thirdPartyInformation);
        Intrinsics.checkNotNull(version);
        Intrinsics.checkNotNull(hash);
        Intrinsics.checkNotNull(productIdHash);
        return new FirmwareJson(type, date, firmware, information, thirdPartyInformation, version, hash, productIdHash, requirement);
    }

    @Override
    public void toJson(JsonWriter writer, FirmwareJson value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null FirmwareJson is written as a JSON null rather than as an empty object.
        if (value == null) {
            writer.nullValue();
        } else {
            // Moshi's writer methods return the same writer, so name, name2 and name3 all refer to
            // writer itself. Each nested adapter is called right after its key is written and must
            // write exactly one value.
            JsonWriter name = writer.beginObject().name("type").value(value.getType()).name("date").value(value.getDate()).name("firmware").value(value.getFirmware()).name("information");
            this.informationAdapter.toJson(name, value.getInformation());
            JsonWriter name2 = name.name("third_party_information").value(value.getThird_party_information()).name("version");
            this.versionAdapter.toJson(name2, value.getVersion());
            JsonWriter name3 = name2.name("hash").value(value.getHash()).name("product_id_hash").value(value.getProduct_id_hash()).name("requirement");
            this.requirementAdapter.toJson(name3, value.getRequirement());
            name3.endObject();
        }
    }
}
