/*
 * Provides fixed analytics event name strings through a singleton. The private constructor allows
 * only the INSTANCE object, and each getter returns one private constant.
 */
package io.toio.android.update.domain.model.analytics;

public final class AnalyticsEvents {
    /**
     * Created eagerly when the class loads, so the instance exists before any getter is called.
     */
    public static final AnalyticsEvents INSTANCE = new AnalyticsEvents();
    private static final String fw_file_normal = "fw_file_normal";
    private static final String fw_file_broken = "fw_file_broken";
    /**
     * These field names leave out the word update that appears in the returned strings, so
     * getConsole_success yields console_update_success. The two fw_file names are returned exactly
     * as named.
     */
    private static final String console_success = "console_update_success";
    private static final String console_failure = "console_update_failure";
    private static final String cube_success = "cube_update_success";
    private static final String cube_failure = "cube_update_failure";
    private static final String title_success = "title_update_success";
    private static final String title_failure = "title_update_failure";

    private AnalyticsEvents() {
    }

    public final String getConsole_failure() {
        return console_failure;
    }

    public final String getConsole_success() {
        return console_success;
    }

    public final String getCube_failure() {
        return cube_failure;
    }

    public final String getCube_success() {
        return cube_success;
    }

    public final String getFw_file_broken() {
        return fw_file_broken;
    }

    public final String getFw_file_normal() {
        return fw_file_normal;
    }

    public final String getTitle_failure() {
        return title_failure;
    }

    public final String getTitle_success() {
        return title_success;
    }
}
