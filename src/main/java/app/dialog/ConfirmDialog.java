package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.b_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.e_2;

import io.toio.android.update.R;

/**
 * Confirm dialog that resolves its listener on attach and omits any text part left empty.
 */
public final class ConfirmDialog extends e_2 {

    /**
     * Empty or null values leave that part out, so setters must run before D2 builds the dialog.
     */
    private String message = "";
    private String title = "";
    private String positiveText = "";
    private String negativeText = "";

    private DialogListener listener;

    private static final void onPositiveClick(ConfirmDialog this$0, DialogInterface dialogInterface, int i) {
        this$0.z2();
        DialogListener dialogListener = this$0.listener;
        dialogListener.onPositive(this$0.E0(), i);
    }

    private static final void onNegativeClick(ConfirmDialog this$0, DialogInterface dialogInterface, int i) {
        this$0.z2();
        DialogListener dialogListener = this$0.listener;
        dialogListener.onNegative(this$0.E0());
    }

    @Override
    public Dialog D2(Bundle savedInstanceState) {
        b_2.a_2 builder = new b_2.a_2(Z1(), R.style.AlertDialogTheme);
        if (!TextUtils.isEmpty(this.message)) {
            builder.m(this.message);
        }
        if (!TextUtils.isEmpty(this.title)) {
            builder.f(this.title);
        }
        // A button is added only for non-empty text; with no buttons, only cancelling reports
        // back, via onNegative.
        if (!TextUtils.isEmpty(this.positiveText)) {
            builder.j(this.positiveText, (dialogInterface, i) -> {
                onPositiveClick(ConfirmDialog.this, dialogInterface, i);
            });
        }
        if (!TextUtils.isEmpty(this.negativeText)) {
            builder.h(this.negativeText, (dialogInterface, i) -> {
                onNegativeClick(ConfirmDialog.this, dialogInterface, i);
            });
        }
        b_2 create = builder.a();
        return create;
    }

    public final void setTitle(String string) {
        this.title = string;
    }

    public final void setNegativeText(String string) {
        this.negativeText = string;
    }

    public final void setPositiveText(String string) {
        this.positiveText = string;
    }

    public final void setMessage(String string) {
        this.message = string;
    }

    @Override
    public void V0(Context context) {
        super.V0(context);
        // A non-null n0 is cast without a check, so a non-listener there throws
        // ClassCastException.
        Object targetFragment = n0();
        if (targetFragment != null) {
            listener = (DialogListener) targetFragment;
        } else
        if ((targetFragment = V()) != null) {
            if (targetFragment instanceof DialogListener) {
                listener = (DialogListener) targetFragment;
            } else {
                throw new IllegalStateException();
            }
        }
        else {
            // With neither source present, attaching fails here instead of leaving listener null.
            throw new IllegalStateException();
        }
    }

    @Override
    public void g1() {
        super.g1();
    }

    /**
     * Cancelling reports the same onNegative callback as the negative button, with the same E0
     * tag.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DialogListener dialogListener = this.listener;
        dialogListener.onNegative(E0());
    }

    @Override
    public void q2(Fragment fragment, int i) {
        super.q2(fragment, i);
    }
}
