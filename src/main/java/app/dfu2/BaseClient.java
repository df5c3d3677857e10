package app.dfu2;

/**
 * A client of one service on a GATT connection.
 */
public abstract class BaseClient {
    /**
     * Stops the client's work and returns it to idle.
     */
    public abstract void reset();
}
