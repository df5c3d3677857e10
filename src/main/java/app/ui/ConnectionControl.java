package app.ui;

import app.core.MvpView;

/**
 * UpdatePresenter starts an update on view creation only when isConnected returns false.
 */
public interface ConnectionControl extends MvpView {
    boolean isConnected();
    void setTarget(String bda);
}
