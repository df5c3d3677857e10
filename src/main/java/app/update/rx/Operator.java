package app.update.rx;

/**
 * Wraps an upstream source into a new Subscriber.
 */
public interface Operator {
    Subscriber apply(Source upstream);
}
