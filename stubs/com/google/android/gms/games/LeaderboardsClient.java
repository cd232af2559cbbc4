// Stand-in for Google Play Games' LeaderboardsClient: keeps each leaderboard's best submitted score in
// the app's preferences ("leaderboards"); the show-all intent carries them as extras (id -> score).
// Without a network the intent is not had and the task fails with NETWORK_ERROR.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "games.action.SHOW_ALL_LEADERBOARDS";

    private final SharedPreferences scores;
    private final ConnectivityManager network;

    LeaderboardsClient(Context context) {
        scores = context.getSharedPreferences("leaderboards", Context.MODE_PRIVATE);
        network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        if (network.getActiveNetworkInfo() == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
        Intent intent = new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
        for (Map.Entry<String, ?> e : scores.getAll().entrySet())
            intent.putExtra(e.getKey(), (Long) e.getValue());
        return Tasks.forResult(intent);
    }

    public void submitScore(String leaderboardId, long score) {
        // Only a higher score is kept here, unlike Play Games, whose leaderboards can be set so
        // that lower scores win.
        if (score > scores.getLong(leaderboardId, Long.MIN_VALUE))
            scores.edit().putLong(leaderboardId, score).apply();
    }
}
