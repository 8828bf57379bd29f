// Stand-in for Google sign-in's GoogleSignInOptions: DEFAULT_GAMES_SIGN_IN is the options of a Play Games sign-in.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions()
    }
}
