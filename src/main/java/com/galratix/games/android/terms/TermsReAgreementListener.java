package com.galratix.games.android.terms;

/**
 * 規約の再同意確認の終了を受け取るリスナーです。
 */
public interface TermsReAgreementListener {
    /** 確認が終わったとき(同意・不要・失敗)に呼ばれます。 */
    void onReAgreementCheckFinished();
}
