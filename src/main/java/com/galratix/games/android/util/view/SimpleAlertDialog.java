/*
 * Wraps AlertDialog.Builder with a fixed theme and no cancel by back button or outside touch, so
 * the dialog closes only through its buttons. The four-argument constructor leaves the negative
 * label null, and show takes that as the signal to add only the positive button. Each button runs
 * its callback, if one was given, and the dialog then closes.
 */
package com.galratix.games.android.util.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.galratix.games.android.menu.store.optional.R;

/**
 * ボタンが1つまたは2つの、キャンセル不可のアラートダイアログです。
 */
public class SimpleAlertDialog {

    private final String title;
    private final String message;
    private final String negativeLabel;
    private final Runnable onNegative;
    private final String positiveLabel;
    private final Runnable onPositive;

    /** ボタンが1つのダイアログを作成します。 */
    public SimpleAlertDialog(String title, String message, String buttonLabel, Runnable onButton) {
        this(title, message, null, null, buttonLabel, onButton);
    }

    /** ボタンが2つのダイアログを作成します。 */
    public SimpleAlertDialog(String title, String message, String negativeLabel, Runnable onNegative,
                             String positiveLabel, Runnable onPositive) {
        this.title = title;
        this.message = message;
        this.negativeLabel = negativeLabel;
        this.onNegative = onNegative;
        this.positiveLabel = positiveLabel;
        this.onPositive = onPositive;
    }

    /** ダイアログを表示します(UIスレッドから)。 */
    public void show(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_SimpleAlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveLabel, (dialog, which) -> run(onPositive));
        // A negative callback without a label is ignored, because the button is added only when a
        // label exists.
        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, (dialog, which) -> run(onNegative));
        }
        builder.show();
    }

    private static void run(Runnable runnable) {
        // Null callbacks are allowed, so a button can simply close the dialog.
        if (runnable != null) {
            runnable.run();
        }
    }
}
