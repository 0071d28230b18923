/*
 * Stand-in for ARouter (com.alibaba:arouter-api), whose routing can't work here: it routes a path
 * to the activity whose intent filter in the app's manifest has the data route://app<path>.
 */
package com.alibaba.android.arouter.launcher

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class ARouter private constructor() {
    fun build(path: String) = Postcard(path)

    companion object {
        private val instance = ARouter()

        fun getInstance() = instance
    }
}

class Postcard(private val path: String) {
    private val extras = Bundle()

    fun withString(key: String, value: String?): Postcard {
        extras.putString(key, value)
        return this
    }

    fun navigation(context: Context) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("route://app$path")).setPackage(context.packageName).putExtras(extras)
        )
    }
}
