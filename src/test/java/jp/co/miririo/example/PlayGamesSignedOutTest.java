/*
 * Checks UnityPlugin and ActivityProxy when no account was ever saved: resuming the game opens the
 * sign-in screen with request code 9001, and Play Games calls do nothing. Each test starts
 * UnityPlayerActivity and runs queued work in @Before, so that sign-in screen is already waiting
 * to be read from the activity's shadow.
 */
package jp.co.miririo.example;

import static jp.co.miririo.example.UnityGameRun.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import jp.co.miririo.unity.googleplaygameservice.ActivityProxy;
import jp.co.miririo.unity.googleplaygameservice.UnityPlugin;

/** Runs in a JVM of its own, where no player is ever signed in. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesSignedOutTest {
    private Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        settle();
    }

    @Test
    public void resumeOpensTheSignInScreenAndItsResultIsLogged() {
        ShadowActivity.IntentForResult signInScreen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signInScreen.requestCode);
        // Runs the sign-in screen itself and hands its result back through the activity's
        // onActivityResult, which forwards it to ActivityProxy; with no account, this ends in the
        // failure log.
        SignInHubActivity screen = Robolectric.buildActivity(SignInHubActivity.class, signInScreen.intent)
                .setup().get();
        shadowOf(activity).receiveResult(signInScreen.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        assertTrue(ShadowLog.getLogsForTag("PlayGameService").stream()
                .anyMatch(log -> log.msg.equals("onActivityResult fail")));
    }

    @Test
    public void signInOpensTheSignInScreenThatResumeNoLongerOpensOnceCancelled() {
        shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled sign-in reported to ActivityProxy stops the next onResume from opening the
        // screen again, while an explicit signIn still opens it.
        ActivityProxy.onActivityResult(activity, 9001, Activity.RESULT_CANCELED, null);
        ActivityProxy.onResume();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(UnityPlugin.isSignedIn());
        UnityPlugin.signIn();
        settle();
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void signedOutPlayGamesCallsOpenNothingAndKeepNothing() {
        // The sign-in screen from startup is drained first, so a null below means none of these
        // calls opened a screen.
        shadowOf(activity).getNextStartedActivityForResult();
        UnityPlugin.showLeadersBoards();
        UnityPlugin.showAchievements();
        UnityPlugin.submitLeaderboards("leaderboard_signed_out", 1200);
        UnityPlugin.unLockAchievement("achievement_signed_out");
        UnityPlugin.incrementAchievement("achievement_signed_out", 2);
        UnityPlugin.setStepsAchievement("achievement_signed_out", 4);
        settle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Fresh clients read the same static stores the plug-in would have written to, so they
        // show that nothing was kept.
        Intent leaderboards = new LeaderboardsClient().getAllLeaderboardsIntent().getResult();
        Intent achievements = new AchievementsClient().getAchievementsIntent().getResult();
        assertFalse(leaderboards.hasExtra("leaderboard_signed_out"));
        assertFalse(achievements.getStringArrayListExtra("unlocked").contains("achievement_signed_out"));
        assertFalse(achievements.getBundleExtra("steps").containsKey("achievement_signed_out"));
    }
}
