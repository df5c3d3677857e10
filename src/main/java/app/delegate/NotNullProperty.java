/*
 * Backs one delegated property with a single stored value: setValue accepts only non-null values,
 * and getValue throws IllegalStateException, naming the property, until a value has been stored.
 */
package app.delegate;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadWriteProperty;

import kotlin.reflect.KProperty;

/**
 * Delegate whose value must be set before it is read.
 */
final class NotNullProperty implements ReadWriteProperty {
    /**
     * The receiver thisRef is ignored, so one instance shared by several owners holds one value
     * for all of them.
     */
    private Object value;

    @Override
    public Object getValue(Object thisRef, KProperty property) {
        Intrinsics.checkNotNullParameter(property, "property");

        if (value == null) {
            throw new IllegalStateException("Property " + property.getName() +
                    " should be initialized before get.");
        }

        return value;
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        Intrinsics.checkNotNullParameter(property, "property");
        Intrinsics.checkNotNullParameter(value, "value");

        this.value = value;
    }

    @Override
    public String toString() {
        return "NotNullProperty(" +
                (value != null ? "value=" + value : "value not initialized yet") +
                ')';
    }
}
