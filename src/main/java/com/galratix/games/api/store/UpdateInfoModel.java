/*
 * JSON model of the update-info response, filled through SerializedName mappings rather than
 * constructors, so any field is null when its key is absent. The top level holds a status, a Body
 * with the app's package, version and download details plus its own error list, and one Error
 * object.
 */
package com.galratix.games.api.store;

import com.galratix.games.gson.annotations.SerializedName;
import com.galratix.games.log.Log;

import java.util.List;

public class UpdateInfoModel {

    /**
     * Code and reason strings of a returned error; the type serves both the top-level error and
     * the items of Body's error list.
     */
    public static class Error {

        @SerializedName(value = "code")
        private String code;

        @SerializedName(value = "reason")
        private String reason;

        public String getCode() {
            return code;
        }

        public String getReason() {
            return reason;
        }
    }

    public static class Body {

        @SerializedName(value = "app_id")
        private String appId;

        @SerializedName(value = "app_title")
        private String appTitle;

        @SerializedName(value = "download_url")
        private String downloadUrl;

        @SerializedName(value = "down_summary_url")
        private String downloadSummaryUrl;

        @SerializedName(value = "package_name")
        private String packageName;

        @SerializedName(value = "app_version_name")
        private String appVersionName;

        /**
         * The version code arrives as text; getAppVersionCodeInt gives its numeric form.
         */
        @SerializedName(value = "app_version_code")
        private String appVersionCode;

        @SerializedName(value = "file_size")
        private String fileSize;

        @SerializedName(value = "thumbnail")
        private String thumbnailUrl;

        @SerializedName(value = "package_src")
        private String packageUrl;

        @SerializedName(value = "update_date")
        private String updateDate;

        @SerializedName(value = "status")
        private String status;

        @SerializedName(value = "errors")
        private List<Error> errors;

        public String getAppId() {
            return appId;
        }

        public String getAppTitle() {
            return appTitle;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getDownloadSummaryUrl() {
            return downloadSummaryUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppVersionName() {
            return appVersionName;
        }

        public String getAppVersionCode() {
            return appVersionCode;
        }

        // 数値に変換できない場合は-1
        public int getAppVersionCodeInt() {

            // A null or non-numeric value makes parseInt throw; the exception is logged and -1
            // returned, so "12" gives 12 while "1.2" or null gives -1, and callers must treat -1
            // as no usable code.
            try {
                return Integer.parseInt(getAppVersionCode());
            } catch (Throwable t) {
                t.printStackTrace(Log.err());
            }

            return -1;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getPackageUrl() {
            return packageUrl;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public String getStatus() {
            return status;
        }

        public List<Error> getErrors() {
            return errors;
        }
    }


    @SerializedName("status")
    private String status;

    @SerializedName("body")
    private Body body;

    /**
     * The "errors" key maps to a single Error object at this level, while inside Body the same key
     * maps to a list.
     */
    @SerializedName("errors")
    private Error error;

    public String getStatus() {
        return status;
    }

    public Body getBody() {
        return body;
    }

    public Error getError() {
        return error;
    }

}
