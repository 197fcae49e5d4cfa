/*
 * Wraps Google sign-in and Play Games leaderboards and achievements around one stored activity,
 * kept in a lazily created singleton. initialize must run first, because every other method uses
 * that activity. Sign-in first tries a silent sign-in; if that fails, it opens the interactive
 * sign-in screen, whose result comes back through onActivityResult. A failed screen sets a flag
 * that stops onResume from opening the screen again until signIn clears it. Game calls get a
 * client for the last signed-in account and do nothing when there is none.
 */
package jp.co.miririo.unity.googleplaygameservice;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GooglePlayGameService {
    private static final String TAG = "PlayGameService";

    /**
     * The request codes let onActivityResult tell the sign-in screen apart from the leaderboard
     * and achievement screens, whose results are ignored.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LEADERBOARD = 9002;
    private static final int RC_ACHIEVEMENT = 9003;

    /**
     * Holder is loaded on the first call, so the instance is created lazily, and class-loading
     * rules make that creation happen once across threads.
     */
    public static GooglePlayGameService getInstance() {
        return Holder.instance;
    }

    /**
     * A later call replaces the activity, so clients and newly opened screens use whichever
     * activity was passed last.
     */
    public void initialize(Activity activity) {
        Log.d(TAG, "initialize");
        mActivity = activity;
    }

    /**
     * The sign-in result is logged. After a failure, onResume only tries a silent sign-in until
     * signIn is called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult");
        switch (requestCode) {
            case RC_SIGN_IN:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                if (result.isSuccess()) {
                    Log.d(TAG, "onActivityResult success");
                } else {
                    // Setting the flag stops the silent sign-in callback from reopening the screen
                    // on the next resume, which would otherwise repeat after each cancel.
                    mSignInFailed = true;
                    String message = result.getStatus().getStatusMessage();
                    if (message == null || message.isEmpty()) {
                        Log.d(TAG, "onActivityResult fail");
                    } else {
                        Log.d(TAG, "onActivityResult fail : " + message);
                    }
                }
                break;
        }
    }

    /**
     * Each resume tries a silent sign-in and falls back to the sign-in screen, unless the last
     * sign-in screen failed or was cancelled.
     */
    public void onResume() {
        signInSilently();
    }

    public boolean isSignedIn() {
        Log.d(TAG, "isSignedIn");
        // True when a previously signed-in account is cached on the device; this call checks
        // nothing with the server.
        return GoogleSignIn.getLastSignedInAccount(mActivity) != null;
    }

    public void signIn() {
        Log.d(TAG, "signIn");
        // ログイン
        mSignInFailed = false;
        signInSilently();
    }

    public void signOut() {
        Log.d(TAG, "signOut");
        // Completion is only logged; the method returns before sign-out finishes.
        getSignInClient().signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.d(TAG, "signOut complete");
            }
        });
    }

    public void showLeadersBoards() {
        Log.d(TAG, "showLeaderBoards");
        LeaderboardsClient client = getLeaderboardsClient();
        // With no signed-in account the client is null, so the call is skipped without an error.
        if (client == null) {
            return;
        }
        client.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                mActivity.startActivityForResult(intent, RC_LEADERBOARD);
            }
        });
    }

    public void submitLeaderboards(String leaderboardsId, int score) {
        Log.d(TAG, "submitLeaderboards");
        // The sign-in check ensures that getLeaderboardsClient returns a non-null client before it
        // is used.
        if (!isSignedIn()) {
            return;
        }
        getLeaderboardsClient().submitScore(leaderboardsId, score);
    }

    public void showAchievements() {
        Log.d(TAG, "showAchievements");
        AchievementsClient client = getAchievementsClient();
        if (client == null) {
            return;
        }
        client.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                mActivity.startActivityForResult(intent, RC_ACHIEVEMENT);
            }
        });
    }

    public void unLockAchievement(String achievementsId) {
        Log.d(TAG, "unLockAchievement");
        AchievementsClient client = getAchievementsClient();
        if (client == null) {
            return;
        }
        // Unlock, increment and setSteps are sent without listeners, so failures are not reported
        // to the caller.
        client.unlock(achievementsId);
    }

    public void incrementAchievement(String achievementsId, int step) {
        Log.d(TAG, "incrementAchievement");
        AchievementsClient client = getAchievementsClient();
        if (client == null) {
            return;
        }
        // step is added to the current progress, whereas setStepsAchievement sets the progress to
        // an absolute value.
        client.increment(achievementsId, step);
    }

    public void setStepsAchievement(String achievementsId, int step) {
        Log.d(TAG, "setSteps");
        AchievementsClient client = getAchievementsClient();
        if (client == null) {
            return;
        }
        client.setSteps(achievementsId, step);
    }

    private GooglePlayGameService() {
    }

    private void signInSilently() {
        Log.d(TAG, "signInSilently");
        // The attempt runs asynchronously; its outcome is handled in the completion listener and
        // is not returned to the caller.
        getSignInClient().silentSignIn().addOnCompleteListener(
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently success");
                            // ログイン成功
                        } else if (!mSignInFailed) {
                            signInInteractive();
                        }
                    }
                });
    }

    private void signInInteractive() {
        Log.d(TAG, "signInInteractive");
        GoogleSignInClient client = getSignInClient();
        // The result reaches onActivityResult with RC_SIGN_IN only if the host activity forwards
        // it, as ActivityProxy does.
        mActivity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
    }

    private GoogleSignInClient getSignInClient() {
        return GoogleSignIn.getClient(
                mActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    private LeaderboardsClient getLeaderboardsClient() {
        if (getGoogleSignInAccount() == null) {
            return null;
        }
        return Games.getLeaderboardsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity));
    }

    private AchievementsClient getAchievementsClient() {
        if (getGoogleSignInAccount() == null) {
            return null;
        }
        return Games.getAchievementsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity));
    }

    private GoogleSignInAccount getGoogleSignInAccount() {
        return GoogleSignIn.getLastSignedInAccount(mActivity);
    }

    private Activity mActivity;
    /**
     * Set when the sign-in screen reports failure and cleared only by signIn; the silent sign-in
     * callback reads it.
     */
    private boolean mSignInFailed;

    private static class Holder {
        public static final GooglePlayGameService instance = new GooglePlayGameService();
    }
}
