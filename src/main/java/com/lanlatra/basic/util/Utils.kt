/*
 * Small view and context helpers: they show and hide the soft keyboard through the
 * InputMethodManager of the view's context, show short toasts, and check night mode.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

private fun inputMethodManager(view: View) =
    view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

fun hideSoftInput(view: View) {
    inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
}

fun showSoftInput(view: View) {
    view.requestFocus()
    inputMethodManager(view).showSoftInput(view, 0)
}

fun showToast(context: Context?, resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}

fun showToast(context: Context?, text: CharSequence) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/**
 * Masks uiMode down to its night bits, so UI_MODE_NIGHT_YES still counts as night when it is
 * combined with any UI type bits.
 */
fun isNightMode(context: Context): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
