/*
 * Covers logging in: the password visibility toggle, and consent through a dialog. It also covers
 * the user and token saved after success, cancelled consent, a refused password, a stopped server,
 * and the checkLoginInput error types.
 */
package com.lanlatra.novel.modules.user

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.widget.CheckBox
import android.widget.EditText
import base.app.core.AppContext
import com.lanlatra.novel.modules.user.util.checkLoginInput
import com.lanlatra.novel.modules_user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : WithAccountServer() {
    init {
        server.addAccount("reader", "secret1", "13800000000")
    }

    @Test
    fun consentThenLoginKeepsUserAndFinishes() {
        val activity = launchApp().get()
        val password = activity.shown(R.id.et_password) as EditText
        // The first tap shows the password, and the second hides it again.
        activity.tap(R.id.iv_hidden_showin)
        assertFalse(password.transformationMethod is PasswordTransformationMethod)
        activity.tap(R.id.iv_hidden_showin)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        activity.logIn("reader", "secret1")
        // Consent is not ticked, so the login tap opens a dialog, and its confirm sends the
        // request.
        activity.tap(R.id.tv_confirm)

        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.login_success_hint), ShadowToast.getTextOfLatestToast())
        val user = AppContext.get().getSharedPreferences("user", Context.MODE_PRIVATE)
        assertEquals("reader", user.getString("username", null))
        // The token's value comes from the server, so only its presence is checked.
        assertNotNull(user.getString("token", null))
    }

    @Test
    fun cancelledConsentSendsNothingAndRefusalsAreToasted() {
        val activity = launchApp().get()
        activity.logIn("reader", "wrong")
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog stays up after back, so it has to be answered with a button.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        activity.tap(R.id.tv_cancel)
        assertFalse(dialog.isShowing)
        // Cancelling sends no request, so no toast appears.
        assertNull(ShadowToast.getLatestToast())

        (activity.shown(R.id.cb_agree) as CheckBox).isChecked = true
        activity.tap(R.id.tv_login)

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        // The loading dialog has closed even though the login was refused.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)
        assertNotNull(activity.screen().findViewById(R.id.tv_login))

        server.stop()
        // With the server stopped the connection fails, response is null, and the fixed network
        // message is toasted.
        activity.tap(R.id.tv_login)
        assertEquals("网络错误，请稍后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkLoginInputNeedsBothFields() {
        val types = mutableListOf<Int>()
        assertFalse(checkLoginInput("", "secret1") { type, _ -> types += type })
        assertFalse(checkLoginInput("reader", "") { type, _ -> types += type })
        assertTrue(checkLoginInput("reader", "secret1") { type, _ -> types += type })
        // Each failing call reports only its first empty field, and the valid pair reports
        // nothing.
        assertEquals(listOf(1, 2), types)
    }
}
