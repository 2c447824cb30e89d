/*
 * Drives the SDK's start-up screen: it shows a splash layout, checks for maintenance, fetches
 * configuration, shows a logo and launches login, leaving the login result, the profile result and
 * final success to subclasses through abstract hooks. Control goes from onCreate to the
 * maintenance callback, then to a config-get request whose future is awaited on the SDK executor,
 * and back to the UI thread, which posts the auth intent three seconds after the logo appears. The
 * user-check path, started by startUserCheckApi, either installs tokens and endpoints and runs the
 * terms re-agreement check before onUserCheckSucceed, or opens a profile-registration WebView for
 * error number 2000. Most failures funnel into the six-argument showError, which shows a dialog
 * and then finishes with RESULT_CANCELED plus error extras under the RESULT_KEY_ constants.
 */
package com.galratix.games.android.sdk.basement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratix.games.android.auth.DmmGamesAndroidAuthError;
import com.galratix.games.android.maintenance.DmmGamesMaintenance;
import com.galratix.games.android.sdk.basement.error.DmmGamesSdkErrorCodeInterface;
import com.galratix.games.android.sdk.basement.error.DmmGamesStoreSdkInitializeErrorCode;
import com.galratix.games.android.sdk.basement.error.DmmGamesStoreSdkInitializeException;
import com.galratix.games.android.terms.TermsReAgreementController;
import com.galratix.games.android.terms.TermsReAgreementListener;
import com.galratix.games.android.util.concurrent.ThreadUtil;
import com.galratix.games.android.util.view.SimpleAlertDialog;
import com.galratix.games.android.webview.DmmGamesWebViewActivity;
import com.galratix.games.api.mobile.ConfigGetApi;
import com.galratix.games.api.mobile.UserCheckApi;
import com.galratix.games.api.mobile.model.ConfigGet;
import com.galratix.games.api.mobile.model.MobileApiModel;
import com.galratix.games.api.mobile.model.UserCheck;
import com.galratix.games.api.opensocial.DmmGamesMakeRequestApi;
import com.galratix.games.api.opensocial.DmmGamesOpenSocialApi;
import com.galratix.games.api.store.MaintenanceInfoModel;
import com.galratix.games.log.Log;
import com.galratix.games.log.usage.ErrorKind;
import com.galratix.games.log.usage.EventKind;
import com.galratix.games.log.usage.UsageLogSender;
import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Outcomes are delivered only through setResult, so a caller that wants them has to start this
 * activity for a result.
 */
public abstract class DmmGamesSdkBasementMainActivity extends Activity {

  /**
   * 認証開始時のリクエストコード
   */
  private static final int REQUEST_AUTH = 10000;

  /**
   * プロフィール自動登録のリクエストコード
   */
  private static final int REQUEST_PROFILE_REGISTER = REQUEST_AUTH + 1;

  /**
   * Extra keys of the result Intent on failure. Every cancel path in this class writes the error
   * code key. HTTP status, API error code, throwable and body are added only when the matching
   * showError argument is non-null.
   */
  public static final String RESULT_KEY_ERROR_API_ERROR_CODE = "apiErrorCode";
  public static final String RESULT_KEY_ERROR_HTTP_STATUS = "httpStatus";
  public static final String RESULT_KEY_ERROR_BODY = "body";
  public static final String RESULT_KEY_ERROR_CODE = "errorCode";
  public static final String RESULT_KEY_ERROR_THROWABLE = "throwable";

  /**
   * Subclass hooks. isSdkInstantiation gates onCreate and the maintenance-skip check, and almost
   * every step uses getSdkInstance. The two callback handlers receive the auth and profile
   * activity results, and onUserCheckSucceed is the final success step after the terms check.
   */
  protected abstract boolean isSdkInstantiation();
  protected abstract DmmGamesSdkBasement getSdkInstance();
  protected abstract void returnToPreviousScreen();
  protected abstract Context getMainActivityContext();
  protected abstract String getSdkVersion();
  protected abstract void authResultCallbackHandler(int resultCode, Intent data);
  protected abstract void onUserCheckSucceed();
  protected abstract void profileRegisterCallbackHandler(int resultCode, Intent data);

  /**
   * Created in onCreate on the main thread, so it posts to the main looper; setSplashLogoProc uses
   * it to delay authProc.
   */
  protected Handler handler;

  /**
   * Set from the executor thread when TermsReAgreementProcedure is constructed and cleared once
   * the re-agreement listener fires; while it is set, configuration changes ask it to reload its
   * dialog.
   */
  private TermsReAgreementController termsReAgreementController;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // requestWindowFeature has to come before setContentView or Android throws; the layout
    // supplies the version text and logo views looked up later.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_logo);

    this.handler = new Handler();

    if (!isSdkInstantiation()) {
      // SDKのインスタンス化がされていない場合はエラーを返す
      throw new DmmGamesStoreSdkInitializeException("Call first DmmGamesStoreSdk#createInstance method.");
    }

    // SDKのバージョンを表示
    setSdkVersionText();

    // When the activity is recreated from saved state, the whole maintenance, config, logo and
    // auth chain is not started again.
    if (savedInstanceState == null) {
      // 初回表示のみメンテナンス処理を実行する
      checkMaintenanceProcedure();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The null check covers the time before the user check has created a controller and after the
    // listener has cleared it.
    if (termsReAgreementController != null) {
      termsReAgreementController.reloadDialog();
    }
  }

  protected void setSdkVersionText() {
    TextView textView = findViewById(R.id.splash_sdk_version);
    // If the layout has no such view, the lookup returns null and no version is shown.
    if (textView != null) {
      textView.setText(getString(R.string.sdk_version_label, getSdkVersion()));
    }
  }

  /**
   * メンテナンス事前チェック処理を実施して、メンテナンス中の場合は本画面を起動させないようにする
   */
  protected void checkMaintenanceProcedure() {
    // The last argument lets sandbox or configured runs skip the maintenance API. Both a
    // non-maintenance result and a failed check go on to startConfigurationGetApi, so only a
    // confirmed maintenance stops start-up, finishing with the MAINTENANCE code and no dialog from
    // this class.
    DmmGamesMaintenance.getInstance().showMaintenanceDialogIfNeeded(this, new DmmGamesMaintenance.MaintenanceCallback() {
      @Override
      public void onSucceed(boolean isMaintenance, MaintenanceInfoModel.Maintenance maintenance) {
        if (isMaintenance) {
          // メンテナンス中の場合
          final Intent data = new Intent();
          data.putExtra(RESULT_KEY_ERROR_CODE, DmmGamesStoreSdkInitializeErrorCode.MAINTENANCE.errorCode);
          setResult(Activity.RESULT_CANCELED, data);
          finish();
        } else {
          // メンテナンス中ではない場合は後続処理を実行する
          startConfigurationGetApi();
        }
      }

      @Override
      public void onFailed() {
        // 失敗した場合でも止めずに後続処理を実行する
        startConfigurationGetApi();
      }
    }, isSkipMaintenanceApi());
  }

  protected void startConfigurationGetApi() {
    // The user's OAuth token is only set later, in userCheckProcedure, so this request uses the
    // consumer without a token.
    ConfigGetApi.Request request = new ConfigGetApi.Request(getSdkInstance().getConsumerWithoutOAuthToken(), getSdkInstance().getPlayDevice());
    ExecutorService executor = getSdkInstance().getExecutor();
    // execute returns a future for the HTTP call; a second task on the same executor blocks on it,
    // so the UI thread never waits.
    Future<ConfigGetApi.Response> future = request.execute(executor);
    executor.submit(new ConfigGetProcedure(future));
  }

  protected void setSplashLogo() {
    ImageView imageView = findViewById(R.id.splash_logo);
    if (imageView != null) {
      imageView.setImageResource(getLogoResourceId());
      imageView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Runs on the UI thread after a successful config get. It shows the logo, then waits 3000 ms
   * before starting login, so the logo stays visible for three seconds. authProc is declared
   * further down but is only read when run() executes, by which time every field initializer has
   * finished.
   */
  private final Runnable setSplashLogoProc = new Runnable() {
    @Override
    public void run() {
      setSplashLogo();
      handler.postDelayed(authProc, 3000);
    }
  };

  private int getLogoResourceId() {
    // The same isAdult flag, inverted, is also passed to the auth start intent in authProc.
    return getSdkInstance().isAdult() ? R.drawable.fanza_games_logo : R.drawable.dmmgames_logo;
  }

  /**
   * Returns false, so the maintenance API is called, whenever the SDK or its settings are
   * unavailable. Returns true for SANDBOX mode even when the settings' own skip flag is false.
   */
  private boolean isSkipMaintenanceApi() {
    if (!isSdkInstantiation()) {
      return false;
    }

    final DmmGamesSdkSetting settings = getSdkInstance().getSettings();
    if (settings == null) {
      return false;
    }

    // SANDBOXモードは無条件でメンテナンスAPIを実行しない
    return settings.getDevelopmentMode() == DevelopmentMode.SANDBOX || settings.isSkipMaintenanceApi();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request codes other than the two defined above go straight to super; super is called after
    // the dispatch in every case.
    if (requestCode == REQUEST_AUTH) {
      authResultCallbackHandler(resultCode, data);
    } else if (requestCode == REQUEST_PROFILE_REGISTER) {
      profileRegisterCallbackHandler(resultCode, data);
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Waits on the executor for the config-get future and sorts the outcome into success or one of
   * the CONFIG_GET_ error codes.
   */
  private class ConfigGetProcedure implements Runnable {
    private final Future<ConfigGetApi.Response> future;

    public ConfigGetProcedure(final Future<ConfigGetApi.Response> future) {
      this.future = future;
    }

    @Override
    public void run() {
      try {
        final ConfigGetApi.Response apiResponse = future.get();
        configGetProcedure(apiResponse);
      } catch (final ExecutionException e) {
        e.printStackTrace(Log.err());
        UsageLogSender.sendError(ErrorKind.INITIALIZE,
                DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_EXECUTION.getErrorCode());
        showError(DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_EXECUTION, e);
      } catch (final InterruptedException e) {
        e.printStackTrace(Log.err());
        UsageLogSender.sendError(ErrorKind.INITIALIZE,
                DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_INTERRUPTED.getErrorCode());
        showError(DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_INTERRUPTED, e);
      } catch (final Throwable e) {
        e.printStackTrace(Log.err());
        UsageLogSender.sendError(ErrorKind.INITIALIZE,
                DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_FATAL.getErrorCode());
        showError(DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_FATAL, e);
      }
    }

    private void configGetProcedure(final ConfigGetApi.Response apiResponse) {
      final ConfigGet model = apiResponse.get();
      // Dividing by 100 reduces the status to its class: 204 gives 2 and passes, 503 gives 5. The
      // HTTP-status error is chosen only when the body also failed to parse, so a non-2xx reply
      // that still yields a model falls through to the model checks below.
      if (apiResponse.getHttpStatus() / 100 != 2 && model == null) {
        // HTTPステータスエラーで有効なレスポンスデータが取得できなかった場合
        final DmmGamesStoreSdkInitializeErrorCode errorCode = DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_HTTP_STATUS;
        UsageLogSender.sendError(ErrorKind.INITIALIZE,
                errorCode.getErrorCode(),
                apiResponse.getHttpStatus(), apiResponse.getRawBody());
        // The detail appended to the message is the error code and the status joined by an
        // underscore, e.g. code 12 with status 503 gives "12_503". The status also goes into the
        // result extras.
        showError(errorCode, errorCode.errorCode + "_" + apiResponse.getHttpStatus(), apiResponse.getHttpStatus());
      } else {
        if (model == null) {
          // HTTPステータスはエラーではないが、レスポンスが不正な場合
          final DmmGamesStoreSdkInitializeErrorCode errorCode = DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_API_RESULT_NONE;
          UsageLogSender.sendError(ErrorKind.INITIALIZE,
                  errorCode.getErrorCode(),
                  apiResponse.getHttpStatus(), apiResponse.getRawBody());
          showError(errorCode, errorCode.errorCode + "_" + apiResponse.getHttpStatus(), apiResponse.getHttpStatus());
        } else {
          if (model.getCode() != MobileApiModel.Code.OK) {
            // API自体が失敗した場合
            Log.err().println(model.getErrorMessage());
            final DmmGamesStoreSdkInitializeErrorCode errorCode = DmmGamesStoreSdkInitializeErrorCode.CONFIG_GET_API_FAILED;
            UsageLogSender.sendError(ErrorKind.INITIALIZE,
                    errorCode.getErrorCode(),
                    apiResponse.getHttpStatus(), apiResponse.getRawBody());
            showError(errorCode, errorCode.errorCode + "_" + apiResponse.getHttpStatus(), apiResponse.getHttpStatus());
          } else {
            // configGetが正常に取得できた場合は保持して次の画面へ
            getSdkInstance().setConfigEntry(model.getResult());
            // runOnUiThread is needed because this runs on an executor thread, while
            // setSplashLogoProc changes views and posts to the main-thread handler.
            runOnUiThread(setSplashLogoProc);
          }
        }
      }
    }
  }

  /**
   * Same future-plus-waiter pattern as startConfigurationGetApi, but the request also sends the
   * unique id.
   */
  protected void startUserCheckApi() {
    final UserCheckApi.Request request = new UserCheckApi.Request(
            getSdkInstance().getConsumerWithoutOAuthToken(),
            getSdkInstance().getUniqueId(), getSdkInstance().getPlayDevice());
    final ExecutorService executor = getSdkInstance().getExecutor();
    final Future<UserCheckApi.Response> future = request.execute(executor);
    executor.submit(new UserCheckProcedure(future));
  }

  /**
   * Overridable reaction to an unregistered user. By default it opens the profile WebView, whose
   * result comes back under REQUEST_PROFILE_REGISTER.
   */
  @SuppressWarnings("WeakerAccess")
  protected void procNonRegisterUser() {
    openProfileRegisterWebView();
  }

  /**
   * Counterpart of ConfigGetProcedure for the user check. Any throwable, including one from
   * userCheckProcedure itself, becomes USER_CHECK_FATAL.
   */
  private class UserCheckProcedure implements Runnable {
    private final Future<UserCheckApi.Response> future;

    public UserCheckProcedure(final Future<UserCheckApi.Response> future) {
      this.future = future;
    }

    @Override
    public void run() {
      try {
        final UserCheckApi.Response apiResponse = future.get();
        userCheckProcedure(apiResponse);
      } catch (final ExecutionException e) {
        e.printStackTrace();
        UsageLogSender.sendError(ErrorKind.INITIALIZE,
                DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_EXECUTION.getErrorCode());
        showError(DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_EXECUTION, e);
      } catch (final InterruptedException e) {
        e.printStackTrace();
        UsageLogSender.sendError(ErrorKind.INITIALIZE,
                DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_INTERRUPTED.getErrorCode());
        showError(DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_INTERRUPTED, e);
      } catch (final Throwable e) {
        e.printStackTrace();
        UsageLogSender.sendError(ErrorKind.INITIALIZE,
                DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_FATAL.getErrorCode());
        showError(DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_FATAL, e);
      }
    }

    private void userCheckProcedure(final UserCheckApi.Response apiResponse) {
      final DmmGamesSdkBasement instance = getSdkInstance();
      final UserCheck model = apiResponse.get();
      // As in configGetProcedure, a non-2xx status with a parsed model is judged by the model's
      // code rather than by the status.
      if (apiResponse.getHttpStatus() / 100 != 2 && model == null) {
        // HTTPステータスエラーで有効なレスポンスデータが取得できなかった場合
        final DmmGamesStoreSdkInitializeErrorCode errorCode = DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_HTTP_STATUS;
        UsageLogSender.sendError(ErrorKind.INITIALIZE,
                errorCode.getErrorCode(),
                apiResponse.getHttpStatus(), apiResponse.getRawBody());
        showError(errorCode, errorCode.errorCode + "_" + apiResponse.getHttpStatus(), apiResponse.getHttpStatus());
      } else {
        if (model == null) {
          // HTTPステータスはエラーではないが、レスポンスが不正な場合
          final DmmGamesStoreSdkInitializeErrorCode errorCode = DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_API_RESULT_NONE;
          UsageLogSender.sendError(ErrorKind.INITIALIZE,
                  errorCode.getErrorCode(),
                  apiResponse.getHttpStatus(), apiResponse.getRawBody());
          showError(errorCode, errorCode.errorCode + "_" + apiResponse.getHttpStatus(), apiResponse.getHttpStatus());
        } else {
          if (model.getCode() != MobileApiModel.Code.OK) {
            // API自体が失敗した場合
            // ErrorNumber 2000は『未登録のユーザーです』を表しているので、
            // このケースの場合はプロフィール登録画面を起動してプロフィール登録させるフローにする
            // それ以外の場合はエラーを出す
            if (model.getErrorNumber() == 2000) {
              procNonRegisterUser();
            } else {
              final DmmGamesStoreSdkInitializeErrorCode errorCode = DmmGamesStoreSdkInitializeErrorCode.USER_CHECK_API_FAILED;
              UsageLogSender.sendError(ErrorKind.INITIALIZE,
                      errorCode.getErrorCode(),
                      apiResponse.getHttpStatus(), apiResponse.getRawBody());
              // Here the detail also carries the API error number, e.g. code 12, status 200 and
              // error 3000 give "12_200_3000". The number is also put in the extras under
              // RESULT_KEY_ERROR_API_ERROR_CODE.
              showError(errorCode, errorCode.errorCode + "_" + apiResponse.getHttpStatus() + "_" + model.getErrorNumber(), apiResponse.getHttpStatus(), model.getErrorNumber());
            }
          } else {

            // ユーザ情報の設定
            final UserCheck.Entry entry = model.getResult();
            // The user id is set before sendLoginEvent so the subclass hook can read it; it is
            // also passed with the token to the consumer.
            instance.setUserId(entry.getUserId());

            sendLoginEvent();

            // OAuthトークン設定
            DmmGamesMakeRequestApi.setSecurityToken(entry.getSecurityToken());
            // From here on, the consumer returned by getConsumer carries the user's token and
            // secret, so later calls made through it are signed for this user.
            instance.getConsumer().setTokenWithSecret(entry.getOAuthToken(), entry.getOAuthTokenSecret(), entry.getUserId());

            // DMMゲームズ認可のときにconsumerなどは明示的に設定しておく
            DmmGamesOpenSocialApi.setDefaultConsumer(getSdkInstance().getConsumer());
            // These setters are static, so they configure the OpenSocial and make-request APIs for
            // the whole process, not just for this activity.
            DmmGamesOpenSocialApi.setEndpoint(getSdkInstance().getEndpoint().getSocialApiEndpoint());
            DmmGamesMakeRequestApi.setEndpoint(getSdkInstance().getEndpoint().getMakeRequestApiEndpoint());

            // 規約の再同意確認が必要か
            instance.getExecutor().submit(new TermsReAgreementProcedure(instance.getOpenId(), instance.getAccessToken(), instance.isAdult()));
          }
        }
      }
    }
  }

  /**
   * Runs on the executor after a successful user check and decides when onUserCheckSucceed fires.
   * The constructor, not run(), creates the controller, so termsReAgreementController is already
   * set when the task is submitted.
   */
  private class TermsReAgreementProcedure implements Runnable {

    public TermsReAgreementProcedure(String openId, String accessToken, boolean isAdult) {
      termsReAgreementController = new TermsReAgreementController(openId, accessToken, isAdult);
    }

    @Override
    public void run() {
      // 再同意チェック処理呼び出し
      DmmGamesSdkBasement instance = getSdkInstance();
      // In sandbox mode the terms check is skipped and onUserCheckSucceed is called directly on
      // this executor thread.
      if (instance.isSandbox()) {
        onUserCheckSucceed();
      } else {
        termsReAgreementController.reAgreementTerms(DmmGamesSdkBasementMainActivity.this, instance.getExecutor(),
                new TermsReAgreementListener() {
                  @Override
                  public void onReAgreementCheckFinished() {
                    onUserCheckSucceed();
                    // Cleared after the callback so that later configuration changes no longer
                    // reload a dialog.
                    termsReAgreementController = null;
                  }
                });
      }
    }
  }

  /**
   * プロフィール登録のためのWebViewを起動する
   */
  private void openProfileRegisterWebView() {
    // Logs the registration event first. The WebView gets everything it needs through extras, and
    // its outcome comes back to profileRegisterCallbackHandler.
    UsageLogSender.sendEvent(EventKind.REGISTER_PROFILE, "");

    final Intent intent = new Intent(this, DmmGamesWebViewActivity.class);

    intent.putExtra("bundlePageUrl", getSdkInstance().getConfig().getWebView().getProfile());
    // The development mode is passed as its enum constant name, a plain String.
    intent.putExtra("bundleDevelopmentMode", getSdkInstance().getSettings().getDevelopmentMode().name());
    intent.putExtra("bundleUniqueId", getSdkInstance().getUniqueId());
    intent.putExtra("bundleSecureId", getSdkInstance().getSecureId());
    intent.putExtra("bundlePageTitle", getSdkInstance().getConfig().getTitles().getProfile());
    intent.putExtra("bundleTimeoutMillis", getSdkInstance().getSettings().getWebViewTimeoutMillis());
    intent.putExtra("bundleSdkVersion", getSdkInstance().settings.getSdkVersion());

    startActivityForResult(intent, REQUEST_PROFILE_REGISTER);
  }

  /**
   * Called after the user id is set and before the tokens are installed; it does nothing here, so
   * subclasses that need a login event override it.
   */
  protected void sendLoginEvent() {
    // 必要な環境はサブクラスで処理してください
  }

  /**
   * A null error is treated as a user cancel: it is logged and goes through the generic
   * LOGIN_CANCEL dialog. A retryable error adds a second button that reruns authProc and starts
   * the auth activity again. The close button, on either dialog, finishes with LOGIN_FAILED.
   */
  @SuppressWarnings("WeakerAccess")
  protected void showError(DmmGamesAndroidAuthError authError) {
    if (authError == null) {
      UsageLogSender.sendError(ErrorKind.INITIALIZE,
              DmmGamesStoreSdkInitializeErrorCode.LOGIN_CANCEL.getErrorCode());
      showError(DmmGamesStoreSdkInitializeErrorCode.LOGIN_CANCEL);
    } else {
      if (authError.isRetry()) {
        new SimpleAlertDialog(getString(R.string.error_dialog_title),
                authError.getErrorMessage(),
                getString(R.string.error_dialog_button_label),
                () -> {
                  final Intent data = new Intent();
                  data.putExtra(RESULT_KEY_ERROR_CODE, DmmGamesStoreSdkInitializeErrorCode.LOGIN_FAILED.errorCode);
                  setResult(Activity.RESULT_CANCELED, data);
                  finish();
                },
                getString(R.string.error_dialog_button_retry_label),
                () -> runOnUiThread(authProc)
        ).show(DmmGamesSdkBasementMainActivity.this);
      } else {
        new SimpleAlertDialog(getString(R.string.error_dialog_title),
                authError.getErrorMessage(),
                getString(R.string.error_dialog_button_label),
                () -> {
                  final Intent data = new Intent();
                  data.putExtra(RESULT_KEY_ERROR_CODE, DmmGamesStoreSdkInitializeErrorCode.LOGIN_FAILED.errorCode);
                  setResult(Activity.RESULT_CANCELED, data);
                  finish();
                }
        ).show(DmmGamesSdkBasementMainActivity.this);
      }
    }
  }

  /**
   * Central error display that the other overloads lead to. A null errorCode does nothing and
   * leaves the activity open.
   */
  @SuppressWarnings("WeakerAccess")
  protected void showError(final DmmGamesSdkErrorCodeInterface errorCode, final String errorDetail, Integer httpStatus,
                           Integer apiErrorCode, Throwable throwable, DmmGamesMakeRequestApi.Response.Model responseModel) {
    if (errorCode == null) {
      return;
    }

    // Callers include executor threads, so the call reposts itself with the same arguments to the
    // UI thread before any dialog is built.
    if (!ThreadUtil.isUIThread()) {
      runOnUiThread(() -> showError(errorCode, errorDetail, httpStatus, apiErrorCode, throwable, responseModel));
      return;
    }

    // The detail is appended directly, with no separator between the error text and the detail.
    String errorString = errorCode.getErrorString(this);
    if (errorDetail != null) {
      errorString += errorDetail;
    }

    // Only the dialog's button finishes the activity; until it is pressed the screen stays open.
    // Optional values are added to the result only when they are non-null.
    new SimpleAlertDialog(getString(R.string.error_dialog_title), errorString, getString(R.string.error_dialog_button_label), () -> {
      final Intent data = new Intent();
      data.putExtra(RESULT_KEY_ERROR_CODE, errorCode.getErrorCode());
      if (httpStatus != null) {
        data.putExtra(RESULT_KEY_ERROR_HTTP_STATUS, httpStatus.intValue());
      }
      if (apiErrorCode != null) {
        data.putExtra(RESULT_KEY_ERROR_API_ERROR_CODE, apiErrorCode.intValue());
      }
      if (throwable != null) {
        data.putExtra(RESULT_KEY_ERROR_THROWABLE, throwable);
      }
      if (responseModel != null) {
        data.putExtra(RESULT_KEY_ERROR_BODY, responseModel.getBody());
      }
      setResult(Activity.RESULT_CANCELED, data);
      finish();
    }).show(DmmGamesSdkBasementMainActivity.this);
  }

  protected void showError(final DmmGamesStoreSdkInitializeErrorCode errorCode) {
    showError(errorCode, null);
  }

  protected void showError(final DmmGamesStoreSdkInitializeErrorCode errorCode, final Throwable throwable) {
    // Uses the error code's own number as the detail, so the message ends with that number; e.g.
    // code 12 appends "12".
    showError(errorCode, Integer.toString(errorCode.errorCode), null, null, throwable, null);
  }

  protected void showError(final DmmGamesStoreSdkInitializeErrorCode errorCode, final String errorDetail, Integer httpStatus) {
    showError(errorCode, errorDetail, httpStatus, null, null, null);
  }

  protected void showError(final DmmGamesStoreSdkInitializeErrorCode errorCode, final String errorDetail, Integer httpStatus,
                                  Integer apiErrorCode) {
    showError(errorCode, errorDetail, httpStatus, apiErrorCode, null, null);
  }

  /**
   * Starts the auth activity with this activity's original launch extras; the third argument is
   * true when the SDK is not in adult mode. The result arrives in onActivityResult under
   * REQUEST_AUTH.
   */
  private final Runnable authProc = new Runnable() {
    @Override
    public void run() {
      UsageLogSender.sendEvent(EventKind.LOGIN_START, "");
      final Intent intent = getSdkInstance().getIntentHelper()
              .getAuthStartIntent(getMainActivityContext(), DmmGamesSdkBasementMainActivity.this.getIntent().getExtras(), !getSdkInstance().isAdult());
      startActivityForResult(intent, REQUEST_AUTH);
    }
  };
}
