/*
 * Forwards activity lifecycle calls to the game-service singleton; onCreate must come first, since
 * it stores the activity that sign-in, resume and result handling use.
 */
package jp.co.miririo.unity.googleplaygameservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityProxy {
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        GooglePlayGameService.getInstance().initialize(activity);
    }

    public static void onResume() {
        GooglePlayGameService.getInstance().onResume();
    }

    public static void onActivityResult(Activity activity, int requestCode, int responseCode, Intent intentData) {
        GooglePlayGameService.getInstance().onActivityResult(requestCode, responseCode, intentData);
    }
}
