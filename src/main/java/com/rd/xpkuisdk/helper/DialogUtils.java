/*
 * Builds and shows the kit's dialogs and toasts. The loading and progress methods share the static
 * loading field: each dismisses the dialog kept there before showing and storing its own, so
 * dismissLoading closes only the latest one. Button dialogs all go through createDialog, which
 * leaves out a title or button whose text is null or empty. The int overload turns resource ids
 * into text first, with 0 or below meaning none. Many public methods only pass their arguments on
 * to another.
 */
package com.rd.xpkuisdk.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.ui.LoadingProgressDialog;

/**
 * The kit's dialogs and messages. One loading dialog at a time is kept, for dismissLoading.
 */
public class DialogUtils {
    /**
     * The latest loading or progress dialog shown, or null once dismissed.
     */
    private static Dialog loading;

    /** A loading dialog, not shown. */
    public static LoadingProgressDialog createLoading(Context context, String message) {
        // Always indeterminate here; showProgress may change that afterwards.
        LoadingProgressDialog dialog = new LoadingProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        return dialog;
    }

    public static Dialog showLoading(Context context, String message) {
        // Not cancelable and with no cancel listener.
        return showLoading(context, message, false, null);
    }

    /** Shows a loading dialog in place of the one shown before. */
    public static Dialog showLoading(Context context, String message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        // Closes the earlier dialog first so only one is tracked.
        dismissLoading();
        LoadingProgressDialog dialog = createLoading(context, message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        loading = dialog;
        dialog.show();
        return dialog;
    }

    public static Dialog show(Context context, String message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        // Same as the four-argument showLoading.
        return showLoading(context, message, cancelable, cancelListener);
    }

    public static void dismissLoading() {
        if (loading != null) {
            // dismiss can throw once the dialog's window is gone; the field is cleared either way.
            try {
                loading.dismiss();
            } catch (Exception e) {
                // its window is gone already
            }
            loading = null;
        }
    }

    /** A determinate progress dialog (indeterminate as asked). */
    public static LoadingProgressDialog showProgress(Context context, String message,
            boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        dismissLoading();
        LoadingProgressDialog dialog = createLoading(context, message);
        // Replaces the indeterminate flag that createLoading set.
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        loading = dialog;
        dialog.show();
        return dialog;
    }

    public static LoadingProgressDialog showProgressDialog(Context context, String message,
            boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return showProgress(context, message, indeterminate, cancelable, cancelListener);
    }

    /** A two-button dialog, not shown; a button with no text is left out. */
    public static Dialog createDialog(Context context, String title, String message,
            String positive, DialogInterface.OnClickListener positiveListener,
            String negative, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // TextUtils.isEmpty counts null as empty, so a null title or button text is left out; the
        // message is set even when null.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder.create();
    }

    public static Dialog showDialog(Context context, String title, String message,
            String positive, DialogInterface.OnClickListener positiveListener,
            String negative, DialogInterface.OnClickListener negativeListener) {
        Dialog dialog = createDialog(context, title, message, positive, positiveListener,
                negative, negativeListener);
        dialog.show();
        return dialog;
    }

    public static Dialog showDialog(Context context, int title, int message, int positive,
            DialogInterface.OnClickListener positiveListener, int negative,
            DialogInterface.OnClickListener negativeListener) {
        // Resource ids of 0 or below become null, which leaves that part out.
        return showDialog(context, text(context, title), text(context, message),
                text(context, positive), positiveListener, text(context, negative), negativeListener);
    }

    /** A message dialog; with a duration above 0 it closes itself after that many ms. */
    public static Dialog showDialog(Context context, String title, String message, int duration) {
        // No buttons, so the user closes it by cancelling, or the timer closes it.
        final Dialog dialog = showDialog(context, title, message, null, null, null, null);
        if (duration > 0) {
            // Posted on the main looper; the dialog is closed only if it is still showing when the
            // time runs out. Example: 2000 closes it after 2 seconds.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, duration);
        }
        return dialog;
    }

    public static Dialog showConfirm(Context context, String title, String message,
            String positive, DialogInterface.OnClickListener positiveListener,
            String negative, DialogInterface.OnClickListener negativeListener) {
        // Same as showDialog with the same arguments; showConfirmDialog and showAlert below do the
        // same.
        return showDialog(context, title, message, positive, positiveListener, negative,
                negativeListener);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message,
            String positive, DialogInterface.OnClickListener positiveListener,
            String negative, DialogInterface.OnClickListener negativeListener) {
        return showDialog(context, title, message, positive, positiveListener, negative,
                negativeListener);
    }

    /** The confirmation the caller shows, cancelable or not. */
    public static Dialog showConfirmDialog(Context context, String title, String message,
            String positive, DialogInterface.OnClickListener positiveListener,
            String negative, DialogInterface.OnClickListener negativeListener,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = createDialog(context, title, message, positive, positiveListener,
                negative, negativeListener);
        // Cancelable only as asked; the cancel listener runs when it is cancelled.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public static Dialog showAlert(Context context, String title, String message,
            String positive, DialogInterface.OnClickListener positiveListener,
            String negative, DialogInterface.OnClickListener negativeListener) {
        return showDialog(context, title, message, positive, positiveListener, negative,
                negativeListener);
    }

    public static Dialog showListDialog(Context context, String title, String[] items,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // The listener gets the index of the tapped item.
        Dialog dialog = builder.setItems(items, listener).create();
        dialog.show();
        return dialog;
    }

    /** The split screen's guide: the button goes on to the next hint. */
    public static Dialog showGuideDialog(Context context, boolean cancelable,
            final View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.try_split)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses before calling the listener, which receives a null view.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(null);
                        }
                    }
                }).create();
        dialog.show();
        return dialog;
    }

    public static void show(Context context, String title, String message, int duration) {
        // Shows a toast through showMessage; showMessageDialog and showToast do the same.
        showMessage(context, title, message, duration);
    }

    public static void showMessageDialog(Context context, String title, String message, int duration) {
        showMessage(context, title, message, duration);
    }

    /** A toast of the message (after the title, if any); duration 0 short, else long. */
    public static void showMessage(Context context, String title, String message, int duration) {
        // Example: title "Tip" and message "Saved" give "Tip: Saved"; an empty title gives the
        // message alone.
        String text = TextUtils.isEmpty(title) ? message : title + ": " + message;
        // 0 means short; any other value, negative included, means long.
        Toast.makeText(context, text, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String title, String message, int duration) {
        showMessage(context, title, message, duration);
    }

    private static String text(Context context, int resId) {
        // Ids of 0 or below give null.
        return resId <= 0 ? null : context.getString(resId);
    }
}
