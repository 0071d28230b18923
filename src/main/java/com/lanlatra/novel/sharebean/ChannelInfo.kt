/*
 * Reads the app's CHANNEL meta-data and version name once, on the first getInstance call, and
 * hands every later call the same ChannelInfo.
 */
package com.lanlatra.novel.sharebean

import android.content.pm.PackageManager
import base.app.core.AppContext

/**
 * The app's channel (the manifest's CHANNEL meta-data) and version.
 */
class ChannelInfo private constructor(val channel: String, val version: String) {
    companion object {
        /**
         * Needs AppContext set up, as App.onCreate does, before the first call.
         */
        private val shared by lazy {
            val context = AppContext.get()
            val packageManager = context.packageManager
            ChannelInfo(
                packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    .metaData.getString("CHANNEL")!!,
                packageManager.getPackageInfo(context.packageName, 0).versionName!!
            )
        }

        fun getInstance(): ChannelInfo = shared
    }
}
