/*
 * Request JSON for a usage log sent to the store Web API, assembled by setting three nested parts:
 * the event, an optional error and the SDK details. Every class has setters but no getters, so the
 * model is only built and serialized; fields never set stay null, and several Java names differ
 * from their JSON keys.
 */
package com.galratix.games.api.store;

import com.galratix.games.gson.annotations.SerializedName;

/**
 * ゲームストアWebAPIへ送信する使用ログのリクエストJSONです
 */
public class UsageLogRequestModel {

    /**
     * Names the logged event by a kind and a name.
     */
    public static class Event {

        @SerializedName(value = "kind")
        private String kind;

        @SerializedName(value = "name")
        private String name;

        public void setKind(String kind) {
            this.kind = kind;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Describes a failed call; all four values are strings, including the HTTP status and error
     * number.
     */
    public static class Error {

        @SerializedName(value = "http_status")
        private String httpStatus;

        @SerializedName(value = "error_number")
        private String errorNumber;

        @SerializedName(value = "raw_json")
        private String rawJson;

        @SerializedName(value = "kind")
        private String kind;

        public void setKind(String kind) {
            this.kind = kind;
        }

        public void setErrorNumber(String errorNumber) {
            this.errorNumber = errorNumber;
        }

        public void setHttpStatus(String httpStatus) {
            this.httpStatus = httpStatus;
        }

        public void setRawJson(String rawJson) {
            this.rawJson = rawJson;
        }
    }

    public static class SdkInfo {

        @SerializedName(value = "type")
        private String type;

        @SerializedName(value = "app_id")
        private String appId;

        /**
         * Serialized under "user_uuid", so the Java name does not match the key.
         */
        @SerializedName(value = "user_uuid")
        private String userId;

        @SerializedName(value = "auth_type")
        private String authType;

        @SerializedName(value = "environment")
        private String environment;

        @SerializedName(value = "consumer_key")
        private String consumerKey;

        @SerializedName(value = "play_device")
        private String playDevice;

        /**
         * Serialized under "ver".
         */
        @SerializedName(value = "ver")
        private String version;

        /**
         * Primitive, so it is false unless setSandbox is called and always carries a value, unlike
         * useStandaloneAuth.
         */
        @SerializedName(value = "is_sandbox")
        private boolean isSandbox;

        /**
         * Boxed, so it can stay null to mean not set.
         */
        @SerializedName(value = "use_standalone_auth")
        private Boolean useStandaloneAuth;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setConsumerKey(String consumerKey) {
            this.consumerKey = consumerKey;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Sets isSandbox; the setter name drops the "is" prefix.
         */
        public void setSandbox(boolean sandbox) {
            isSandbox = sandbox;
        }

        public void setEnvironment(String environment) {
            this.environment = environment;
        }

        public void setUseStandaloneAuth(Boolean useStandaloneAuth) {
            this.useStandaloneAuth = useStandaloneAuth;
        }

        public void setAuthType(String authType) {
            this.authType = authType;
        }

        public void setPlayDevice(String playDevice) {
            this.playDevice = playDevice;
        }
    }

    /**
     * Each part is attached whole; setting a part again replaces the earlier object.
     */
    @SerializedName("event")
    private Event event;

    @SerializedName("error")
    private Error error;

    @SerializedName("sdk_info")
    private SdkInfo sdkInfo;

    public void setError(Error error) {
        this.error = error;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setSdkInfo(SdkInfo sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

}
