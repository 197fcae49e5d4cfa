/*
 * Starts AppsFlyer install attribution when an activity is created, and hands the install source
 * to one registered listener. onCreate reads the dev key from the app's manifest metadata and, if
 * it finds one, starts the SDK with a private conversion callback. When conversion data arrives,
 * the callback turns it into one source string. It stores that string and a done flag under a
 * shared lock, then notifies the listener if one is registered. A listener that registers after
 * that point is called at once with the stored value instead of being kept.
 */
package jp.co.miririo.appsflyer;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/** AppsFlyerの初期化とインストール流入元の通知を行うクラス */
public class AppsFlyerActivity {
    private static final String TAG = "AppsFlyerActivity";

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        try {
            // AndroidManifestからAppsFlyerのDEV KEYを取得する
            PackageManager pm = activity.getPackageManager();
            String packageName = activity.getPackageName();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // metaData is null when the manifest declares no meta-data entries, so it is checked
            // before the key is read.
            String key = bundle == null ? null : bundle.getString("AppsFlyerDevKey");
            Log.d(TAG, "AppsFlyerDevKey=" + key);
            // Without a key, tracking is skipped with only a log line; the callback is never
            // created, so registered listeners get no source.
            if (key == null || key.isEmpty()) {
                return;
            }

            // 取れたので配信計測開始
            com.appsflyer.AppsFlyerConversionListener listener = createConversionListener(activity);
            AppsFlyerLib.getInstance().init(key, listener, activity.getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(activity.getApplication());

        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    public static void registerOnConversionListener(AppsFlyerConversionListener conversionListener) {
        synchronized (lock) {
            // Under the lock, either the result is already known and is delivered now, or the
            // listener is stored for the callback. A second registration before the result
            // replaces the first.
            if (finishedConversion) {
                conversionListener.onInstallConversionDataLoaded(installSource);
            } else {
                listener = conversionListener;
            }
        }
    }

    private static class AppsFlyerConversionListenerImpl implements com.appsflyer.AppsFlyerConversionListener {
        @Override
        public void onInstallConversionFailure(String s) {}

        @Override
        public void onInstallConversionDataLoaded(Map<String, String> map) {
            // AppsFlyerからコンバージョン情報が返ってきたので登録済みのリスナーへ流入元を通知する
            String status = map.get("af_status");
            String source;
            // Organic installs report the literal "Organic", non-organic ones report the
            // media_source value (null if the map lacks it), and any other status, including a
            // missing one, becomes "Unknown".
            if ("Organic".equals(status)) {
                source = "Organic";
            } else if ("Non-organic".equals(status)) {
                source = map.get("media_source");
            } else {
                source = "Unknown";
            }
            Log.d(TAG, "onInstallConversionDataLoaded : " + source);
            synchronized (lock) {
                installSource = source;
                finishedConversion = true;
                if (listener != null) {
                    listener.onInstallConversionDataLoaded(installSource);
                }
            }
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map) {}

        @Override
        public void onAttributionFailure(String s) {}
    }

    private static com.appsflyer.AppsFlyerConversionListener createConversionListener(Activity activity) {
        return new AppsFlyerConversionListenerImpl();
    }

    private static Object lock = new Object();
    private static boolean finishedConversion;
    private static String installSource;
    private static AppsFlyerConversionListener listener;
}
