/*
 * Drives the store SDK's startup screen on top of the base startup activity, using the singleton
 * from DmmGamesStoreSdk. The ad SDK boot is started alongside the configuration request. When
 * authentication returns, the auth ids are copied into the SDK, a new menu and the request API,
 * and the user check starts. An unregistered user can be registered automatically through the
 * profile auto-register API on the SDK executor; otherwise the base flow handles registration and
 * its result returns here. When the user check succeeds, a page view is sent outside sandbox, and
 * after one second the configured main activity is started and this screen finishes.
 */
package com.galratix.games.android.sdk.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galratix.games.android.auth.DmmGamesAndroidAuthData;
import com.galratix.games.android.auth.DmmGamesAndroidAuthFailedException;
import com.galratix.games.android.menu.DmmGamesAndroidMenuFactory;
import com.galratix.games.android.menu.internal.DmmGamesAndroidInternalMenu;
import com.galratix.games.android.sdk.basement.DmmGamesSdkBasement;
import com.galratix.games.android.sdk.basement.DmmGamesSdkBasementMainActivity;
import com.galratix.games.android.sdk.basement.error.DmmGamesStoreSdkInitializeErrorCode;
import com.galratix.games.api.opensocial.DmmGamesMakeRequestApi;
import com.galratix.games.api.store.StoreWebApiErrorModel;
import com.galratix.games.api.store.user.ProfileAutoRegisterApi;
import com.galratix.games.api.store.user.ProfileAutoRegisterResponseModel;
import com.galratix.games.log.Log;
import com.galratix.games.log.usage.ErrorKind;
import com.galratix.games.log.usage.UsageLogSender;
import com.galratix.games.report.DmmGamesPageView;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * DMMゲームストア版ゲーム側起動Activity。
 * 認証処理を行い、完了後にメインActivityへ遷移します。
 */
public class DmmGamesStoreSdkMainActivity extends DmmGamesSdkBasementMainActivity {

    @Override
    protected DmmGamesSdkBasement getSdkInstance() {
        return DmmGamesStoreSdk.getInstance();
    }

    @Override
    protected String getSdkVersion() {
        return DmmGamesStoreSdk.getSdkVersion();
    }

    @Override
    protected boolean isSdkInstantiation() {
        return DmmGamesStoreSdk.getInstance() != null;
    }

    @Override
    protected void startConfigurationGetApi() {
        super.startConfigurationGetApi();
        // Assumes the instance exists. The boot event is sent after the base class starts the
        // configuration request.
        DmmGamesStoreSdk.getInstance().getAiADSdk().boot(getApplicationContext());
    }

    @Override
    protected void sendLoginEvent() {
        DmmGamesStoreSdk.getInstance().sendLoginEvent();
    }

    @Override
    protected void onRestoreInstanceState( final Bundle savedInstanceState ) {
        // The splash logo is set only when the SDK and its settings exist, and before the base
        // class restores saved state.
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        if( ( sdk != null ) && ( sdk.getSettings() != null ) ) {
            setSplashLogo();
        }
        super.onRestoreInstanceState( savedInstanceState );
    }

    @Override
    protected void authResultCallbackHandler(int resultCode, Intent data) {
        if( resultCode != RESULT_OK ) {
            // For a non-OK result, the intent helper maps the result code and data to the error
            // that is shown.
            showError( getSdkInstance().getIntentHelper().checkError( this, resultCode, data ) );
            return;
        }
        try {
            final DmmGamesAndroidAuthData authData = getSdkInstance().getIntentHelper().handleActivityResult( this, resultCode, data );
            final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
            // A fresh menu is built from the fetched config, the settings and the combined SDK
            // version string.
            final DmmGamesAndroidInternalMenu menu = DmmGamesAndroidMenuFactory.createMenu( sdk.getConfig(), sdk.getSettings(), DmmGamesStoreSdk.getSdkVersion() );
            menu.setAuthData( authData.getUniqueId(), authData.getSecureId() );
            sdk.setMenu( menu );
            sdk.setUniqueId( authData.getUniqueId() );
            sdk.setOpenId( authData.getOpenId() );
            sdk.setAccessToken( authData.getAccessToken() );
            // The unique id is also stored statically on the make-request API, in addition to the
            // SDK.
            DmmGamesMakeRequestApi.setUniqueId( authData.getUniqueId() );
            sdk.setSecureId( authData.getSecureId() );
            UsageLogSender.sendLoginSuccessEvent( authData.getAuthType() );
            // Every id is set before the user check starts.
            startUserCheckApi();
        } catch( final DmmGamesAndroidAuthFailedException e ) {
            // Result data without the auth data ends in the LOGIN_FAILED error.
            e.printStackTrace();
            showError( DmmGamesStoreSdkInitializeErrorCode.LOGIN_FAILED, e );
        }
    }

    /**
     * 未登録のユーザの時の対応。
     * 自動登録が有効な場合は自動的に登録させ、そうでない場合は通常の処理を行う。
     */
    @Override
    protected void procNonRegisterUser() {
        final DmmGamesSdkBasement sdkBasement  = getSdkInstance();
        final DmmGamesSdkSetting settings = sdkBasement.getSettings();
        // The setting is a nullable Boolean. Null, false or missing settings all fall back to the
        // base handling.
        if ((settings != null) && (settings.isProfileRegisterSkipEnable() != null) && settings.isProfileRegisterSkipEnable()) {
            final ExecutorService executor = sdkBasement.getExecutor();
        // The request runs on the SDK executor. A second task on the same executor then waits on
        // its future, so the wait does not block the calling thread.
        final Future<ProfileAutoRegisterApi.Response> future = new ProfileAutoRegisterApi.Request(sdkBasement.getOpenId(), sdkBasement.getAccessToken()).execute(executor);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        final ProfileAutoRegisterApi.Response response = future.get();
                        final Throwable networkError = response.getNetworkError();
                        // Outcomes are checked in a fixed order: network error, API error, missing
                        // body, then HTTP status and error body. Only the first match is reported,
                        // and each report goes both to the screen and to the usage log.
                        if (networkError != null) {
                            showError(DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTH_REGISTER_CONNECTION, networkError);
                            UsageLogSender.sendError(ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTH_REGISTER_CONNECTION.getErrorCode());
                        } else {
                            final Throwable error = response.getError();
                            if (error != null) {
                                showError(DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_API_FAILED, error);
                                UsageLogSender.sendError(ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_API_FAILED.getErrorCode());
                            } else {
                                final int httpStatus = response.getHttpStatus();
                                final ProfileAutoRegisterResponseModel responseModel = response.getResponseModel();
                                if (responseModel == null) {
                                    showError(DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_MODEL_NULL);
                                    UsageLogSender.sendError(ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_MODEL_NULL.getErrorCode());
                                } else {
                                    DmmGamesStoreSdkInitializeErrorCode errorCode = DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_API_FAILED;
                                    // Integer division keeps the status class. For example, 201 /
                                    // 100 = 2 counts as OK, while 404 / 100 = 4 switches the code
                                    // to the HTTP-status error.
                                    boolean isHttpOK = ((httpStatus / 100) == 2);
                                    if (!isHttpOK) {
                                        errorCode = DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_HTTP_STATUS;
                                    }
                                    final StoreWebApiErrorModel.Error errorModel = responseModel.getError();
                                    // An error body is reported with its reason code under
                                    // whichever code was chosen. So a 200 with an error body gives
                                    // API_FAILED, and a 500 gives HTTP_STATUS.
                                    if (errorModel != null) {
                                        int reason = errorModel.getCode();
                                        showError(errorCode, null, httpStatus, reason);
                                        UsageLogSender.sendError(ErrorKind.INITIALIZE, errorCode.getErrorCode(), httpStatus, response.getRawBody());
                                    } else if (errorCode == DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_HTTP_STATUS) {
                                        showError(errorCode, null, httpStatus);
                                        UsageLogSender.sendError(ErrorKind.INITIALIZE, errorCode.getErrorCode(), httpStatus, response.getRawBody());
                                    } else {
                                        // A 2xx response without an error body means registration
                                        // succeeded, so the user check runs again.
                                        startUserCheckApi();
                                    }
                                }
                            }
                        }
                    } catch (ExecutionException e) {
                        showError(DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_EXECUTION, e);
                        UsageLogSender.sendError(ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_EXECUTION.getErrorCode());
                    } catch (InterruptedException e) {
                        showError(DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_INTERRUPTED, e);
                        UsageLogSender.sendError(ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_INTERRUPTED.getErrorCode());
                    } catch (Throwable t) {
                        showError(DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_FATAL, t);
                        UsageLogSender.sendError(ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.PROFILE_AUTO_REGISTER_FATAL.getErrorCode());
                    }
                }
            });
        } else {
            super.procNonRegisterUser();
        }
    }

    @Override
    protected void profileRegisterCallbackHandler(int resultCode, Intent data) {
        // A cancelled or failed registration screen is logged first and then shown as an error.
        // Only RESULT_OK re-runs the user check.
        if( resultCode != RESULT_OK ) {
            UsageLogSender.sendError( ErrorKind.INITIALIZE, DmmGamesStoreSdkInitializeErrorCode.PROFILE_REGISTER_CANCEL.getErrorCode() );
            showError( DmmGamesStoreSdkInitializeErrorCode.PROFILE_REGISTER_CANCEL );
        } else {
            startUserCheckApi();
        }
    }

    /**
     * ユーザチェックAPI成功時の処理。
     */
    @Override
    protected void onUserCheckSucceed() {
        // On success this screen hands over to the main activity instead of staying open.
        returnToPreviousScreen();
    }

    @Override
    protected void returnToPreviousScreen() {
        if( !getSdkInstance().isSandbox() ) {
            // sandbox時はPVを送信しない
            DmmGamesPageView.sendPv( getSdkInstance().getSettings().getAppId(), getSdkInstance().getGamesId() );
        }
        // The settings are read now, on the calling thread, and used later inside the delayed
        // task.
        final DmmGamesSdkSetting settings = getSdkInstance().getSettings();
        // The main activity launch is posted on the inherited handler one second (1000 ms) later.
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                try {
                    // The main activity is loaded by class name. A bad name is only logged and leaves
                    // the default RESULT_CANCELED; finally finishes, so this screen closes either way.
                    final Intent mainActivityIntent = new Intent( getMainActivityContext(), Class.forName( settings.getMainActivityName() ) );
                    startActivity( mainActivityIntent );
                    setResult( RESULT_OK );
                } catch( final Throwable t ) {
                    t.printStackTrace( Log.debug() );
                } finally {
                    finish();
                }
            }
        }, 1000L );
    }

    @Override
    protected Context getMainActivityContext() {
        // This activity itself is the context used to build the intent for the main activity.
        return this;
    }

}
