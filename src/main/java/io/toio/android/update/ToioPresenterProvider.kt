package io.toio.android.update

import android.content.Context
import app.ble2.FirmwareBatteryReader
import app.cartridge.update.CartridgeScannerImpl
import app.mockupdate.MacAdderUpdater
import app.mockupdate.MockConnectionHandler
import app.mockupdate.MockDfuUpdater
import app.mockupdate.MockProgressUpdater
import app.mockupdate.MockUpdateConfig
import app.mockupdate.NoOpUpdateSession
import check.ToioApplicationTargetList
import dfu.DfuUpdater
import io.toio.android.update.presentation.presenter.update.cartridge.CartridgeUpdateFragment
import io.toio.android.update.presentation.presenter.update.cube.CubeDfuCallback
import io.toio.android.update.presentation.presenter.update.cube.CubeUpdateFragment
import io.toio.android.update.presentation.presenter.update.targetlist.TargetListFragment

/**
 * Creates, once per process, the parts the update screens run on: the real ones, or their mock
 * twins where the build flavor is "mock". The list and the update service each get a cartridge
 * scanner of their own; the cube list and the cube update share the update manager.
 */
class ToioPresenterProvider(context: Context) : ToioApplication.PresenterProvider {
    private val mock = BuildConfig.FLAVOR == "mock"
    private val updateManager = if (mock) MockUpdateConfig() else ToioApplicationTargetList()

    override val targetListDependencies = TargetListFragment.TargetListDependencies(
        updateManager,
        if (mock) MockConnectionHandler() else FirmwareBatteryReader(),
        if (mock) MacAdderUpdater() else CartridgeScannerImpl()
    )
    override val cartridgeUpdate =
        CartridgeUpdateFragment.UpdateHolder(if (mock) MockDfuUpdater() else CartridgeScannerImpl())
    override val cubeDfuListener =
        CubeUpdateFragment.ListenerHolder(if (mock) MockProgressUpdater() else CubeDfuCallback())
    override val cubeUpdateTarget =
        CubeUpdateFragment.UpdateTarget(updateManager, if (mock) NoOpUpdateSession() else DfuUpdater())
}
