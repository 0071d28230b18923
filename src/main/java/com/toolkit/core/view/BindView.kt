package com.toolkit.core.view

import android.app.Fragment
import android.view.View

/**
 * Looks the view up in the fragment's view on first use and keeps it.
 */
fun <V : View> Fragment.bindView(id: Int): Lazy<V> = lazy { view.findViewById<V>(id) }
