/*
 * Click listener that dismisses the wrapped dialog; LoginFragment uses it as the agreement
 * dialog's cancel action.
 */
package com.lanlatra.novel.modules.user.ui

import android.view.View

import com.lanlatra.basic.dialog.CommonDialog

internal class DismissClickListener(private val dialog: CommonDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
