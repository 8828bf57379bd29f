// Stand-in for Google sign-in's GoogleSignInApi: reads the result Intent of the sign-in screen. The account
// name comes in GoogleSignIn.EXTRA_ACCOUNT_NAME; a failure's message in GoogleSignIn.EXTRA_STATUS_MESSAGE.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.common.api.Status

class GoogleSignInApi {
    /** A success (and the account remembered as the last signed in) when data names an account, else a failure. */
    fun getSignInResultFromIntent(data: Intent?): GoogleSignInResult {
        val name = data?.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME)
        if (name == null) return GoogleSignInResult(null, Status(data?.getStringExtra(GoogleSignIn.EXTRA_STATUS_MESSAGE)))
        val account = GoogleSignInAccount(name)
        GoogleSignIn.remember(account)
        return GoogleSignInResult(account, Status(null))
    }
}
