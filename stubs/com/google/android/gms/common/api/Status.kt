// Stand-in for Google Play services' Status: the outcome of a call, with the message given for a failure.
package com.google.android.gms.common.api

class Status(val statusMessage: String?)
