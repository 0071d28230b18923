/*
 * Changes a password through the change-password screen against the local account server and
 * checks that only the new password then logs in. It also checks which error types
 * checkChangePasswordInput reports.
 */
package com.lanlatra.novel.modules.user

import android.widget.CheckBox
import com.lanlatra.novel.modules.user.util.checkChangePasswordInput
import com.lanlatra.novel.modules_user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest : WithAccountServer() {
    init {
        // Runs after WithAccountServer has started server, so every test here sees this account.
        server.addAccount("reader", "old111", "13800000000")
    }

    @Test
    fun newPasswordReplacesOld() {
        val activity = launchApp().get()
        activity.tap(R.id.tv_forge_pwd)
        activity.type(R.id.et_user_name, "reader")
        activity.type(R.id.et_password, "new222")
        activity.type(R.id.et_phone, "13800000000")
        activity.tap(R.id.tv_get_code)
        // The code is whatever the server recorded as sent to this phone for the changePassword
        // purpose.
        activity.type(R.id.et_code, server.awaitCode("13800000000", "changePassword"))
        activity.tap(R.id.tv_change)
        assertEquals(activity.getString(R.string.change_success_hint), ShadowToast.getTextOfLatestToast())
        assertNotNull(activity.screen().findViewById(R.id.tv_login))

        (activity.shown(R.id.cb_agree) as CheckBox).isChecked = true
        // With consent ticked just above, logIn sends the request at once. The old password is
        // refused with the server's message.
        activity.logIn("reader", "old111")
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        activity.logIn("reader", "new222")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun checkChangePasswordInputTypes() {
        val types = mutableListOf<Int>()
        val record = { type: Int, _: String -> types += type }
        assertFalse(checkChangePasswordInput("", "p", "13800000000", "1", record))
        assertFalse(checkChangePasswordInput("u", "", "13800000000", "1", record))
        assertFalse(checkChangePasswordInput("u", "p", "", "1", record))
        assertFalse(checkChangePasswordInput("u", "p", "1380000", "1", record))
        assertFalse(checkChangePasswordInput("u", "p", "13800000000", "", record))
        assertTrue(checkChangePasswordInput("u", "p", "13800000000", "1", record))
        // There are two 3s, one for the empty phone and one for the short phone. Each call stops
        // at its first failure, and the passing call adds nothing.
        assertEquals(listOf(1, 2, 3, 3, 4), types)
    }
}
