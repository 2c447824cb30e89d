/*
 * Maps the terms reply into a list of documents next to the inherited error block. Each document
 * has a numeric id, a title, HTML content kept as a string, and a flag for whether agreement is
 * required.
 */
package com.galratix.games.api.store.terms;

import com.galratix.games.api.store.StoreWebApiErrorModel;
import com.galratix.games.gson.annotations.SerializedName;

import java.util.List;

/**
 * 規約取得APIのレスポンスです。
 * JSON: {"documents":[{"id":1,"title":"..","content":"&lt;p&gt;..","agreement_required":true}]}
 */
public class GetTermsResponseModel extends StoreWebApiErrorModel {

    public static class Document {

        @SerializedName("id")
        private int id;

        @SerializedName("title")
        private String title;

        @SerializedName("content")
        private String content;

        /**
         * Reads as false when the key is missing.
         */
        @SerializedName("agreement_required")
        private boolean agreementRequired;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public boolean isAgreementRequired() {
            return agreementRequired;
        }
    }

    @SerializedName("documents")
    private List<Document> documents;

    public List<Document> getDocuments() {
        return documents;
    }
}
