/*
 * Sends the account screens' requests to the account server and answers a UserView. Each public
 * method names an endpoint and its form fields and hands them to post. post sends a form POST on a
 * new thread, parses the JSON reply, and then returns to the main thread through one Handler.
 * There it closes the loading dialog and either runs the success block or toasts the failure. A
 * successful login also saves the user name and token in the "user" preferences.
 */
package com.lanlatra.novel.modules.user.mvp

import android.content.Context
import android.os.Handler
import android.os.Looper
import base.app.core.AppContext
import com.lanlatra.basic.util.showToast
import com.lanlatra.novel.modules_user.R
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

interface UserPresenter {
    fun login(username: String, password: String, code: String, type: String, phone: String)

    fun sendVerifyCode(phone: String, type: String)

    fun register(account: String, password: String, code: String, type: String, phone: String)

    fun changePassword(username: String, password: String, phone: String, code: String)
}

/**
 * Posts each request to the account server (the account_server setting) off the main thread and
 * answers the view on the main thread. The server answers JSON: code 0 with data, or a message.
 */
class UserPresenterImpl(private val view: UserView) : UserPresenter {
    /**
     * Bound to the main looper, so that post's view callbacks and toasts run on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun login(username: String, password: String, code: String, type: String, phone: String) {
        post("login", "username" to username, "password" to password, "code" to code, "type" to type, "phone" to phone) {
            // Keeps the signed-in user.
            AppContext.get().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("username", it.getString("username"))
                .putString("token", it.getString("token"))
                .apply()
            view.onLoginSuccess()
        }
    }

    override fun sendVerifyCode(phone: String, type: String) {
        // A success does nothing beyond closing the loading dialog, but a refusal is still
        // toasted.
        post("code", "phone" to phone, "type" to type) {}
    }

    override fun register(account: String, password: String, code: String, type: String, phone: String) {
        post("register", "account" to account, "password" to password, "code" to code, "type" to type, "phone" to phone) {
            view.onRegisterSuccess()
        }
    }

    override fun changePassword(username: String, password: String, phone: String, code: String) {
        post(
            "password", "username" to username, "password" to password, "phone" to phone, "code" to code,
            onFailure = { view.onChangePassword(false) }
        ) {
            view.onChangePassword(true)
        }
    }

    /**
     * The loading dialog closes on any answer; a refusal or a network error is toasted.
     */
    private fun post(
        path: String,
        vararg fields: Pair<String, String>,
        onFailure: () -> Unit = {},
        onSuccess: (JSONObject) -> Unit
    ) {
        val context = AppContext.get()
        val url = URL(context.getString(R.string.account_server) + path)
        // Keys go in as given and only values are URL-encoded, so a value of "138 00" becomes
        // phone=138+00. Fields join as a=1&b=2.
        val form = fields.joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
        thread {
            val response = try {
                val connection = url.openConnection() as HttpURLConnection
                connection.doOutput = true
                connection.outputStream.use { it.write(form.toByteArray()) }
                // Any exception here leaves response null. That covers failing to connect, an
                // error status on reading, and a reply that is not JSON.
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } catch (e: Exception) {
                null
            }
            mainHandler.post {
                view.dismissLoading()
                // Only a reply whose code is 0 succeeds, and a missing code reads as -1. A success
                // without a data object passes an empty JSONObject.
                if (response?.optInt("code", -1) == 0) {
                    onSuccess(response.optJSONObject("data") ?: JSONObject())
                } else {
                    // A null response shows the fixed network message. A refusal shows the
                    // server's msg, which reads as an empty string when absent.
                    showToast(context, response?.optString("msg") ?: "网络错误，请稍后重试")
                    onFailure()
                }
            }
        }
    }
}
