package com.lanlatra.basic.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** The screens' action button. */
class CommonSimpleTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)

/** A text that can be tapped. */
class PressableTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
