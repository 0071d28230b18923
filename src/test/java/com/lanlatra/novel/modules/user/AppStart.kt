package com.lanlatra.novel.modules.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The app's start (not a test): runs the app under Robolectric, its host here, from the launcher
 * intent, with the stand-in account server holding the account demo / 123456 / 13800000000. It
 * reads steps a line each from the file (or pipe) named by -Dinput: "tap ID", "type ID TEXT",
 * "link ID N" (the Nth link in a text), "wait SECONDS", anything else to look again; and prints
 * what the user sees after each.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = startAccountServer().apply { addAccount("demo", "123456", "13800000000") }
        val activity = launchApp().get()
        activity.print()
        for (line in System.getProperty("input")?.let { File(it).bufferedReader().lineSequence() }.orEmpty()) {
            println("> $line")
            val step = line.trim().split(" ", limit = 3)
            runCatching {
                val id = activity.resources.getIdentifier(step.getOrElse(1) { "" }, "id", activity.packageName)
                when (step[0]) {
                    "tap" -> activity.tap(id)
                    "type" -> activity.type(id, step.getOrElse(2) { "" })
                    "link" -> activity.tapLink(id, step[2].toInt())
                    "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step[1].toLong()))
                    else -> settle()
                }
                activity.print()
            }.onFailure { println("  ! $it") }
        }
        server.stop()
    }

    private fun Activity.print() {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { print(it.window!!.decorView) }
            ?: print(screen())
        ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
        ShadowToast.reset()
        shadowOf(this).nextStartedActivity?.let { println("  opens ${it.data}: ${it.extras}") }
        if (isFinishing) println("  (finished)")
    }

    private fun print(view: View) {
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        when {
            !view.isShown -> {}
            view is ViewGroup -> for (i in 0 until view.childCount) print(view.getChildAt(i))
            view is CheckBox -> println("  [${if (view.isChecked) "x" else " "}] $name")
            view is EditText -> println("  $name: [${view.text}] ${view.hint}")
            view is TextView -> println("  $name: ${view.text}${if (view.isEnabled) "" else " (disabled)"}")
            else -> println("  $name")
        }
    }
}
