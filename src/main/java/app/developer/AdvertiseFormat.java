package app.developer;

/**
 * The advertisement format of a scanned device as text, e.g. "2", or "-" where none applies.
 */
public final class AdvertiseFormat {
    private final String value;

    public AdvertiseFormat(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AdvertiseFormat && this.value.equals(((AdvertiseFormat) obj).value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return "AdvertiseFormat(value=" + this.value + ")";
    }
}
