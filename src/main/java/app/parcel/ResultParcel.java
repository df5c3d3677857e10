/*
 * Parcelable that carries a result callback binder. Writing it creates a ReceiverStub on first use
 * and writes that stub's binder. Reading it back wraps the received binder as an IResultReceiver.
 * A send call on the stub delivers the result to onReceiveResult, which subclasses override.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

/**
 * Parcelable carrying an IResultReceiver; results sent through that binder reach onReceiveResult.
 */
public class ResultParcel implements Parcelable
{
    final boolean  killed = false;
    final Handler  handler = null;
    IResultReceiver  callback;

    public static final Parcelable.Creator<ResultParcel> CREATOR
            = new Parcelable.Creator<ResultParcel>() {
        @Override
        public ResultParcel createFromParcel(Parcel in) {
            return new ResultParcel(in);
        }

        @Override
        public ResultParcel[] newArray(int size) {
            return new ResultParcel[size];
        }
    };


    ResultParcel(Parcel parcel) {
        // Wraps the received binder; for a binder from another process, send calls go across
        // Binder to the writer's ReceiverStub.
        callback = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    /**
     * Default ignores the result; override to act on the code and data.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Synchronized so concurrent writes create a single stub, and every written copy carries
        // the same binder.
        synchronized (this) {
            if (callback == null) {
                callback = new ReceiverStub();
            }
            out.writeStrongBinder(callback.asBinder());
        }
    }

    /**
     * Holds one result so it can be delivered later on the handler's thread.
     */
    class ResultRunnable implements Runnable {
        final int  resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultParcel.this.onReceiveResult(resultCode, resultData);
        }
    }

    class ReceiverStub extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            // With a handler the result is posted to its thread; otherwise onReceiveResult runs on
            // the thread that called send, a binder thread for a remote call.
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                ResultParcel.this.onReceiveResult(resultCode, resultData);
            }
        }
    }
}
