/*
 * Builds usage log models, serializes them to JSON and posts them through UsageLogApi on one
 * daemon thread. sendInitLog stores the SDK info that every later log carries, and
 * sendLoginSuccessEvent adds the auth type to it; logs sent before sendInitLog carry none. Public
 * methods are synchronized over that shared state, and the send paths catch every Throwable. The
 * outcome of each post is only written to the error log.
 */
package com.galratix.games.log.usage;

import com.galratix.games.api.store.UsageLogApi;
import com.galratix.games.api.store.UsageLogRequestModel;
import com.galratix.games.gson.Gson;
import com.galratix.games.log.Log;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 使用ログをゲームストアWebAPIへ送信します。<br />
 * 送信は専用のスレッドで行い、失敗はログに出力するのみで例外は投げません。
 */
public final class UsageLogSender {

    /** SDKの種類 */
    public enum Type {
        NATIVE
    }

    private static final Gson GSON = new Gson();

    /**
     * One thread keeps posts in submission order, and daemon status lets the process exit while
     * logs are still queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, "usage-log-sender");
        thread.setDaemon(true);
        return thread;
    });

    private static UsageLogRequestModel.SdkInfo sdkInfo;

    private UsageLogSender() {
    }

    /** 初期化ログを送信し、SDK情報を以降のログのために保持します。 */
    public static synchronized void sendInitLog(String userId, String appId, String consumerKey, String sdkVersion,
                                                String sdkType, boolean isSandbox, String environment,
                                                boolean useStandaloneAuth, String playDevice) {
        final UsageLogRequestModel.SdkInfo info = new UsageLogRequestModel.SdkInfo();
        info.setUserId(userId);
        info.setAppId(appId);
        info.setConsumerKey(consumerKey);
        info.setVersion(sdkVersion);
        info.setType(sdkType);
        info.setSandbox(isSandbox);
        info.setEnvironment(environment);
        info.setUseStandaloneAuth(useStandaloneAuth);
        info.setPlayDevice(playDevice);
        sdkInfo = info;
        // Sent after sdkInfo is stored, so the INITIALIZE event already carries it.
        sendEvent(EventKind.INITIALIZE, "");
    }

    /** イベントログを送信します。 */
    public static synchronized void sendEvent(EventKind kind, String name) {
        try {
            final UsageLogRequestModel.Event event = new UsageLogRequestModel.Event();
            event.setKind(kind.name());
            event.setName(name);
            final UsageLogRequestModel model = new UsageLogRequestModel();
            model.setEvent(event);
            send(model);
        } catch (Throwable t) {
            t.printStackTrace(Log.err());
        }
    }

    /** エラーログを送信します。 */
    public static synchronized void sendError(ErrorKind kind, int errorCode) {
        // Resolves to the private overload because null cannot be an int, which leaves the HTTP
        // status and body null.
        sendError(kind, errorCode, null, null);
    }

    /** HTTPステータスとレスポンスボディ付きのエラーログを送信します。 */
    public static synchronized void sendError(ErrorKind kind, int errorCode, int httpStatus, String rawBody) {
        // The status travels as text; for example, 503 becomes "503".
        sendError(kind, errorCode, Integer.toString(httpStatus), rawBody);
    }

    private static void sendError(ErrorKind kind, int errorCode, String httpStatus, String rawBody) {
        try {
            final UsageLogRequestModel.Error error = new UsageLogRequestModel.Error();
            error.setKind(kind.name());
            error.setErrorNumber(Integer.toString(errorCode));
            error.setHttpStatus(httpStatus);
            error.setRawJson(rawBody);
            final UsageLogRequestModel model = new UsageLogRequestModel();
            model.setError(error);
            send(model);
        } catch (Throwable t) {
            t.printStackTrace(Log.err());
        }
    }

    /** 認証方式を保持し、ログイン成功イベントを送信します。 */
    public static synchronized void sendLoginSuccessEvent(String authType) {
        if (sdkInfo != null) {
            // Changes the stored info, so this log and every later one include the auth type;
            // without an earlier sendInitLog the auth type is dropped.
            sdkInfo.setAuthType(authType);
        }
        sendEvent(EventKind.LOGIN_SUCCESS, "");
    }

    private static void send(UsageLogRequestModel model) {
        model.setSdkInfo(sdkInfo);
        // Serialized now on the caller's thread, so later changes to sdkInfo do not alter a log
        // that is already queued.
        final byte[] body = GSON.toJson(model).getBytes(StandardCharsets.UTF_8);
        final Future<UsageLogApi.Response> future = new UsageLogApi.Request(body).execute(EXECUTOR);
        // Single thread: runs after the request.
        EXECUTOR.submit(() -> {
            try {
                final UsageLogApi.Response response = future.get();
                // Integer division keeps only the hundreds digit: 204 gives 2 and passes, while
                // 404 gives 4 and a failed connection with status 0 gives 0, and both are
                // reported.
                if (response.getNetworkError() != null || response.getHttpStatus() / 100 != 2) {
                    Log.err().println("Usage log not sent : status " + response.getHttpStatus()
                            + " " + response.getNetworkError());
                }
            } catch (Throwable t) {
                // Also catches the ExecutionException thrown when call itself failed, for example
                // on a bad URL or a signing error.
                t.printStackTrace(Log.err());
            }
        });
    }
}
