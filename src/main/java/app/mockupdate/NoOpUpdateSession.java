/*
 * DfuController whose start, abort and init all do nothing, so an update started through it never
 * reaches a device.
 */
package app.mockupdate;

import android.content.Context;

import dfu.DfuController;

public final class NoOpUpdateSession implements DfuController {

    @Override
    public void startUpdate(String bda) {
    }

    @Override
    public void abort() {

    }

    @Override
    public void init(Context context) {
    }
}
