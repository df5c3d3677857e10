package jsonsupport;

import com.squareup.moshi.JsonAdapter;

/**
 * Base of the generated adapters. toString gives the name each passes, e.g.
 * "KotshiJsonAdapter(FirmwareJson)".
 */
public abstract class KotshiJsonAdapter<T> extends JsonAdapter<T> {
    private final String name;

    protected KotshiJsonAdapter(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return name;
    }
}
