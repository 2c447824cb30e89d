package com.galratix.games.api.store.terms;

import com.galratix.games.api.store.StoreWebApiErrorModel;
import com.galratix.games.gson.annotations.SerializedName;

import java.util.List;

/**
 * 規約取得APIのレスポンスです。
 * JSON: {"documents":[{"id":1,"title":"..","content":"&lt;p&gt;..","agreement_required":true}]}
 */
public class GetTermsResponseModel extends StoreWebApiErrorModel {

    /** 規約 */
    public static class Document {

        @SerializedName("id")
        private int id;

        @SerializedName("title")
        private String title;

        @SerializedName("content")
        private String content;

        @SerializedName("agreement_required")
        private boolean agreementRequired;

        /** @return 規約ID */
        public int getId() {
            return id;
        }

        /** @return タイトル */
        public String getTitle() {
            return title;
        }

        /** @return 本文（HTML） */
        public String getContent() {
            return content;
        }

        /** @return 同意が必要な場合は true */
        public boolean isAgreementRequired() {
            return agreementRequired;
        }
    }

    @SerializedName("documents")
    private List<Document> documents;

    /** @return 規約の一覧 */
    public List<Document> getDocuments() {
        return documents;
    }
}
