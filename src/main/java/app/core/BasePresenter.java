package app.core;

import android.content.Context;
import android.content.Intent;

import r9.l_2;

/**
 * Holds the view set by attachView. Lifecycle hooks default to doing nothing.
 */
public abstract class BasePresenter {

    protected MvpView view;

    protected final MvpView getView() {
        MvpView view = this.view;
        if (view != null) {
            return view;
        }
        // Reached before attachView. getContext and startActivityForResult share this
        // precondition.
        l_2.t("mView");
        return null;
    }

    protected final void setView(MvpView view) {
        l_2.f(view, "<set-?>");
        this.view = view;
    }

    public final Context getContext() {
        return getView().getContext();
    }

    public final void attachView(MvpView view) {
        l_2.f(view, "view");
        setView(view);
    }

    public final void startActivityForResult(Intent intent, int requestCode) {
        l_2.f(intent, "intent");
        getView().startActivityForResult(intent, requestCode);
    }

    public void onAttach() {

    }

    public void onViewCreated() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

}
