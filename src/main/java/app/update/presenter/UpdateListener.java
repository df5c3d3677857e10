/*
 * Callback pair for reporting an update's failure or success, per type.
 */
package app.update.presenter;

import io.toio.android.update.domain.model.ToioType;

public interface UpdateListener {

    void onUpdateFailed(ToioType toioType);

    void onUpdateSucceeded(ToioType toioType);

}
