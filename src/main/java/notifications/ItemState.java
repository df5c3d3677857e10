package notifications;

/**
 * Tap state of the firmware list: Pressed while a tap is being handled.
 */
public enum ItemState {
    Default,
    Pressed
}
