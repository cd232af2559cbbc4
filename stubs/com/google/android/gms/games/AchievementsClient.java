// Stand-in for Google Play Games' AchievementsClient: keeps the unlocked achievement ids in the app's
// preferences ("achievements"); the show intent lists them in its "unlocked" extra.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "games.action.SHOW_ACHIEVEMENTS";

    private final SharedPreferences unlocked;

    AchievementsClient(Context context) {
        unlocked = context.getSharedPreferences("achievements", Context.MODE_PRIVATE);
    }

    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        intent.putStringArrayListExtra("unlocked", new ArrayList<>(unlocked.getAll().keySet()));
        return Tasks.forResult(intent);
    }

    public void unlock(String achievementId) {
        unlocked.edit().putBoolean(achievementId, true).apply();
    }
}
