/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package res;

public abstract class ResourceIds {
    public static final int resourceId = 0x7F09028E;
}
