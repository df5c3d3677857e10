/*
 * Moshi adapter factory that checks its three arguments for null and then hands every request to
 * the shared GeneratedJsonAdapterFactory, returning whatever adapter or null it gives back. The
 * asset reader and the firmware preferences register this singleton when they build their Moshi
 * instances.
 */
package app.firmware.local;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class SafeJsonAdapterFactory implements JsonAdapter.Factory{
    public static final SafeJsonAdapterFactory INSTANCE = new SafeJsonAdapterFactory();

    private final GeneratedJsonAdapterFactory delegate = GeneratedJsonAdapterFactory.INSTANCE;

    private SafeJsonAdapterFactory() {
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        Intrinsics.checkNotNull(type);
        Intrinsics.checkNotNull(annotations);
        Intrinsics.checkNotNull(moshi);
        return delegate.create(type, annotations, moshi);
    }
}
