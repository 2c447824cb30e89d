/*
 * Store menu that turns each menu kind into an intent. Announcements and My Game open store-app
 * screens through a custom-scheme URI that carries the game's app ID. Update asks the update-info
 * API for a download URL on a private daemon thread, then opens that URL in a browser from the
 * main thread. Apart from the sandbox toast, failures are only logged.
 */
package com.galratix.games.android.menu.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galratix.games.android.menu.internal.DmmGamesAndroidInternalMenu;
import com.galratix.games.android.menu.store.optional.R;
import com.galratix.games.android.util.store.DmmGamesAndroidStoreUtil;
import com.galratix.games.api.store.GetUpdateInfo;
import com.galratix.games.api.store.UpdateInfoModel;
import com.galratix.games.log.Log;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * DMMゲームストア版のメニューです。
 * お知らせとマイゲームはゲームストアアプリの画面を、アップデートはダウンロードページを開きます。
 */
public class DmmGamesAndroidStoreMenu extends DmmGamesAndroidInternalMenu {

    private static final String STORE_ANNOUNCEMENT_URI = "galratixgamesstore://announcement";
    private static final String STORE_MY_GAME_URI = "galratixgamesstore://mygame";

    /**
     * Uses a single daemon thread, which does not keep the process from exiting.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DmmGamesAndroidStoreMenu");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void openMenuItem(Context context, Kind menuItem) {
        // A null menuItem throws NullPointerException from the switch.
        switch (menuItem) {
            case ANNOUNCEMENT:
                openStoreScreen(context, STORE_ANNOUNCEMENT_URI);
                break;
            case MY_GAME:
                openStoreScreen(context, STORE_MY_GAME_URI);
                break;
            case UPDATE:
                openUpdateView(context);
                break;
        }
    }

    /** アップデート画面を開きます（サンドボックスではお知らせのみ）。 */
    protected void openUpdateView(final Context context) {
        if (getSetting().getDevelopmentMode() == DevelopmentMode.SANDBOX) {
            Toast.makeText(context, R.string.dmm_games_open_update_sandbox_notice, Toast.LENGTH_LONG).show();
            return;
        }

        // Single thread: the request runs before the task that waits for it.
        final Future<GetUpdateInfo.Response> future = new GetUpdateInfo.Request(getSetting().getAppId()).execute(executor);
        executor.submit(() -> {
            try {
                GetUpdateInfo.Response response = future.get();
                UpdateInfoModel model = response.get();
                // A network or API error, a missing body or an empty download URL ends here with
                // nothing but a log line.
                if (response.getNetworkError() != null || response.getError() != null
                        || model == null || model.getBody() == null
                        || StringUtil.isEmpty(model.getBody().getDownloadUrl())) {
                    Log.err().println("Update info unavailable: status=" + response.getHttpStatus()
                            + " body=" + response.getRawBody());
                    return;
                }
                final String url = model.getBody().getDownloadUrl();
                // The browser is started from the main looper, because this code runs on the
                // executor thread.
                new Handler(Looper.getMainLooper()).post(() -> openBrowser(context, url));
            } catch (Throwable t) {
                t.printStackTrace(Log.err());
            }
        });
    }

    /** ブラウザでURLを開きます。 */
    protected void openBrowser(Context context, String url) {
        // Protected, so subclasses can change how the download URL is opened.
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void openStoreScreen(Context context, String uri) {
        // The app ID is appended as an encoded app_id query parameter, so the store screen knows
        // which game it is for.
        Uri data = Uri.parse(uri).buildUpon().appendQueryParameter("app_id", getSetting().getAppId()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, data);
        // Pinning the package keeps any other app that claims the scheme from handling the intent.
        intent.setPackage(DmmGamesAndroidStoreUtil.GAMES_STORE_PACKAGE_NAME);
        try {
            startActivity(context, intent);
        } catch (Throwable t) {
            // The store app is absent or has no such screen.
            t.printStackTrace(Log.err());
        }
    }

    private static void startActivity(Context context, Intent intent) {
        // Starting an activity from a non-activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
