package jsonsupport;

/**
 * Builds the message of a missing-property error, one name at a time.
 */
public final class Util {
    private Util() {
    }

    public static StringBuilder missingProperty(StringBuilder errors, String propertyName) {
        return missingProperty(errors, propertyName, propertyName);
    }

    /**
     * A null builder starts the message; any other gets ", " and the next name. The JSON name is
     * added only where it differs, e.g. "zh_CN (JSON name zh-CN)".
     */
    public static StringBuilder missingProperty(StringBuilder errors, String propertyName, String jsonName) {
        StringBuilder message = errors == null ? new StringBuilder("Required properties missing: ") : errors.append(", ");
        message.append(propertyName);
        if (!propertyName.equals(jsonName)) {
            message.append(" (JSON name ").append(jsonName).append(')');
        }
        return message;
    }
}
