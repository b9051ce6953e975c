package com.elvotix.bato.util

import androidx.core.text.HtmlCompat

object AppUtils {
    /**
     * Turns server HTML into styled text for a TextView. Null gives empty text.
     */
    fun parseHtml(html: String?): CharSequence {
        return HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
