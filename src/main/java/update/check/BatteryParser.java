package update.check;

public abstract class BatteryParser {
    // returns -1 when the text is not a number
    public static final int parseBattery(String battery) {
        try {
            // A null argument also throws NumberFormatException, so it returns -1 as well.
            return Integer.parseInt(battery);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
