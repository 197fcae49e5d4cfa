/*
 * Checks, under Robolectric, how AppsFlyerActivity wires up the AppsFlyer SDK and passes the
 * install source on to the game. Each test starts UnityPlayerActivity, whose onCreate calls
 * AppsFlyerActivity.onCreate. It then uses UnityGameRun helpers either to read the conversion
 * listener held in a static field of AppsFlyerLib, or to play the AppsFlyer server by calling that
 * listener with a conversion map. Statics outlive a single test, so the test that must see no
 * earlier conversion data runs before the ones that send it.
 */
package jp.co.miririo.example;

import static jp.co.miririo.example.UnityGameRun.appsFlyerServerAnswers;
import static jp.co.miririo.example.UnityGameRun.sdkConversionListener;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.miririo.appsflyer.AppsFlyerActivity;

/** Conversion data that has arrived stays for the JVM's life: the names order the test that needs none first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppsFlyerAttributionTest {
    @Test
    public void devKeyFromTheManifestStartsTracking() throws Exception {
        // Read before setup, so the test can tell a listener installed by this onCreate from one
        // left behind by an earlier start.
        Object before = sdkConversionListener();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Object listener = sdkConversionListener();
        assertNotSame(before, listener);
        // The SDK's listener is a class nested in AppsFlyerActivity, which shows that the plug-in
        // put it there.
        assertEquals(AppsFlyerActivity.class, listener.getClass().getEnclosingClass());
        assertTrue(appsFlyerTracksActivities(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void emptyOrMissingDevKeyStartsNoTracking() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo;
        // An empty dev key and, two steps later, no meta-data at all must both leave the SDK's
        // listener as it was and register no AppsFlyer lifecycle callback.
        info.metaData.putString("AppsFlyerDevKey", "");
        Object before = sdkConversionListener();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        info.metaData = null;
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertSame(before, sdkConversionListener());
        assertFalse(appsFlyerTracksActivities(application));
    }

    @Test
    public void installSourceReachesTheLastListenerAndOneRegisteredAfterIt() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        List<String> replaced = new ArrayList<>();
        List<String> before = new ArrayList<>();
        List<String> after = new ArrayList<>();
        // Each registration replaces the last one, so replaced never receives a source, while
        // after, registered once data has arrived, receives it at once.
        AppsFlyerActivity.registerOnConversionListener(replaced::add);
        AppsFlyerActivity.registerOnConversionListener(before::add);
        appsFlyerServerAnswers(Map.of("af_status", "Non-organic", "media_source", "ad_network"));
        AppsFlyerActivity.registerOnConversionListener(after::add);
        assertEquals(List.of(), replaced);
        assertEquals(List.of("ad_network"), before);
        assertEquals(List.of("ad_network"), after);
    }

    @Test
    public void sourceIsOrganicTheMediaSourceOrUnknown() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Organic wins even when a media_source is present, and an empty map yields Unknown.
        assertEquals("Organic", sourceFor(Map.of("af_status", "Organic", "media_source", "ad_network")));
        assertEquals("ad_network", sourceFor(Map.of("af_status", "Non-organic", "media_source", "ad_network")));
        assertEquals("Unknown", sourceFor(Map.of()));
    }

    /**
     * Works only because registering after data has arrived delivers the source synchronously; if
     * nothing were delivered, get(0) would throw IndexOutOfBoundsException.
     */
    private static String sourceFor(Map<String, String> conversionData) throws Exception {
        appsFlyerServerAnswers(conversionData);
        List<String> sources = new ArrayList<>();
        AppsFlyerActivity.registerOnConversionListener(sources::add);
        return sources.get(0);
    }

    private static boolean appsFlyerTracksActivities(Application application) {
        // Reads Application's private callback list by reflection, since AppsFlyer tracking shows
        // up as a registered callback whose class is in com.appsflyer.
        List<?> callbacks = ReflectionHelpers.getField(application, "mActivityLifecycleCallbacks");
        return callbacks.stream().anyMatch(callback -> callback.getClass().getName().startsWith("com.appsflyer."));
    }
}
