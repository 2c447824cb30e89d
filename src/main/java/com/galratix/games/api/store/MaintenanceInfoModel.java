/*
 * Reads the maintenance block of a store reply next to the inherited error block; an absent block
 * leaves getMaintenance null, and an absent is_maintenance reads as false.
 */
package com.galratix.games.api.store;

import com.galratix.games.gson.annotations.SerializedName;

/**
 * メンテナンス情報のモデルです。JSON: {"maintenance":{"is_maintenance":true,"title":"...","message":"..."}}
 */
public class MaintenanceInfoModel extends StoreWebApiErrorModel {

    public static class Maintenance {

        /**
         * A primitive, so a missing key and false cannot be told apart.
         */
        @SerializedName("is_maintenance")
        private boolean isMaintenance;

        @SerializedName("title")
        private String title;

        @SerializedName("message")
        private String message;

        public boolean isMaintenance() {
            return isMaintenance;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }

    @SerializedName("maintenance")
    private Maintenance maintenance;

    public Maintenance getMaintenance() {
        return maintenance;
    }
}
