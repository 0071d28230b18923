/*
 * Shows the login, register and change-password fragments inside one container. All three are
 * added in onCreate, and every switch commits a transaction that shows the chosen fragment and
 * hides the others.
 */
package com.lanlatra.novel.modules.user.ui

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import com.lanlatra.novel.modules_user.R

/**
 * Holds the three account screens in one container and shows one at a time, login first.
 */
class LoginActivity : Activity() {
    private val login = LoginFragment()
    private val register = RegisterFragment()
    private val forgetPassword = ChangePasswordFragment()
    private val screens = listOf<Fragment>(login, register, forgetPassword)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The fragments are added in one transaction committed before showLogin's, so each one is
        // attached when show hides or shows it.
        fragmentManager.beginTransaction().apply {
            for (screen in screens) add(R.id.container, screen)
        }.commit()
        showLogin()
    }

    fun showLogin() = show(login)

    fun showRegister() = show(register)

    fun showForgetPassword() = show(forgetPassword)

    private fun show(screen: Fragment) {
        fragmentManager.beginTransaction().apply {
            for (other in screens) if (other === screen) show(other) else hide(other)
        }.commit()
    }
}
