/*
 * Holds the view attached by the fragment and routes context lookup and activity-result starts
 * through it. getView throws until attachView has run, so getContext and startActivityForResult
 * both need an attached view. The lifecycle hooks are empty defaults for subclasses to override.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class BasePresenter<V extends MvpView> {

    protected V view;

    protected final V getView() {
        V view = this.view;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mView");
        return null;
    }

    protected final void setView(V view) {
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        this.view = view;
    }

    public final Context getContext() {
        return getView().getContext();
    }

    /**
     * A null view is rejected; calling this again replaces the earlier view.
     */
    public final void attachView(V view) {
        Intrinsics.checkNotNullParameter(view, "view");
        setView(view);
    }

    public final void startActivityForResult(Intent intent, int requestCode) {
        Intrinsics.checkNotNullParameter(intent, "intent");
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
