package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import r9.l_2;

/**
 * Creates its presenter on attach and forwards lifecycle events to it. Subclasses supply the view,
 * presenter and layout.
 */
public abstract class BaseFragment<V extends MvpView, P extends BasePresenter> extends Fragment {

    protected View mFragmentView;
    protected BasePresenter mPresenter;

    protected abstract MvpView createView();

    protected abstract BasePresenter createPresenter();

    protected abstract int getLayoutId();

    @Override
    public void V0(Context context) {
        l_2.f(context, "context");
        super.V0(context);

        // Order matters: a new presenter is created, gets onAttach, then receives the view.
        setPresenter(createPresenter());
        getPresenter().onAttach();
        getPresenter().attachView(createView());
    }

    @Override
    public View c1(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        l_2.f(inflater, "inflater");
        // false leaves attaching the view to the container to the fragment framework.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void f1() {
        // The presenter is told before super runs, on pause, resume and stop alike.
        getPresenter().onPause();
        super.f1();
    }

    @Override
    public void g1() {
        getPresenter().onResume();
        super.g1();
    }

    @Override
    public void o1() {
        getPresenter().onStop();
        super.o1();
    }

    @Override
    public void t1() {
        // Here super runs first. Then shake detection is re-enabled before the presenter's
        // onDestroy.
        super.t1();

        ShakeDetector.INSTANCE.enable();
        getPresenter().onDestroy();
    }

    @Override
    public void x1(View view, Bundle savedInstanceState) {
        l_2.f(view, "view");
        super.x1(view, savedInstanceState);

        // The view is stored before onViewCreated, so the presenter can reach it.
        setFragmentView(view);
        getPresenter().onViewCreated();
    }

    protected final View getFragmentView() {
        View view = mFragmentView;
        if (view != null) {
            return view;
        }
        // Before setFragmentView, this hands the field name to l_2.t. null is returned only if
        // that call returns.
        l_2.t("mFragmentView");
        return null;
    }

    protected final void setFragmentView(View fragmentView) {
        l_2.f(fragmentView, "<set-?>");
        this.mFragmentView = fragmentView;
    }

    protected final BasePresenter getPresenter() {
        BasePresenter basePresenter = mPresenter;
        if (basePresenter != null) {
            return basePresenter;
        }
        l_2.t("mPresenter");
        return null;
    }

    protected final void setPresenter(BasePresenter presenter) {
        l_2.f(presenter, "<set-?>");
        this.mPresenter = presenter;
    }
}
