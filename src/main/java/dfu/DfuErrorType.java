package dfu;

/**
 * Why a cube update failed, as CubeFailure reports it.
 */
public enum DfuErrorType {
    DFU_LIBRARY_ERROR;

    public final String label() {
        return name();
    }
}
