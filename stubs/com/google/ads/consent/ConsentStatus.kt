// Stand-in for the Google consent SDK's ConsentStatus: the user's answer to the personalised-ads question.
package com.google.ads.consent

enum class ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
