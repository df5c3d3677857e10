/*
 * Singleton factory that hands out a new NotNullProperty on every call, so each delegated property
 * keeps its own separate value.
 */
package app.delegate;

import kotlin.properties.ReadWriteProperty;

/**
 * Produces not-null property delegates.
 */
public final class NotNullDelegates {
    public static final NotNullDelegates INSTANCE = new NotNullDelegates();

    private NotNullDelegates() {}

    public final ReadWriteProperty createNotNullProperty() {
        return new NotNullProperty();
    }
}
