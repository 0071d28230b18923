package com.lanlatra.novel.modules.user

import android.app.Activity
import android.app.ProgressDialog
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import base.app.core.AppContext
import com.lanlatra.novel.modules_user.R
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.AccountServer

// Drives the app as a user does, for the tests and the start.

fun startAccountServer() =
    AccountServer(Uri.parse(AppContext.get().getString(R.string.account_server)).port).apply { start() }

/** Launches the app from its manifest's launcher intent. */
@Suppress("UNCHECKED_CAST")
fun launchApp(): ActivityController<Activity> {
    val context = AppContext.get()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
}

/** The root of the screen shown in the container. */
fun Activity.screen(): View =
    findViewById<ViewGroup>(R.id.container).let { container ->
        (0 until container.childCount).map(container::getChildAt).single { it.visibility == View.VISIBLE }
    }

/** A view of the showing dialog, else of the shown screen. */
fun Activity.shown(id: Int): View =
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(id) ?: screen().findViewById(id)

fun Activity.tap(id: Int) {
    shown(id).performClick()
    settle()
}

fun Activity.type(id: Int, text: String) = (shown(id) as EditText).setText(text)

/** Taps the nth link in a text. */
fun Activity.tapLink(id: Int, n: Int) = (shown(id) as TextView).let {
    (it.text as Spanned).getSpans(0, it.length(), ClickableSpan::class.java)[n].onClick(it)
}

/** Logs in on the login screen, consent given or not. */
fun Activity.logIn(username: String, password: String) {
    type(R.id.et_user_name, username)
    type(R.id.et_password, password)
    tap(R.id.tv_login)
}

/** Runs the main looper until no loading dialog shows, so a request has been answered. */
fun settle() {
    val deadline = System.currentTimeMillis() + 10000
    do {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    } while ((ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing == true && System.currentTimeMillis() < deadline)
}

/** Runs the stand-in account server for each test. */
abstract class WithAccountServer {
    protected val server = startAccountServer()

    @After
    fun stopServer() = server.stop()
}

/** Waits for the stand-in to send a code and returns it. */
fun AccountServer.awaitCode(phone: String, purpose: String): String {
    repeat(500) {
        sentCode(phone, purpose)?.let { return it }
        settle()
    }
    error("No code sent to $phone")
}
