package com.galratix.games.api.store.user;

import com.galratix.games.api.store.StoreWebApiErrorModel;

/**
 * プロフィール自動登録APIのレスポンスです。失敗時は error を持ちます。
 */
public class ProfileAutoRegisterResponseModel extends StoreWebApiErrorModel {
}
