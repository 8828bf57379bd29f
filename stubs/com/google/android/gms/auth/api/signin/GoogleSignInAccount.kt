// Stand-in for Google sign-in's GoogleSignInAccount: the signed-in account, known by its name.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val email: String)
