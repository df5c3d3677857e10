package app.developer;

/**
 * Where UpdateTimer records each timed update run.
 */
public interface DeveloperStorage {
    void saveUpdateInfo(DeveloperUpdateInfo updateInfo);
}
