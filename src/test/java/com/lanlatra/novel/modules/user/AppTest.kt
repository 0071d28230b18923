/*
 * Runs the launched app under Robolectric. It checks that the launcher opens LoginActivity on the
 * login screen, that the screen links switch screens, and that the user-agreement link opens the
 * in-app browser on the full agreement url.
 */
package com.lanlatra.novel.modules.user

import android.view.ViewGroup
import android.webkit.WebView
import com.lanlatra.basic.web.WebBrowserActivity
import com.lanlatra.novel.modules.user.ui.LoginActivity
import com.lanlatra.novel.modules_user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun launcherShowsLoginAndLinksSwitchScreens() {
        val app = launchApp()
        val activity = app.get()
        assertTrue(activity is LoginActivity)
        assertNotNull(activity.screen().findViewById(R.id.tv_login))
        // Each tap settles the main looper, so the register screen is showing by the next line.
        activity.tap(R.id.tv_register)
        assertNotNull(activity.screen().findViewById(R.id.tv_to_login))
        activity.tap(R.id.tv_to_login)
        // tv_forge_pwd is on the login screen, which tv_to_login has just brought back.
        activity.tap(R.id.tv_forge_pwd)
        assertNotNull(activity.screen().findViewById(R.id.tv_change))
        // Leaving the app after the change-password screen doesn't throw.
        app.pause().stop().destroy()
    }

    @Test
    fun userAgreementLinkOpensBrowserPage() {
        val activity = launchApp().get()
        activity.tapLink(R.id.tv_agree, 0)

        val intent = shadowOf(activity).nextStartedActivity
        val page = activity.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(WebBrowserActivity::class.java.name, page)
        val url = intent.getStringExtra("url")
        assertEquals("http://127.0.0.1:8089/agreement/user.html?channel=official&version=1.0", url)
        val browser = Robolectric.buildActivity(WebBrowserActivity::class.java, intent).setup().get()
        val webView = browser.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }
}
