// Stand-in for Google sign-in's GoogleSignIn. Sign-in screen protocol: signInIntent has action ACTION_SIGN_IN;
// a successful result Intent carries the account name as a String in EXTRA_ACCOUNT_NAME, a failed one may carry
// a message in EXTRA_STATUS_MESSAGE. The last successful account is kept in the SharedPreferences
// "com.google.android.gms.signin" of the app that last asked for a client.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN"
    const val EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.ACCOUNT_NAME"
    const val EXTRA_STATUS_MESSAGE = "com.google.android.gms.auth.STATUS_MESSAGE"
    private const val PREFS = "com.google.android.gms.signin"
    private const val KEY_ACCOUNT = "account"

    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient {
        appContext = activity.applicationContext
        return GoogleSignInClient(activity.applicationContext)
    }

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null)?.let { GoogleSignInAccount(it) }

    internal fun remember(account: GoogleSignInAccount) {
        appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.putString(KEY_ACCOUNT, account.email)?.apply()
    }
}
