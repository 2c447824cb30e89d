/*
 * Asks the maintenance API whether the service is down and reports back on the UI thread, first
 * showing a one-button dialog when it is. The request and a waiting task both go to a shared
 * cached thread pool. The waiting task blocks on the request's future, checks the response and
 * hands the result to the activity's UI thread. A caller gets onFailed, onSucceed(false, info), or
 * onSucceed(true, info) once the dialog button is tapped.
 */
package com.galratix.games.android.maintenance;

import android.app.Activity;

import com.galratix.games.android.sdk.basement.R;
import com.galratix.games.android.util.view.SimpleAlertDialog;
import com.galratix.games.api.store.MaintenanceInfoApi;
import com.galratix.games.api.store.MaintenanceInfoModel;
import com.galratix.games.log.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * メンテナンス中であればダイアログを表示します。
 */
public class DmmGamesMaintenance {

    private static final DmmGamesMaintenance INSTANCE = new DmmGamesMaintenance();

    /**
     * A cached pool adds threads as needed, so the task that waits on the request's future cannot
     * starve the request itself.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** 確認結果のコールバックです(UIスレッド)。 */
    public interface MaintenanceCallback {
        /** 確認できたとき(メンテナンス中はダイアログを閉じた後)。省略時の maintenance は null。 */
        void onSucceed(boolean isMaintenance, MaintenanceInfoModel.Maintenance maintenance);

        /** 確認に失敗したとき。 */
        void onFailed();
    }

    private DmmGamesMaintenance() {
    }

    /** インスタンスを取得します。 */
    public static DmmGamesMaintenance getInstance() {
        return INSTANCE;
    }

    /** メンテナンス情報を確認し、メンテナンス中であればダイアログを表示します。skip はAPIを呼ばず「中でない」とします。 */
    public void showMaintenanceDialogIfNeeded(final Activity activity, final MaintenanceCallback callback, boolean skip) {
        if (skip) {
            // This outcome is delivered synchronously on the caller's thread, not posted to the UI
            // thread like the others.
            callback.onSucceed(false, null);
            return;
        }
        final Future<MaintenanceInfoApi.Response> future = new MaintenanceInfoApi.Request().execute(executor);
        executor.submit(() -> {
            MaintenanceInfoModel.Maintenance maintenance = null;
            try {
                final MaintenanceInfoApi.Response response = future.get();
                final MaintenanceInfoModel model = response.get();
                // A network or API error, a non-2xx status (for example 503 / 100 == 5) or a model
                // error leaves maintenance null, and null leads to onFailed.
                if (response.getNetworkError() == null && response.getError() == null
                        && response.getHttpStatus() / 100 == 2 && model != null && model.getError() == null) {
                    maintenance = model.getMaintenance();
                }
            } catch (Throwable t) {
                t.printStackTrace(Log.err());
            }
            final MaintenanceInfoModel.Maintenance result = maintenance;
            activity.runOnUiThread(() -> {
                if (result == null) {
                    callback.onFailed();
                } else if (!result.isMaintenance()) {
                    callback.onSucceed(false, result);
                } else {
                    new SimpleAlertDialog(result.getTitle(), result.getMessage(),
                            activity.getString(R.string.error_dialog_button_label),
                            () -> callback.onSucceed(true, result)).show(activity);
                }
            });
        });
    }
}
