// Stand-in for the OneSignal SDK (com.onesignal:OneSignal), which is not served here. It sends no
// push; it only keeps the last external user id so a run can read it.
package com.onesignal

object OneSignal {
    var externalUserId: String? = null
        private set

    @JvmStatic
    fun setExternalUserId(externalId: String) {
        externalUserId = externalId
    }

    @JvmStatic
    fun removeExternalUserId() {
        externalUserId = null
    }
}
