/*
 * Drives a firmware update for one device address through a view implementing ConnectionControl.
 * initialize must run first: it stores and inits the UpdateManager and DfuController with the
 * context, and the other methods reach them through getters that throw while they are unset. On
 * view creation the presenter pushes the manager's device id to the view and starts an update
 * unless the view was recreated. Failures go to two separate reporters.
 */
package app.ui;

import android.content.Context;

import analytics.AnalyticsReporter;
import dfu.DfuErrorType;

import app.core.BasePresenter;

import dfu.DfuController;

import info.AppInfo;

import io.toio.android.update.domain.model.analytics.AnalyticsAppVersion;
import io.toio.android.update.domain.model.analytics.CubeFailure;

import kotlin.jvm.internal.Intrinsics;

import app.update.analytics.UpdateResultReporter;

import update.check.SettingsStore;
import update.check.UpdateManager;

import app.version.AppVersionProvider;

public final class UpdatePresenter extends BasePresenter<ConnectionControl> {
    public DfuController cubeUpdater;
    public UpdateManager targetList;

    private final Context context;
    private final String bda;

    public UpdatePresenter(Context context, String bda) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bda, "bda");
        this.context = context;
        this.bda = bda;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The target is pushed to the view before the recreation check, so it is set even when no
        // update starts here.
        applyTarget();
        // The update starts on its own only when the view was not recreated.
        if (!getView().isRecreated()) {
            startUpdate();
        }
    }

    public void startUpdate() {
        // Both startUpdate and restartUpdate pass the address given to the constructor, not the
        // device id that applyTarget sends to the view.
        getCubeUpdater().startUpdate(bda);
    }

    public void restartUpdate() {
        getCubeUpdater().startUpdate(bda);
    }

    /**
     * Returns the controller set by initialize or setCubeUpdater; before that the Kotlin
     * uninitialized-property exception is thrown, so the null return is never reached.
     */
    public final DfuController getCubeUpdater() {
        DfuController dfuController = cubeUpdater;
        if (dfuController != null) {
            return dfuController;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mCubedfu");
        return null;  // unreachable
    }

    public final UpdateManager getTargetList() {
        UpdateManager updateManager = targetList;
        if (updateManager != null) {
            return updateManager;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mTargetList");
        return null;  // unreachable
    }

    public void applyTarget() {
        // Uses the manager's getDeviceId, which can differ from the constructor's bda; throws if
        // initialize has not run yet.
        getView().setTarget(getTargetList().getDeviceId());
    }

    public final void setCubeUpdater(DfuController dfuController) {
        Intrinsics.checkNotNullParameter(dfuController, "<set-?>");
        cubeUpdater = dfuController;
    }

    public final void setTargetList(UpdateManager updateManager) {
        Intrinsics.checkNotNullParameter(updateManager, "<set-?>");
        targetList = updateManager;
    }

    public final void initialize(UpdateManager targetList, DfuController cube) {
        Intrinsics.checkNotNullParameter(targetList, "targetList");
        Intrinsics.checkNotNullParameter(cube, "cube");
        setTargetList(targetList);
        // Each dependency is stored before its init call because init goes through the getter, and
        // the manager is set up before the controller.
        getTargetList().init(context);
        setCubeUpdater(cube);
        getCubeUpdater().init(context);
    }

    public final void abortUpdate() {
        getCubeUpdater().abort();
    }

    public void reportFailure(DfuErrorType cause, String operationType, String description) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(operationType, "operationType");
        Intrinsics.checkNotNullParameter(description, "description");

        new SettingsStore().attach(context);

        // A single failure record, built from the app info version and the three arguments, is
        // passed to both reporters below.
        final CubeFailure updateFailure = new CubeFailure(
            AppInfo.INSTANCE.getVersion(),
            cause,
            operationType,
            description,
            ""
        );

        // Needs the package version name, and AppVersionProvider rethrows any lookup failure, so a
        // failed lookup ends the report before UpdateResultReporter runs.
        new AnalyticsReporter(context, new AnalyticsAppVersion(
            AppVersionProvider.Instance.getVersionName(context))
        ).reportFailure(updateFailure);

        new UpdateResultReporter(context).reportCubeFailure(updateFailure);
    }
}
