// Stand-in for Play Games, which no registry reached here serves: not the real library.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Keeps each leaderboard's best score in memory; its screen carries them as extras, id to score. */
public class LeaderboardsClient {
    private static final Map<String, Long> bestScores = new HashMap<>();

    public Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        bestScores.forEach(intent::putExtra);
        return Tasks.forResult(intent);
    }

    public void submitScore(String leaderboardId, long score) {
        bestScores.merge(leaderboardId, score, Math::max);
    }
}
