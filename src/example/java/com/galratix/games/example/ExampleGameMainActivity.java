/*
 * Shows the sample game's main screen, which on creation prints the games ID that the SDK instance
 * holds for the player.
 */
package com.galratix.games.example;

import android.app.Activity;
import android.os.Bundle;

import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;

/**
 * サンプルゲームのメイン画面です。ログイン後に起動されます。
 */
public class ExampleGameMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("[example game] started, player " + DmmGamesStoreSdk.getInstance().getGamesId());
    }
}
