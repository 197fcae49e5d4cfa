// Example run: does the game's C# part, calling the plug-in as Unity would, with Robolectric as the
// Android host. Run it with: mvn -q test -Dtest=UnityGameRun
package jp.co.miririo.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

import jp.co.miririo.appsflyer.AppsFlyerActivity;
import jp.co.miririo.unity.googleplaygameservice.UnityPlugin;

@RunWith(RobolectricTestRunner.class)
public class UnityGameRun {
    /** Plays Play services signing the player in; the library reads it only before its first sign-in call. */
    public static void playServicesSignsIn(Context context) {
        Storage.getInstance(context).saveDefaultGoogleSignInAccount(
                GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google")),
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    /** The listener that AppsFlyerActivity.onCreate gave the AppsFlyer SDK, or null. */
    public static AppsFlyerConversionListener sdkConversionListener() throws IllegalAccessException {
        for (Field field : AppsFlyerLib.class.getDeclaredFields()) {
            if (field.getType() == AppsFlyerConversionListener.class) {
                field.setAccessible(true);
                return (AppsFlyerConversionListener) field.get(null);
            }
        }
        return null;
    }

    /** Plays AppsFlyer's server answering with conversion data. */
    public static void appsFlyerServerAnswers(Map<String, String> conversionData) throws IllegalAccessException {
        sdkConversionListener().onInstallConversionDataLoaded(conversionData);
    }

    /** Runs what the sign-in library queued on its thread and the main thread. */
    public static void settle() {
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void run() throws IllegalAccessException {
        // The player signed in to Play Games on an earlier run.
        playServicesSignsIn(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        printNextScreen("game started", activity);

        AppsFlyerActivity.registerOnConversionListener(
                source -> System.out.println("install source: " + source));
        appsFlyerServerAnswers(Map.of("af_status", "Non-organic", "media_source", "example_network"));

        System.out.println("isSignedIn: " + UnityPlugin.isSignedIn());
        UnityPlugin.submitLeaderboards("leaderboard_high_score", 1200);
        UnityPlugin.showLeadersBoards();
        printNextScreen("showLeadersBoards", activity);
        UnityPlugin.unLockAchievement("achievement_first_win");
        UnityPlugin.incrementAchievement("achievement_ten_wins", 3);
        UnityPlugin.setStepsAchievement("achievement_collector", 7);
        UnityPlugin.showAchievements();
        printNextScreen("showAchievements", activity);

        UnityPlugin.signOut();
        settle();
        System.out.println("after signOut, isSignedIn: " + UnityPlugin.isSignedIn());
        UnityPlugin.showLeadersBoards();
        printNextScreen("showLeadersBoards", activity);
        UnityPlugin.signIn();
        printNextScreen("signIn", activity);
    }

    private static void printNextScreen(String after, Activity activity) {
        settle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        Bundle extras = screen == null ? null : screen.intent.getExtras();
        System.out.println(after + ": " + (screen == null ? "no screen opened" : "screen for result "
                + screen.requestCode + ", " + screen.intent.getAction() + ", " + extras));
    }
}
