package com.galratix.games.android.util.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.galratix.games.android.menu.store.optional.R;

/**
 * タイトル・メッセージとボタン(1つまたは2つ)だけを持つ、キャンセル不可のアラートダイアログです。
 * ボタンを押すとダイアログを閉じ、そのボタンの処理を実行します。
 */
public class SimpleAlertDialog {

    private final String title;
    private final String message;
    private final String negativeLabel;
    private final Runnable onNegative;
    private final String positiveLabel;
    private final Runnable onPositive;

    /**
     * ボタンが1つのダイアログを作成します。
     *
     * @param title タイトル
     * @param message メッセージ
     * @param buttonLabel ボタンの文言
     * @param onButton ボタン押下時の処理
     */
    public SimpleAlertDialog(String title, String message, String buttonLabel, Runnable onButton) {
        this(title, message, null, null, buttonLabel, onButton);
    }

    /**
     * ボタンが2つのダイアログを作成します。
     *
     * @param title タイトル
     * @param message メッセージ
     * @param negativeLabel 否定ボタンの文言
     * @param onNegative 否定ボタン押下時の処理
     * @param positiveLabel 肯定ボタンの文言
     * @param onPositive 肯定ボタン押下時の処理
     */
    public SimpleAlertDialog(String title, String message, String negativeLabel, Runnable onNegative,
                             String positiveLabel, Runnable onPositive) {
        this.title = title;
        this.message = message;
        this.negativeLabel = negativeLabel;
        this.onNegative = onNegative;
        this.positiveLabel = positiveLabel;
        this.onPositive = onPositive;
    }

    /**
     * ダイアログを表示します。UIスレッドから呼び出してください。
     *
     * @param activity 表示するアクティビティ
     */
    public void show(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_SimpleAlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveLabel, (dialog, which) -> run(onPositive));
        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, (dialog, which) -> run(onNegative));
        }
        builder.show();
    }

    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
