package app.errors;

/**
 * The device reported a wrong CRC more often than the transfer retries.
 */
public class RetryLimitException extends RuntimeException {
}
