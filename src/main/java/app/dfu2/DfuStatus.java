package app.dfu2;

/**
 * Why a console or cartridge transfer failed. The code is the "cause" extra of ACTION_DFU_ERROR.
 */
public enum DfuStatus {
    OTHERES,
    VERIFY_CRC_FAILED,
    RES_ERROR_OPERATION_COMPILE,
    WRITE_CHARACTERISTIC_FAILED,
    ILLEGAL_BLUETOOTH_STATE,
    DISCONNECT;

    public String getCode() {
        return name();
    }
}
