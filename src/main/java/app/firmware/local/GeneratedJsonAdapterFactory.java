/*
 * Moshi adapter factory that maps six model classes to specific adapter classes by their raw type.
 * It declines, by returning null, any request that carries qualifier annotations or names a type
 * outside the six, which lets Moshi try its other factories. One shared instance exists, and each
 * matching call builds a fresh adapter.
 */
package app.firmware.local;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareInformationJson;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareJson;
import io.toio.android.update.infra.repository.datasource.local.entity.FirmwareVersionJson;
import io.toio.android.update.infra.repository.datasource.local.entity.KotshiFirmwareInformationJsonJsonAdapter;
import io.toio.android.update.infra.repository.datasource.local.entity.KotshiFirmwareJsonJsonAdapter;
import io.toio.android.update.infra.repository.datasource.local.entity.KotshiFirmwareVersionJsonJsonAdapter;
import io.toio.android.update.infra.repository.datasource.local.entity.KotshiRequirementJsonJsonAdapter;
import io.toio.android.update.infra.repository.datasource.local.entity.KotshiUpdatesJsonJsonAdapter;
import io.toio.android.update.infra.repository.datasource.local.entity.RequirementJson;
import io.toio.android.update.infra.repository.datasource.local.entity.UpdatesJson;

import app.developer.DeveloperUpdateInfo;
import app.developer.DeveloperUpdateInfoAdapter;

import jsonsupport.KotshiJsonAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class GeneratedJsonAdapterFactory implements JsonAdapter.Factory{
    public static final GeneratedJsonAdapterFactory INSTANCE = new GeneratedJsonAdapterFactory();

    private GeneratedJsonAdapterFactory() {
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(annotations, "annotations");
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // Types.getRawType strips generic arguments, so a parameterized form of one of these
        // classes matches the same branch as the plain class.
        Class<?> rawType = Types.getRawType(type);
        Intrinsics.checkNotNullExpressionValue(rawType, "getRawType(...)");
        // Requests with any annotation are declined even when the raw type matches one of the six
        // classes.
        if (!annotations.isEmpty()) {
            return null;
        }
        KotshiJsonAdapter<?> adapter = null;
        if (Intrinsics.areEqual(rawType, DeveloperUpdateInfo.class)) {
            adapter = new DeveloperUpdateInfoAdapter();
        } else if (Intrinsics.areEqual(rawType, FirmwareInformationJson.class)) {
            adapter = new KotshiFirmwareInformationJsonJsonAdapter();
        } else if (Intrinsics.areEqual(rawType, FirmwareJson.class)) {
            // Three of the adapters (this one, RequirementJson's and UpdatesJson's) receive the
            // Moshi instance at construction; the other three take no arguments.
            adapter = new KotshiFirmwareJsonJsonAdapter(moshi);
        } else if (Intrinsics.areEqual(rawType, FirmwareVersionJson.class)) {
            adapter = new KotshiFirmwareVersionJsonJsonAdapter();
        } else if (Intrinsics.areEqual(rawType, RequirementJson.class)) {
            adapter = new KotshiRequirementJsonJsonAdapter(moshi);
        } else if (Intrinsics.areEqual(rawType, UpdatesJson.class)) {
            adapter = new KotshiUpdatesJsonJsonAdapter(moshi);
        }
        // Null here, for an unlisted type, tells Moshi this factory has no adapter for it.
        return adapter;
    }
}
