// Stand-in for Google Play Games' Games entry point: the leaderboards client of a signed-in account.
package com.google.android.gms.games

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

object Games {
    @JvmStatic
    fun getLeaderboardsClient(activity: Activity, account: GoogleSignInAccount): LeaderboardsClient =
        LeaderboardsClient(activity.applicationContext, account)
}
