package app.viewmodel;

/**
 * Holds a raw resource id.
 */
public abstract class ResourceIds {
	public final static int resourceId = 2131296913;
}
