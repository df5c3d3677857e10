/*
 * Builds one Moshi instance when the class loads and hands that same instance to every caller;
 * SafeJsonAdapterFactory is added first, so Moshi offers it each type before
 * KotlinJsonAdapterFactory.
 */
package app.json;

import app.firmware.local.SafeJsonAdapterFactory;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

/**
 * Holds the shared Moshi instance.
 */
public final class MoshiHolder {
    public static final MoshiHolder INSTANCE = new MoshiHolder();

    private static final Moshi moshi = new Moshi.Builder()
            .add(SafeJsonAdapterFactory.INSTANCE)
            .add(new KotlinJsonAdapterFactory())
            .build()
    ;

    private MoshiHolder() {}

    public final Moshi getMoshi() {
        return moshi;
    }

}
