/*
 * Builds a simple alert dialog from values stored in the fragment's arguments and reports button
 * clicks, cancel and dismiss to a listener, with the fragment's tag. The Builder collects resource
 * ids and the message into a Bundle. build copies that Bundle into the fragment's arguments and
 * hands over the listener. When the listener is itself a fragment, it is also set as the target
 * fragment, so onAttach can find it again after recreation empties the field. onCreateDialog adds
 * only the parts whose keys are present.
 */
package com.elnovel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * An alert with a title, a message or a layout, and up to two buttons. Its listener hears which
 * button closed it, and that it was dismissed or cancelled, with the tag it was shown under.
 */
public class AlertDialogFragment extends DialogFragment {

    /** Hears the alert's buttons and closing, with the tag it was shown under. */
    public interface Listener {
        void onPositiveButtonClicked(String tag);
        void onNegativeButtonClicked(String tag);
        void onNeutralButtonClicked(String tag);
        void onDismissed(String tag);
        void onCancelled(String tag);
    }

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String LAYOUT = "layout";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";

    /**
     * Not kept across recreation. It is then restored from the target fragment in onAttach. It
     * stays null if the listener was not a fragment, and every callback is then skipped.
     */
    private Listener listener;

    /** Collects the alert's parts; a part that is not set is left out. */
    public static class Builder {
        private final Context context;
        private final Listener listener;
        private final Bundle args = new Bundle();

        public Builder(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitle(int resId) {
            args.putInt(TITLE, resId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            args.putCharSequence(MESSAGE, message);
            return this;
        }

        public Builder setMessageRes(int resId) {
            return setMessage(context.getText(resId));
        }

        public Builder setLayoutResource(int resId) {
            args.putInt(LAYOUT, resId);
            return this;
        }

        public Builder setPositiveButton(int resId) {
            args.putInt(POSITIVE, resId);
            return this;
        }

        public Builder setNegativeButton(int resId) {
            args.putInt(NEGATIVE, resId);
            return this;
        }

        public AlertDialogFragment build() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            // Copies the bundle, so setting more parts on the same Builder afterwards does not
            // change a fragment already built.
            fragment.setArguments(new Bundle(args));
            fragment.listener = listener;
            if (listener instanceof Fragment) {
                fragment.setTargetFragment((Fragment) listener, 0);
            }
            return fragment;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only fills an empty field, so a listener passed through the Builder wins over the target
        // fragment.
        if (listener == null && getTargetFragment() instanceof Listener) {
            listener = (Listener) getTargetFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.containsKey(TITLE)) {
            builder.setTitle(args.getInt(TITLE));
        }
        // Called even when no message was set; the value passed is then null.
        builder.setMessage(args.getCharSequence(MESSAGE));
        if (args.containsKey(LAYOUT)) {
            builder.setView(args.getInt(LAYOUT));
        }
        if (args.containsKey(POSITIVE)) {
            // The click reports getTag() as read at click time, which is the tag the fragment was
            // shown under.
            builder.setPositiveButton(args.getInt(POSITIVE), (dialog, which) -> {
                if (listener != null) {
                    listener.onPositiveButtonClicked(getTag());
                }
            });
        }
        if (args.containsKey(NEGATIVE)) {
            builder.setNegativeButton(args.getInt(NEGATIVE), (dialog, which) -> {
                if (listener != null) {
                    listener.onNegativeButtonClicked(getTag());
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancelled dialog is also dismissed, so a listener hears onCancelled and then
        // onDismissed.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled(getTag());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(getTag());
        }
    }
}
