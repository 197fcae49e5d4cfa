package jp.co.miririo.example;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.miririo.unity.googleplaygameservice.UnityPlugin;

/** Runs in a JVM of its own: once signed out, the player can't be signed in again there. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesSignOutTest {
    @Test
    public void signOutSignsThePlayerOut() {
        UnityGameRun.playServicesSignsIn(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertTrue(UnityPlugin.isSignedIn());
        UnityPlugin.signOut();
        UnityGameRun.settle();
        assertFalse(UnityPlugin.isSignedIn());
    }
}
