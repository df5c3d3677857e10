/*
 * Something an Observer subscribes to, receiving results through the Observer's methods.
 */
package app.update.rx;

public interface Subscriber {
    void subscribe(Observer observer);
};
