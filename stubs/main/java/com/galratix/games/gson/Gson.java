// Stand-in for the relocated Gson: a thin wrapper handing on to com.google.code.gson:gson.
package com.galratix.games.gson;

import com.galratix.games.gson.annotations.SerializedName;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * JSONとオブジェクトを相互に変換します。フィールド名は {@link SerializedName} から読みます。
 */
public final class Gson {

    /** SerializedName を読む命名規則 */
    private static final FieldNamingStrategy NAMING = new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            SerializedName name = f.getAnnotation(SerializedName.class);
            return name != null ? name.value() : FieldNamingPolicy.IDENTITY.translateName(f);
        }

        // Overrides FieldNamingStrategy.alternateNames from gson 2.12 on; older gson never calls it.
        public List<String> alternateNames(Field f) {
            SerializedName name = f.getAnnotation(SerializedName.class);
            return name != null ? Arrays.asList(name.alternate()) : Collections.<String>emptyList();
        }
    };

    private final com.google.gson.Gson gson = new GsonBuilder().setFieldNamingStrategy(NAMING).create();

    /**
     * JSON文字列からオブジェクトを生成します。
     *
     * @param json JSON文字列
     * @param classOfT 生成するクラス
     * @return 生成したオブジェクト。空文字列の場合は null
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * オブジェクトをJSON文字列にします。
     *
     * @param src 対象のオブジェクト
     * @return JSON文字列
     */
    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
