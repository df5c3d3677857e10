/*
 * A source that pushes its output into a supplied Emitter.
 */
package app.update.rx;

public interface Observable {
    void subscribe(Emitter emitter);
}
