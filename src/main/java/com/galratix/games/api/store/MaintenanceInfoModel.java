package com.galratix.games.api.store;

import com.galratix.games.gson.annotations.SerializedName;

/**
 * メンテナンス情報のモデルです。JSON: {"maintenance":{"is_maintenance":true,"title":"...","message":"..."}}
 */
public class MaintenanceInfoModel extends StoreWebApiErrorModel {

    /** メンテナンス内容 */
    public static class Maintenance {

        @SerializedName("is_maintenance")
        private boolean isMaintenance;

        @SerializedName("title")
        private String title;

        @SerializedName("message")
        private String message;

        /** @return メンテナンス中の場合は true */
        public boolean isMaintenance() {
            return isMaintenance;
        }

        /** @return タイトル */
        public String getTitle() {
            return title;
        }

        /** @return メッセージ */
        public String getMessage() {
            return message;
        }
    }

    @SerializedName("maintenance")
    private Maintenance maintenance;

    /** @return メンテナンス内容 */
    public Maintenance getMaintenance() {
        return maintenance;
    }
}
