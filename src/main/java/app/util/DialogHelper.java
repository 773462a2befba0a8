package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.network2.AppServices;
import app.network2.ConnectivityMonitor;
import app.resources.BoolRes;
import app.resources.Layouts;
import app.resources.StringResources;
import app.resources.StringResources2;
import app.resources.ViewIds;

import com.elnovel.comics.app.ComicsApp;
import com.elnovel.purchase.BillingProvider;
import com.elnovel.ui.widget.CXTextView;

/**
 * Helper class for creating and displaying dialogs.  Some dialogs may have
 * only the basic functionality of a dialog, but are still extracted away
 * for consistency.
 */
public class DialogHelper {
    /**
     * Returns the context of the dialog behind the given DialogInterface.
     *
     * @param dialogInterface The interface to be cast into a dialog so we can retrieve
     * the wrapped dialog's context.
     * @return The context of the dialog; throws a ClassCastException if the interface is not
     * a {@link Dialog}.
     */
    public static Context getDialogContext(DialogInterface dialogInterface) {
        // Throws ClassCastException for a DialogInterface that is not a Dialog.
        return ((Dialog)dialogInterface).getContext();
    }

    /**
     * Shows a warning dialog before the given number of items is archived, or the offline
     * message if there is no connection.
     * @param numItems - the number of items about to be archived
     * @param onPositive - the listener to use on the positive click
     * @return always true
     */
    public static boolean showArchiveWarning(@NonNull Context context, int numItems,
            @NonNull ConnectivityMonitor connectivityMonitor,
            @Nullable final DialogInterface.OnClickListener onPositive) {

        // Offline, the offline dialog replaces the warning, and onPositive is never called.
        if (!connectivityMonitor.isOnline()) {
            showOfflineMessage(context);
            return true;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so layout params on the layout's root are ignored.
        final View warningView = inflater.inflate(
                Layouts.dialog_archive_warning, null);

        String messageText;
        boolean mediaCollectionSupportEnabled =
                context.getResources().getBoolean(
                        BoolRes.app_config_archived_books_visibility_enabled);
        if (mediaCollectionSupportEnabled) {
            // numItems picks the plural form and also fills the count placeholder.
            messageText = context.getResources().getQuantityString(
                    StringResources.archive_warning, numItems, numItems);
        } else {
            messageText = context.getString(StringResources2.archive_warning_web_only);
        }

        TextView message = (TextView) warningView.findViewById(ViewIds.message);
        message.setText(messageText);

        View negButton = warningView.findViewById(ViewIds.negButton);
        View posButton = warningView.findViewById(ViewIds.posButton);

        // The dialog is shown before the buttons get their listeners. The listeners capture this
        // instance so they can dismiss it.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(warningView)
                .show();

        negButton.setOnClickListener(v -> alertDialog.dismiss());
        posButton.setOnClickListener(v -> {
            alertDialog.dismiss();
            if (onPositive != null) {
                // The dialog is dismissed before the callback runs. The callback receives 0 as its
                // `which` value, not a DialogInterface button constant.
                onPositive.onClick(alertDialog, 0);
            }
        });

        return true;
    }

    /**
     * Shows a confirmation dialog for deleting a downloaded item.
     *
     * @param context The context to display the dialog in.
     * @param itemId The id of the item to delete.
     * @param seriesTitle Optional title to show in the dialog.
     * @return The newly displayed dialog.
     */
    public static AlertDialog showDeleteConfirm(Context context, final String itemId, String seriesTitle) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(Layouts.dialog_styled_alert, null);

        // When the title is empty, the title view keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(seriesTitle)) {
            CXTextView titleView = (CXTextView) dialogView.findViewById(ViewIds.title);
            titleView.setText(seriesTitle);
            titleView.setVisibility(View.VISIBLE);
        }

        // Created without showing, so the text and listeners are in place before show() below.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .create();

        TextView textView = (TextView) dialogView.findViewById(ViewIds.message);
        textView.setText(StringResources2.cancel_download_warning);

        Button neg = (Button) dialogView.findViewById(ViewIds.negativeButton);
        neg.setText(StringResources2.cancel);
        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        Button pos = (Button) dialogView.findViewById(ViewIds.positiveButton);
        pos.setText(StringResources2.delete);
        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download is deleted before the dialog closes. The dialog closes only if the
                // delete call returns normally.
                AppServices.getDownloadManager(context).deleteDownload(itemId);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

        return alertDialog;
    }

    /**
     * Shows a confirm dialog before the device cache is cleared.
     */
    public static AlertDialog showClearCacheConfirm(Context context, final DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Builder buttons dismiss the dialog on click. The positive listener gets the dialog and 0
        // as `which`.
        builder.setMessage(StringResources2.clear_device_cache_message)
               .setCancelable(true)
               .setNegativeButton(StringResources2.purchases_cancel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int i) {
                       dialog.dismiss();
                   }
               })
               .setPositiveButton(StringResources2.action_agree, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int i) {
                       if (clickListener != null) {
                           clickListener.onClick(dialog, 0);
                       }
                   }
               });

        // Returns the dialog that was shown
        return builder.show();
    }

    /**
     * Shows an error that indicates that no billing service is available for in app purchasing.
     *
     * @param context Context to display dialog with.
     */
    public static void showNoBillingError(Context context) {
        // The application context must be a ComicsApp, otherwise this throws ClassCastException.
        ComicsApp application = (ComicsApp) context.getApplicationContext();

        BillingProvider billingProvider = application.getServices().getBillingProvider();
        if (billingProvider != null) {
            // Billing is paused before the error is shown. A missing provider just skips this
            // step.
            billingProvider.onPause();
        }

        // The dismiss button performs no additional action.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(StringResources2.purchase_error_no_billing_service)
                .setNegativeButton(StringResources2.dismiss, null)
                .create();
        alertDialog.show();
    }

    /**
     * Shows an "Offline" message and returns a reference to it.
     */
    public static AlertDialog showOfflineMessage(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setMessage(StringResources2.offline_message)
            .setPositiveButton(StringResources2.ok, null);

        return dialogBuilder.show();
    }

    /**
     * Show a styled dialog with custom views, and include click actions with the remove action.
     * @param context The context to display the view in - Usually the Activity calling the method.
     * @param seriesTitle The title of the series whose removal will trigger the shown dialog.
     * @param onRemoveAction The action to perform when the 'remove' button is pressed.
     */
    public static AlertDialog showRemoveConfirm(Context context, String seriesTitle, final View.OnClickListener onRemoveAction) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(Layouts.dialog_styled_alert, null);
        final AlertDialog dialog;
        // Fill in view text
        final View titleView = dialogView.findViewById(ViewIds.title);
        // dialog_styled_alert is shared with showDeleteConfirm, so the title is hidden explicitly
        // here.
        titleView.setVisibility(View.GONE);

        dialog = new AlertDialog.Builder(context).setView(dialogView).create();

        TextView textView = (TextView) dialogView.findViewById(ViewIds.message);
        textView.setText(context.getString(StringResources2.series_remove_from_device_warning,
                seriesTitle));

        Button neg = (Button) dialogView.findViewById(ViewIds.negativeButton);
        neg.setText(StringResources2.cancel);
        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button pos = (Button) dialogView.findViewById(ViewIds.positiveButton);
        pos.setText(StringResources2.remove);
        pos.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (onRemoveAction != null) {
                    // The remove action runs before dismiss and receives the clicked button view.
                    onRemoveAction.onClick(view);
                }

                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }
}
