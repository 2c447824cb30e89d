/*
 * Extends the OkHttp signpost consumer with four additions: the user id tied to the current token,
 * a check for whether a token is set, a copy that keeps all of those values, and a sign overload
 * that returns an okhttp3.Request directly.
 */
package com.galratix.games.api.opensocial.oauth;

import com.galratix.games.util.StringUtil;

import oauth.signpost.exception.OAuthException;
import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;

/**
 * OpenSocial APIとモバイルAPIに使うOAuth 1.0のコンシューマです。<br />
 * トークンがない間は 2-legged、トークンを設定すると 3-legged で署名します。
 */
public class DmmOpenSocialApiOAuthConsumer extends OkHttpOAuthConsumer {

    private String userId;

    public DmmOpenSocialApiOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }

    /** トークンとシークレット、その持ち主のユーザーIDを設定します。null でクリアします。 */
    public void setTokenWithSecret(String token, String tokenSecret, String userId) {
        super.setTokenWithSecret(token, tokenSecret);
        this.userId = userId;
    }

    /** トークンが設定された 3-legged のコンシューマかどうかを返します。 */
    public boolean is3LeggedConsumer() {
        // Chooses between 2-legged and 3-legged signing from the token alone; the token secret and
        // user id play no part in the check.
        return !StringUtil.isEmpty(getToken());
    }

    /** 同じキー・シークレット・トークンを持つコピーを返します。 */
    @Override
    public DmmOpenSocialApiOAuthConsumer clone() {
        // A fresh instance, so later setTokenWithSecret calls on either copy leave the other
        // unchanged.
        final DmmOpenSocialApiOAuthConsumer copy = new DmmOpenSocialApiOAuthConsumer(getConsumerKey(), getConsumerSecret());
        copy.setTokenWithSecret(getToken(), getTokenSecret(), userId);
        return copy;
    }

    /** OkHttpのリクエストに署名し、Authorization ヘッダ付きのリクエストを返します。 */
    public okhttp3.Request sign(okhttp3.Request request) throws OAuthException {
        return (okhttp3.Request) super.sign(request).unwrap();
    }
}
