/*
 * Combines the DFU library's progress listener with a show method that binds a progress bar and
 * both result callbacks.
 */
package app.ui;

import android.content.Context;
import android.widget.ProgressBar;

import no.nordicsemi.android.dfu.DfuProgressListener;

public interface DfuProgressUi extends DfuProgressListener {
    void show(Context context, ProgressBar progressBar,
               DfuCallback callback, UpdateCallback updateCallback);

}
