package app.update;

/**
 * Notified when the location-settings resolution the list started (request 5555) returns RESULT_OK.
 */
public interface UpdateCallback {
  void onLocationSettingsResolved();
}
