/*
 * Fragment that lists firmware update entries and forwards row clicks to its host activity. The
 * presenter calls showNotifications, which sets a NotificationsAdapter over the list and routes
 * row clicks to onItemClicked. That method reports either an update or a detail click through the
 * NotificationListener bound in onAttach. The itemState flag and a 500 ms delayed reset debounce
 * taps, so only the first tap in that window is handled. The fragment acts as its own view, and a
 * host that does not implement NotificationListener makes attachment fail.
 */
package io.toio.android.update.presentation.presenter.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.BaseFragment;

import logging.Logger;

import io.toio.android.update.R;
import io.toio.android.update.domain.model.FirmwareUpdateInfo;
import io.toio.android.update.presentation.presenter.information.InformationActivity;

import java.util.List;

import notifications.ItemState;
import notifications.NotificationsAdapter;
import notifications.NotificationsPresenter;
import notifications.NotificationsView;

public final class NotificationsContract extends BaseFragment<NotificationsView, NotificationsPresenter> implements NotificationsView {
    public static final Companion Companion = new Companion();
    /**
     * Debounce flag shared by every row: it is set to Pressed on a handled tap and restored to
     * Default by onPressTimeout, and taps arriving while it is Pressed are dropped.
     */
    private ItemState itemState = ItemState.Default;

    /**
     * Bound in onAttach and cleared in onDetach, so callbacks are skipped while it is null.
     */
    private NotificationListener listener;

    /**
     * The clicked view's id picks the callback: update_start_button leads to onUpdateClicked, and
     * any other id leads to onDetailClicked, both with list.get(i). The presenter's selectItem(i)
     * runs before the listener in either branch.
     */
    private static void onItemClicked(NotificationsContract notificationsContract, List<FirmwareUpdateInfo> list, AdapterView<?> adapterView, View view, int i, long j) {
        Logger.debug("listItem ID     " + view.getId());
        Logger.debug("listItem Status " + notificationsContract.itemState);
        if (notificationsContract.itemState == ItemState.Default) {
            notificationsContract.itemState = ItemState.Pressed;
            // The clicked view stays disabled until onPressTimeout enables it again.
            view.setEnabled(false);
            // Ignore further taps until the item is re-enabled after a short delay
            new Handler().postDelayed(() -> onPressTimeout(view, notificationsContract), 500);
            if (view.getId() == R.id.update_start_button) {
                notificationsContract.getPresenter().selectItem(i);
                NotificationListener notificationListener = notificationsContract.listener;
                if (notificationListener != null) {
                    notificationListener.onUpdateClicked(list.get(i));
                    return;
                }
                return;
            }
            notificationsContract.getPresenter().selectItem(i);
            NotificationListener notificationListener = notificationsContract.listener;
            if (notificationListener != null) {
                notificationListener.onDetailClicked(list.get(i));
            }
        }
    }

    /**
     * Runs 500 ms after a handled tap on the thread whose Handler posted it; it re-enables that
     * same view and reopens the fragment to taps.
     */
    private static void onPressTimeout(View view, NotificationsContract notificationsContract) {
        view.setEnabled(true);
        notificationsContract.itemState = ItemState.Default;
    }

    @Nullable
    @Override
    protected NotificationsPresenter createPresenter() {
        return new NotificationsPresenter();
    }

    @Nullable
    @Override
    protected NotificationsView createView() {
        // The fragment itself is the view that the presenter drives.
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nortifications;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Because a non-listener host makes this throw, every attached instance holds a listener
        // until onDetach.
        if (context instanceof NotificationListener) {
            this.listener = (NotificationListener) context;
            return;
        }
        throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
    }

    @NonNull
    @Override
    public Context getViewContext() {
        return requireActivity();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu, menu);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the departing activity.
        this.listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(getActivity(), InformationActivity.class));
        }
        // Returns true for any item, so an unhandled item is still marked as consumed.
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Required for onCreateOptionsMenu to be called, which adds the menu containing the
        // settings entry.
        setHasOptionsMenu(true);
    }

    @Override
    public void showNotifications(@NonNull List<FirmwareUpdateInfo> list) {
        ListView listView = (ListView) getRootView().findViewById(R.id.list_view);
        Context context = getRootView().getContext();
        // Each call replaces the adapter and the click listener. The lambda captures this same
        // list, so the position i from a click indexes the list the adapter shows.
        listView.setAdapter(new NotificationsAdapter(context, R.layout.list_nortifications_item, list));
        listView.setOnItemClickListener((adapterView, view, i, j) -> onItemClicked(this, list, adapterView, view, i, j));
    }

    public static final class Companion {
        private Companion() {
        }

        @NonNull
        public static NotificationsContract newInstance() {
            // An empty arguments Bundle is attached, and nothing in this fragment reads any extras
            // from it.
            NotificationsContract notificationsContract = new NotificationsContract();
            notificationsContract.setArguments(new Bundle());
            return notificationsContract;
        }
    }

    /**
     * Both callbacks get the entry of the clicked row.
     */
    public interface NotificationListener {
        void onDetailClicked(@NonNull FirmwareUpdateInfo firmwareUpdateInfo);

        void onUpdateClicked(@NonNull FirmwareUpdateInfo firmwareUpdateInfo);
    }
}
