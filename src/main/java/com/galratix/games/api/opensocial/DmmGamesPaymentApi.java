/*
 * Holds only the payment response model, which is a mutable transaction URL; the private
 * constructor keeps the outer class from being instantiated.
 */
package com.galratix.games.api.opensocial;

/**
 * 支払いAPIです。
 */
public final class DmmGamesPaymentApi {

    private DmmGamesPaymentApi() {
    }

    /** 支払いAPIのレスポンスです。 */
    public static class Response {

        public static class Model {

            private String transactionUrl;

            public String getTransactionUrl() {
                return transactionUrl;
            }

            public void setTransactionUrl(String transactionUrl) {
                this.transactionUrl = transactionUrl;
            }
        }
    }
}
