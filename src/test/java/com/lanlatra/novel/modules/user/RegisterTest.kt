/*
 * Registers a new account through the register screen. It checks the get-code button's 60-second
 * countdown and that the new account then logs in. It also checks that a wrong code is refused and
 * which phone numbers checkPhone rejects.
 */
package com.lanlatra.novel.modules.user

import android.app.Activity
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import com.lanlatra.novel.modules.user.util.checkPhone
import com.lanlatra.novel.modules_user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegisterTest : WithAccountServer() {
    /** Opens the register screen, fills it in and has a code sent; returns the code. */
    private fun fillInAndSendCode(activity: Activity): String {
        // This tap is on the login screen's register link, which switches to the register screen.
        activity.tap(R.id.tv_register)
        activity.type(R.id.et_account, "newreader")
        activity.type(R.id.et_password, "pw1234")
        activity.type(R.id.et_phone, "13900000001")
        activity.tap(R.id.tv_get_code)
        // Waits until the server records a code sent to this phone for the register purpose.
        return server.awaitCode("13900000001", "register")
    }

    @Test
    fun codeCountdownRegisterThenLogIn() {
        val activity = launchApp().get()
        activity.type(R.id.et_code, fillInAndSendCode(activity))
        val getCode = activity.shown(R.id.tv_get_code) as TextView
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One second after sending, 59 seconds remain and the button is disabled.
        assertEquals("发送验证码(59)秒", getCode.text.toString())
        assertFalse(getCode.isEnabled)
        // Sixty more seconds run the countdown out, which restores the plain label and enables the
        // button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("发送验证码", getCode.text.toString())
        assertTrue(getCode.isEnabled)

        activity.tap(R.id.tv_register)
        // Consent is not ticked, so the register tap asks in a dialog and its confirm sends the
        // request.
        activity.tap(R.id.tv_confirm)
        assertEquals(activity.getString(R.string.registration_success), ShadowToast.getTextOfLatestToast())
        assertNotNull(activity.screen().findViewById(R.id.tv_login))

        activity.logIn("newreader", "pw1234")
        activity.tap(R.id.tv_confirm)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wrongCodeIsRefused() {
        val activity = launchApp().get()
        val code = fillInAndSendCode(activity)
        // Picks a code that always differs from the one sent.
        activity.type(R.id.et_code, if (code == "000000") "111111" else "000000")
        (activity.shown(R.id.cb_agree) as CheckBox).isChecked = true
        activity.tap(R.id.tv_register)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // The register screen stays shown after the refusal.
        assertNotNull(activity.screen().findViewById(R.id.tv_to_login))
    }

    @Test
    fun checkPhoneWantsElevenDigitsFromOne() {
        val types = mutableListOf<Int>()
        for (phone in listOf("", "1390000000", "23900000001", "1390000000a")) {
            assertFalse(checkPhone(phone) { type, _ -> types += type })
        }
        assertTrue(checkPhone("13900000001") { type, _ -> types += type })
        // The empty number gives type 0. The short number, the one not starting with 1, and the
        // one with a letter each give type 1.
        assertEquals(listOf(0, 1, 1, 1), types)
    }
}
