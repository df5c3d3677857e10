package app.update;

/**
 * Notified through onComplete when an update finishes.
 */
public interface UpdateCallback {
  void onComplete();
}
