/*
 * Receives ConfirmDialog results: onNegative for the negative button or cancellation, onPositive
 * with the request code and button id.
 */
package app.dialog;

public interface DialogListener {
    void onNegative(int tag);
    void onPositive(int tag, int which);
}
