package update.cube;

import android.content.Context;

import app.core.MvpView;

/**
 * The prepare screen, which waits while the cube is switched into its DFU bootloader.
 */
public interface UpdateView extends MvpView {
    /**
     * The switch failed; the host shows the error screen.
     */
    void dismissUpdate();

    Context getHostContext();

    /**
     * True for a screen restored after its activity was destroyed, which must not switch again.
     */
    boolean wasDestroyPreFragment();

    /**
     * The cube answered the switch; the host goes on to the DFU screen at the bootloader address.
     */
    void reportUpdate();

    void showProgress();
}
