// Stand-in for Google Play Games' leaderboards client: each account's best score per leaderboard is kept in the
// app's SharedPreferences "com.google.android.gms.games.leaderboards"; the leaderboard screen's Intent (action
// ACTION_SHOW_LEADERBOARD) names the leaderboard in EXTRA_LEADERBOARD_ID and carries the kept score, a Long, in
// EXTRA_SCORE (left out while none was submitted).
package com.google.android.gms.games

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task

class LeaderboardsClient internal constructor(context: Context, private val account: GoogleSignInAccount) {
    private val prefs = context.getSharedPreferences("com.google.android.gms.games.leaderboards", Context.MODE_PRIVATE)

    /** Submits a score; as on a leaderboard, the higher of it and the kept one is kept. */
    fun submitScore(leaderboardId: String, score: Long) {
        val key = key(leaderboardId)
        if (!prefs.contains(key) || score > prefs.getLong(key, 0L)) prefs.edit().putLong(key, score).apply()
    }

    fun getLeaderboardIntent(leaderboardId: String): Task<Intent> {
        val intent = Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
        val key = key(leaderboardId)
        if (prefs.contains(key)) intent.putExtra(EXTRA_SCORE, prefs.getLong(key, 0L))
        return Task(intent, null)
    }

    private fun key(leaderboardId: String) = account.email + "/" + leaderboardId

    companion object {
        const val ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES"
        const val EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID"
        const val EXTRA_SCORE = "com.google.android.gms.games.SCORE"
    }
}
