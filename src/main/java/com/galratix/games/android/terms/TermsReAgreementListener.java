package com.galratix.games.android.terms;

/**
 * 規約の再同意確認の終了を受け取るリスナーです。
 */
public interface TermsReAgreementListener {
    /**
     * 再同意の確認が終わったとき(同意済み・同意不要・確認失敗のいずれも)に呼ばれます。
     */
    void onReAgreementCheckFinished();
}
