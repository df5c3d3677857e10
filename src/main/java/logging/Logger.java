/*
 * Static pass-throughs that give call sites many names for four Timber priorities: the d, debug,
 * logDebug, logMessage and log forms log at debug, the i and info forms at info, the w and warn
 * forms at warn, and the rest at error. None of them keeps state, so they can be called in any
 * order from anywhere.
 */
package logging;

import timber.log.Timber;

/**
 * The app's logging facade. Each call is handed on to Timber, which logs only where a tree is planted
 * (AppInitializer plants Timber's DebugTree for the debug and develop flavors).
 */
public final class Logger {
    /**
     * Private, so the class is used only through its static methods.
     */
    private Logger() {
        // do nothing
    }

    /**
     * The message is used as a format pattern that Timber fills from args.
     */
    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void d(String message) {
        Timber.d(message);
    }

    public static void d(Throwable t) {
        Timber.d(t);
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static void logDebug(String message) {
        Timber.d(message);
    }

    public static void logMessage(String message) {
        Timber.d(message);
    }

    public static void i(String message) {
        Timber.i(message);
    }

    public static void info(String message) {
        Timber.i(message);
    }

    public static void logInfo(String message) {
        Timber.i(message);
    }

    public static void w(String message) {
        Timber.w(message);
    }

    public static void warn(String message) {
        Timber.w(message);
    }

    public static void logWarning(String message) {
        Timber.w(message);
    }

    public static void e(String message) {
        Timber.e(message);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void logError(String message) {
        Timber.e(message);
    }

    public static void logError(Throwable t) {
        Timber.e(t);
    }

    public static void exception(Throwable t) {
        Timber.e(t);
    }

    public static void logException(Throwable t) {
        Timber.e(t);
    }

    public static void stackTrace(Throwable t) {
        Timber.e(t);
    }

    /**
     * The throwable and its stack trace are logged together with the message.
     */
    public static void errorWithCause(Throwable t, String message) {
        Timber.e(t, message);
    }

    /**
     * Timber.tag sets the tag for this one call only.
     */
    public static void errorWithTag(String tag, String message) {
        Timber.tag(tag).e(message);
    }
}
