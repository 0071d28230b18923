package com.lanlatra.basic.web

import android.net.Uri
import base.app.core.AppContext
import com.lanlatra.novel.modules_user.R
import com.lanlatra.novel.sharebean.ChannelInfo

/** The web pages' paths, relative to the web_server setting. */
object WebUrls {
    const val USER_AGREEMENT = "/agreement/user.html"
    const val PRIVACY_POLICY = "/agreement/privacy.html"
}

object WebUrlHelper {
    /** Adds the channel and the app version as query parameters. */
    fun appendChannelInfo(url: String, channelInfo: ChannelInfo): String =
        Uri.parse(url).buildUpon()
            .appendQueryParameter("channel", channelInfo.channel)
            .appendQueryParameter("version", channelInfo.version)
            .build().toString()

    /** Makes the url absolute against the web_server setting. */
    fun buildUrl(url: String): String = AppContext.get().getString(R.string.web_server) + url
}
