// Stand-in for the relocated Gson: a thin wrapper handing on to com.google.code.gson:gson.
package com.galratix.games.gson;

import com.galratix.games.gson.annotations.SerializedName;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

/**
 * JSONとオブジェクトを相互に変換します。フィールド名は {@link SerializedName} から読みます。
 */
public final class Gson {

    private final com.google.gson.Gson gson = new GsonBuilder().setFieldNamingStrategy(f -> {
        SerializedName name = f.getAnnotation(SerializedName.class);
        return name != null ? name.value() : FieldNamingPolicy.IDENTITY.translateName(f);
    }).create();

    /** JSON文字列からオブジェクトを生成します。 */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /** オブジェクトをJSON文字列にします。 */
    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
