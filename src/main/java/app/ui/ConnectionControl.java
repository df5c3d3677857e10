package app.ui;

import app.core.MvpView;

/**
 * UpdatePresenter starts an update on view creation only when isRecreated returns false.
 */
public interface ConnectionControl extends MvpView {
    boolean isRecreated();
    void setTarget(String bda);
}
