/*
 * The screen that UpdateInfoPresenter draws into; getHostContext gives the presenter a Context for
 * reading the text asset.
 */
package contract;

import android.content.Context;

import app.core.MvpView;

import io.toio.android.update.domain.model.ToioType;

/**
 * The firmware details screen.
 */
public interface UpdateInfoView extends MvpView {
    void showInfo(ToioType type);

    void showUpdateText(String text);

    Context getHostContext();
}
