// Stand-in for Google Play Games' LeaderboardsClient: keeps each leaderboard's best submitted score in
// the app's preferences ("leaderboards"); the show-all intent carries them as extras (id -> score).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "games.action.SHOW_ALL_LEADERBOARDS";

    private final SharedPreferences scores;

    LeaderboardsClient(Context context) {
        scores = context.getSharedPreferences("leaderboards", Context.MODE_PRIVATE);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
        for (Map.Entry<String, ?> e : scores.getAll().entrySet())
            intent.putExtra(e.getKey(), (Long) e.getValue());
        return Tasks.forResult(intent);
    }

    public void submitScore(String leaderboardId, long score) {
        if (score > scores.getLong(leaderboardId, Long.MIN_VALUE))
            scores.edit().putLong(leaderboardId, score).apply();
    }
}
