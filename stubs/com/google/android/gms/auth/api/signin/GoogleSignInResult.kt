// Stand-in for Google sign-in's GoogleSignInResult: a success carries the account, a failure only its status.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Status

class GoogleSignInResult(val signInAccount: GoogleSignInAccount?, val status: Status) {
    val isSuccess: Boolean
        get() = signInAccount != null
}
