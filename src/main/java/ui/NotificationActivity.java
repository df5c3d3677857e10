package ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the cube DFU service's progress notification. It closes at once, so a tap on the
 * notification brings back the app's task as it was.
 */
public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
