package update;

/**
 * Told when the console link in a guide page is tapped.
 */
public interface ConsoleLinkListener {
    void onConsoleLinkClicked();
}
