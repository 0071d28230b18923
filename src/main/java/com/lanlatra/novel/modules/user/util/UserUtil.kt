package com.lanlatra.novel.modules.user.util

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView
import base.app.core.AppContext
import com.lanlatra.novel.modules_user.R

const val ACTION_USER_CHANGED = "com.lanlatra.novel.action.USER_CHANGED"

private val mobileNumber = Regex("1\\d{10}")

private fun fail(callback: (Int, String) -> Unit, type: Int, message: String): Boolean {
    callback(type, message)
    return false
}

/**
 * Neither may be empty: type 1 is the user name, 2 the password.
 */
fun checkLoginInput(username: String, password: String, callback: (Int, String) -> Unit): Boolean = when {
    username.isEmpty() -> fail(callback, 1, "请输入用户名")
    password.isEmpty() -> fail(callback, 2, "请输入密码")
    else -> true
}

/**
 * A mainland mobile number: 11 digits starting with 1. Type 0 is an empty number, 1 a malformed one.
 */
fun checkPhone(phone: String, callback: (Int, String) -> Unit): Boolean = when {
    phone.isEmpty() -> fail(callback, 0, "请输入手机号")
    !mobileNumber.matches(phone) -> fail(callback, 1, "手机号格式不正确")
    else -> true
}

/**
 * The rules of checkLoginInput and checkPhone, and a code: type 1 user name, 2 password, 3 phone,
 * 4 code.
 */
fun checkChangePasswordInput(
    username: String,
    password: String,
    phone: String,
    code: String,
    callback: (Int, String) -> Unit
): Boolean = checkLoginInput(username, password, callback) &&
    checkPhone(phone) { _, message -> callback(3, message) } &&
    (code.isNotEmpty() || fail(callback, 4, "请输入验证码"))

/**
 * Each tap on the image shows or hides the password, and the image tells which.
 */
fun bindPasswordVisibility(toggle: ImageView, input: EditText) {
    toggle.setOnClickListener {
        val show = input.transformationMethod is PasswordTransformationMethod
        input.transformationMethod =
            if (show) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        toggle.setImageResource(if (show) R.drawable.ic_password_shown else R.drawable.ic_password_hidden)
        input.setSelection(input.length())
    }
}

/**
 * Tells the rest of the app, by a broadcast, that the signed-in user changed.
 */
fun notifyUserChanged(user: String?, token: String?) {
    val context = AppContext.get()
    context.sendBroadcast(
        Intent(ACTION_USER_CHANGED).setPackage(context.packageName).putExtra("user", user).putExtra("token", token)
    )
}
