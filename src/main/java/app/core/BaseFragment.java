/*
 * Base fragment that wires a presenter to a view and a layout, both supplied by subclasses.
 * onAttach creates the presenter and attaches the view, so the presenter exists before any later
 * callback calls getPresenter(). onCreateView inflates the layout, and onViewCreated stores the
 * root view and notifies the presenter. Each remaining lifecycle callback forwards to one
 * presenter hook; onResume also re-enables the ShakeDetector.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment<V extends MvpView, P extends BasePresenter> extends Fragment {

    /**
     * Null until onViewCreated calls setRootView; getRootView throws rather than return null.
     */
    protected View mFragmentView;
    /**
     * Null until onAttach runs; getPresenter throws before then.
     */
    protected P mPresenter;

    protected abstract V createView();

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);

        // The presenter must be stored first, because its onAttach hook and attachView are reached
        // through getPresenter().
        setPresenter(createPresenter());
        getPresenter().onAttach();
        getPresenter().attachView(createView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        getPresenter().onPause();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        getPresenter().onResume();
        super.onDetach();
    }

    @Override
    public void onPause() {
        getPresenter().onStop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        ShakeDetector.INSTANCE.enable();
        getPresenter().onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        setRootView(view);
        getPresenter().onViewCreated();
    }

    protected final View getRootView() {
        View view = mFragmentView;
        if (view != null) {
            return view;
        }
        // Before setRootView, this hands the field name to Intrinsics.throwUninitializedPropertyAccessException,
        // which throws.
        Intrinsics.throwUninitializedPropertyAccessException("mFragmentView");
        return null;
    }

    protected final void setRootView(View fragmentView) {
        // A null argument throws here, so once the root view is set it can never be reset to null.
        Intrinsics.checkNotNullParameter(fragmentView, "<set-?>");
        this.mFragmentView = fragmentView;
    }

    protected final P getPresenter() {
        P basePresenter = mPresenter;
        if (basePresenter != null) {
            return basePresenter;
        }
        // As in getRootView, this throws if called before onAttach has created the presenter.
        Intrinsics.throwUninitializedPropertyAccessException("mPresenter");
        return null;
    }

    protected final void setPresenter(P presenter) {
        Intrinsics.checkNotNullParameter(presenter, "<set-?>");
        this.mPresenter = presenter;
    }
}
