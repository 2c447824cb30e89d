package com.galratix.games.api.opensocial;

/**
 * 支払いAPIです。
 */
public final class DmmGamesPaymentApi {

    private DmmGamesPaymentApi() {
    }

    /** 支払いAPIのレスポンスです。 */
    public static class Response {

        /** 支払い（取引）の内容 */
        public static class Model {

            private String transactionUrl;

            /** @return 支払い画面のURL */
            public String getTransactionUrl() {
                return transactionUrl;
            }

            /** @param transactionUrl 支払い画面のURL */
            public void setTransactionUrl(String transactionUrl) {
                this.transactionUrl = transactionUrl;
            }
        }
    }
}
