// Example host: stands for the game's Unity player activity, which forwards its lifecycle to the plug-in.
package jp.co.miririo.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.miririo.appsflyer.AppsFlyerActivity;
import jp.co.miririo.unity.googleplaygameservice.ActivityProxy;

/**
 * Robolectric's setup runs onCreate and onResume, so every test start passes through both plug-ins
 * in this order: AppsFlyer first, then Play Games.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppsFlyerActivity.onCreate(this, savedInstanceState);
        ActivityProxy.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityProxy.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every request code; this is how the 9001 result from the sign-in screen reaches
        // ActivityProxy.
        ActivityProxy.onActivityResult(this, requestCode, resultCode, data);
    }
}
