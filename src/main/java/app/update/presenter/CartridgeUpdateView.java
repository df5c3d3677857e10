/*
 * View contract that the presenter calls to begin updating the given type.
 */
package app.update.presenter;

import app.core.MvpView;

import io.toio.android.update.domain.model.ToioType;

public interface CartridgeUpdateView extends MvpView {

    void startUpdate(ToioType toioType);
}
