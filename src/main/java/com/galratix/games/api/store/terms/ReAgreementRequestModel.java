/*
 * Request body listing the document ids to re-agree to, serialized under "ids".
 */
package com.galratix.games.api.store.terms;

import com.galratix.games.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReAgreementRequestModel {

    @SuppressWarnings("SpellCheckingInspection")
    @SerializedName(value = "ids")
    private List<Integer> ids;

    public ReAgreementRequestModel(List<Integer> ids) {
        // Copies the list so later caller changes don't affect this model; a null list throws
        // NullPointerException.
        this.ids = new ArrayList<>(ids);
    }

    public ReAgreementRequestModel() {
        this.ids = new ArrayList<>();
    }

    public void addReAgreementDocumentId(int id) {
        // Appends; duplicates are kept.
        ids.add(id);
    }
}
