// Stand-in for Google sign-in's GoogleSignInOptions: g is the options of a Play Games sign-in.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor() {
    companion object {
        @JvmField
        val g = GoogleSignInOptions()
    }
}
