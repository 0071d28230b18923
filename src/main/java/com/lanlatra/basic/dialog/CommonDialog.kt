/*
 * A dialog that inflates dialog_common once, when built, and fills its four text views by id: the
 * text setters write the title, content and button labels, and the listener setters attach clicks
 * to the confirm and cancel views.
 */
package com.lanlatra.basic.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.lanlatra.novel.modules_user.R

/**
 * A dialog with a title, a content, a confirm and a cancel button.
 */
class CommonDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    init {
        // This runs before any setter, so every lookup in text finds the inflated views.
        setContentView(R.layout.dialog_common)
    }

    private fun text(id: Int) = findViewById<TextView>(id)

    override fun setTitle(title: CharSequence?) {
        text(R.id.tv_title).text = title
    }

    fun setContent(content: CharSequence) {
        text(R.id.tv_content).text = content
    }

    fun setConfirmText(confirmText: CharSequence) {
        text(R.id.tv_confirm).text = confirmText
    }

    fun setCancelText(cancelText: CharSequence) {
        text(R.id.tv_cancel).text = cancelText
    }

    fun setOnConfirmListener(listener: View.OnClickListener) {
        text(R.id.tv_confirm).setOnClickListener(listener)
    }

    fun setOnCancelListener(listener: View.OnClickListener) {
        text(R.id.tv_cancel).setOnClickListener(listener)
    }
}
