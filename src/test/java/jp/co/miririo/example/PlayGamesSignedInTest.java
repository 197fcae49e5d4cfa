/*
 * Checks UnityPlugin's Play Games calls while a player is signed in, with Play Games played by
 * in-memory clients whose screens carry the stored scores, steps and unlocked ids as extras. The
 * account is saved before the activity starts, so the sign-in library finds it. Each test then
 * calls UnityPlugin and reads the screen that the call started for result.
 */
package jp.co.miririo.example;

import static jp.co.miririo.example.UnityGameRun.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.miririo.unity.googleplaygameservice.UnityPlugin;

/** Runs in a JVM of its own, where the player is signed in before the game starts and stays so. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesSignedInTest {
    private Activity activity;

    @Before
    public void startGame() {
        UnityGameRun.playServicesSignsIn(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        settle();
        // Drained here so that nextScreen sees only the screen opened by the test's own call.
        shadowOf(activity).getNextStartedActivityForResult(); // the sign-in screen: the token has expired
    }

    @Test
    public void isSignedInWhileAnAccountIsSignedIn() {
        assertTrue(UnityPlugin.isSignedIn());
    }

    @Test
    public void showLeadersBoardsOpensTheLeaderboardsScreen() {
        UnityPlugin.showLeadersBoards();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", nextScreen(9002).getAction());
    }

    @Test
    public void submittedScoreReachesTheLeaderboard() {
        // Each test uses its own id, because the clients keep their data in static fields that the
        // other tests in this class also reach.
        UnityPlugin.submitLeaderboards("leaderboard_submitted", 1200);
        UnityPlugin.showLeadersBoards();
        // The -1 default comes back if the score never reached the board.
        assertEquals(1200L, nextScreen(9002).getLongExtra("leaderboard_submitted", -1));
    }

    @Test
    public void showAchievementsOpensTheAchievementsScreen() {
        UnityPlugin.showAchievements();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", nextScreen(9003).getAction());
    }

    @Test
    public void unLockAchievementUnlocksIt() {
        UnityPlugin.unLockAchievement("achievement_unlocked");
        UnityPlugin.showAchievements();
        assertTrue(nextScreen(9003).getStringArrayListExtra("unlocked").contains("achievement_unlocked"));
    }

    @Test
    public void incrementAchievementAddsItsSteps() {
        UnityPlugin.incrementAchievement("achievement_incremented", 2);
        UnityPlugin.incrementAchievement("achievement_incremented", 3);
        UnityPlugin.showAchievements();
        // Steps add up from zero: 2 then 3 gives 5.
        assertEquals(5, nextScreen(9003).getBundleExtra("steps").getInt("achievement_incremented"));
    }

    @Test
    public void setStepsAchievementSetsItsSteps() {
        UnityPlugin.incrementAchievement("achievement_set", 9);
        // Setting overwrites rather than adds, so 9 then 4 reads 4, not 13.
        UnityPlugin.setStepsAchievement("achievement_set", 4);
        UnityPlugin.showAchievements();
        assertEquals(4, nextScreen(9003).getBundleExtra("steps").getInt("achievement_set"));
    }

    private Intent nextScreen(int requestCode) {
        // The plug-in's calls finish in queued looper work, so the screen has been started only
        // after settle runs that work.
        settle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        return screen.intent;
    }
}
