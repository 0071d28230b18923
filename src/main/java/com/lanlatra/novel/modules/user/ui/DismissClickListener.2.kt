package com.lanlatra.novel.modules.user.ui

import android.view.View
import com.app.basic.dialog.ConfirmDialog

/**
 * Only dismisses the dialog and takes no other action, which suits a cancel button.
 */
class DismissClickListener (private val dialog: ConfirmDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
