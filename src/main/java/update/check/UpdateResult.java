/*
 * Outcome of an update attempt: not updated, updated, or retry.
 */
package update.check;

public enum UpdateResult {
    NotUpdate,
    Updated,
    Retry,
}
