/*
 * The least a presenter needs from its view: a Context and a way to start activities for a result.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

public interface MvpView {
    void startActivityForResult(Intent intent, int i);

    Context getContext();
}
