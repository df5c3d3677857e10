/*
 * Confirmation dialog fragment. The host sets the title, message and button texts, then shows it.
 * onCreateDialog builds an AlertDialog that contains only the non-empty parts. A button press
 * dismisses the dialog and reports to the DialogListener resolved in onAttach; cancellation
 * reports onNegative. That listener is the parent fragment if there is one, otherwise the
 * activity.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import io.toio.android.update.R;

public final class ConfirmDialog extends DialogFragment {

    /**
     * Empty or null values leave that part out, so setters must run before onCreateDialog builds the dialog.
     */
    private String title = "";
    private String message = "";
    private String positiveText = "";
    private String negativeText = "";

    /**
     * Assigned in onAttach before any dialog callback runs; onAttach throws rather than leave it
     * null.
     */
    private DialogListener listener;

    /**
     * Passes the target request code and the id AlertDialog gives for the pressed button
     * (DialogInterface.BUTTON_POSITIVE, -1) to onPositive.
     */
    private static final void onPositiveClick(ConfirmDialog this$0, DialogInterface dialogInterface, int i) {
        this$0.dismiss();
        DialogListener dialogListener = this$0.listener;
        dialogListener.onPositive(this$0.getTargetRequestCode(), i);
    }

    /**
     * The button id is dropped; onNegative gets only the target request code.
     */
    private static final void onNegativeClick(ConfirmDialog this$0, DialogInterface dialogInterface, int i) {
        this$0.dismiss();
        DialogListener dialogListener = this$0.listener;
        dialogListener.onNegative(this$0.getTargetRequestCode());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext throws IllegalStateException when the fragment is not attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme);
        if (!TextUtils.isEmpty(this.title)) {
            builder.setTitle(this.title);
        }
        if (!TextUtils.isEmpty(this.message)) {
            builder.setMessage(this.message);
        }
        // With no positive text no positive button is added, so onPositive cannot fire for this
        // dialog.
        if (!TextUtils.isEmpty(this.positiveText)) {
            builder.setPositiveButton(this.positiveText, (dialogInterface, i) -> {
                onPositiveClick(ConfirmDialog.this, dialogInterface, i);
            });
        }
        if (!TextUtils.isEmpty(this.negativeText)) {
            builder.setNegativeButton(this.negativeText, (dialogInterface, i) -> {
                onNegativeClick(ConfirmDialog.this, dialogInterface, i);
            });
        }
        AlertDialog create = builder.create();
        return create;
    }

    public final void setMessage(String string) {
        this.message = string;
    }

    public final void setNegativeText(String string) {
        this.negativeText = string;
    }

    public final void setPositiveText(String string) {
        this.positiveText = string;
    }

    public final void setTitle(String string) {
        this.title = string;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-null parent fragment is cast without a check, so a non-listener there throws
        // ClassCastException.
        Object targetFragment = getParentFragment();
        if (targetFragment != null) {
            listener = (DialogListener) targetFragment;
        } else
        if ((targetFragment = getActivity()) != null) {
            if (targetFragment instanceof DialogListener) {
                listener = (DialogListener) targetFragment;
            } else {
                throw new IllegalStateException();
            }
        }
        else {
            // Reached when neither a parent fragment nor an activity is available.
            throw new IllegalStateException();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Cancelling reports the same onNegative callback as the negative button, with the same target
     * request code.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DialogListener dialogListener = this.listener;
        dialogListener.onNegative(getTargetRequestCode());
    }

    @Override
    public void setTargetFragment(Fragment fragment, int i) {
        // The code given here is what getTargetRequestCode returns in both listener callbacks.
        super.setTargetFragment(fragment, i);
    }
}
