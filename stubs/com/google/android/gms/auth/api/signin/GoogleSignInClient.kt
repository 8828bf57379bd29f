// Stand-in for Google sign-in's GoogleSignInClient: the sign-in screen's Intent and a silent sign-in.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task

class GoogleSignInClient internal constructor(private val context: Context) {
    /** Action GoogleSignIn.ACTION_SIGN_IN; its result Intent carries the account in GoogleSignIn.EXTRA_ACCOUNT_NAME. */
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    /** Succeeds with the last signed-in account; fails when there is none. */
    fun silentSignIn(): Task<GoogleSignInAccount> {
        val account = GoogleSignIn.getLastSignedInAccount(context)
        return if (account != null) Task(account, null) else Task(null, IllegalStateException("Sign-in required"))
    }
}
