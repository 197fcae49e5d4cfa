// Stand-in for Play Games, which no registry reached here serves: not the real library.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/**
 * Keeps each achievement's steps and whether it is unlocked in memory; its screen carries them as
 * the extras "steps" (a Bundle, id to steps) and "unlocked" (a list of ids).
 */
public class AchievementsClient {
    private static final Bundle steps = new Bundle();
    private static final ArrayList<String> unlocked = new ArrayList<>();

    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        intent.putExtra("steps", new Bundle(steps));
        intent.putStringArrayListExtra("unlocked", new ArrayList<>(unlocked));
        return Tasks.forResult(intent);
    }

    public void unlock(String id) {
        if (!unlocked.contains(id)) {
            unlocked.add(id);
        }
    }

    public void increment(String id, int numSteps) {
        steps.putInt(id, steps.getInt(id) + numSteps);
    }

    public void setSteps(String id, int numSteps) {
        steps.putInt(id, numSteps);
    }
}
