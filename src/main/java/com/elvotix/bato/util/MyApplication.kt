package com.elvotix.bato.util

import android.app.Application

class MyApplication : Application() {
    companion object {
        // Values saved by AppPrefs.setLocale and compared by AppPrefs.isLocaleEnglish
        const val LOCALE_ENGLISH = "en"
        const val LOCALE_ARABIC = "ar"
    }
}
