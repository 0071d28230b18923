/*
 * Writes debug messages straight to Android's Log with the given tag.
 */
package com.toolkit.core.log

import android.util.Log

object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
