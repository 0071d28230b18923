/*
 * Lets the user reset a password from a username, new password, phone and verification code while
 * hosted in a LoginActivity. Tapping the code button validates the phone, starts a 60-second
 * countdown that locks the button, and asks the presenter to send a code. Tapping the change
 * button validates all four fields and calls the presenter's changePassword. Failed validation
 * clears the offending field and reopens the keyboard on it. The presenter answers through
 * onChangePassword, which on success broadcasts the user change and switches the activity back to
 * the login screen, so initView must have set loginActivity first.
 */
package com.lanlatra.novel.modules.user.ui

import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.lanlatra.basic.widget.CommonSimpleTextView
import com.lanlatra.novel.modules_user.R

import com.lanlatra.basic.mvp.CreatePresenter
import com.lanlatra.basic.mvp.LoadingConfig
import com.lanlatra.basic.mvp.bindPresenter
import com.lanlatra.basic.util.hideSoftInput
import com.lanlatra.basic.util.showSoftInput
import com.lanlatra.basic.util.showToast
import com.lanlatra.novel.modules.user.mvp.UserPresenter
import com.lanlatra.novel.modules.user.mvp.UserPresenterImpl
import com.lanlatra.novel.modules.user.mvp.UserView
import com.lanlatra.novel.modules.user.util.checkChangePasswordInput
import com.lanlatra.novel.modules.user.util.checkPhone
import com.lanlatra.novel.modules.user.util.notifyUserChanged
import com.toolkit.core.view.bindView

@CreatePresenter(UserPresenterImpl::class)
class ChangePasswordFragment : BaseLoginRegFragment(R.layout.fragment_change_password), UserView {
    private val userNameInput: EditText by bindView(R.id.et_user_name)

    private val passwordInput: EditText by bindView(R.id.et_password)

    private val phoneInput: EditText by bindView(R.id.et_phone)

    private val codeInput: EditText by bindView(R.id.et_code)

    private val changeButton: CommonSimpleTextView by bindView(R.id.tv_change)

    private val codeButton: TextView by bindView(R.id.tv_get_code)

    private val presenter: UserPresenter by bindPresenter(this)

    /**
     * A tick every second over a 60-second window; onTick divides by 1000, so these two values set
     * both the pace and the seconds shown on the button.
     */
    private val tickIntervalMillis: Long = 1000
    private val codeTimeoutMillis: Long = 60000

    private var phone: String? = null
    private var countDownTimer: CountDownTimer? = null

    /**
     * Set in initView only when the host is a LoginActivity; onChangePassword needs it set, since
     * reading an unset lateinit property throws.
     */
    private lateinit var loginActivity: LoginActivity

    override fun initView() {
        with(activity) {
            if (this is LoginActivity) {
                this@ChangePasswordFragment.loginActivity = this
            }
        }

        changeButton.setOnClickListener {
            submitChange()
        }

        codeButton.setOnClickListener {
            sendCode()
        }
    }

    /**
     * Reads all four fields trimmed and validates them, then shows a loading dialog and calls
     * changePassword; the outcome arrives later in onChangePassword.
     */
    private fun submitChange() {
        val phone = phoneInput.text.toString().trim()
        val password = passwordInput.text.toString().trim()
        val code = codeInput.text.toString().trim()
        val username = userNameInput.text.toString().trim()
        this.phone = phone

        // On a validation failure the callback gets a field type (1 username, 2 password, 3 phone,
        // 4 code); that field is cleared, the keyboard is reopened on it and the message is
        // toasted, and a false result ends the submit.
        if (!checkChangePasswordInput(username, password, phone, code) { type, message ->
                when (type) {
                    1 -> {
                        userNameInput.setText(null)
                        showSoftInput(userNameInput)
                    }

                    2 -> {
                        passwordInput.setText(null)
                        showSoftInput(passwordInput)
                    }

                    3 -> {
                        phoneInput.setText(null)
                        showSoftInput(phoneInput)
                    }

                    4 -> {
                        codeInput.setText(null)
                        showSoftInput(codeInput)
                    }
                }

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }) {
            return
        }

        // The keyboard is closed before the loading dialog covers the form.
        hideSoftInput(phoneInput)

        showLoading(LoadingConfig(ChangingPasswordHint))

        presenter.changePassword(username, password, phone, code)
    }

    /**
     * Presenter callback; on failure nothing is done here, while on success the user change is
     * broadcast with null arguments, the activity switches to the login screen and a success toast
     * follows.
     */
    override fun onChangePassword(success: Boolean) {
        if (!success) {
            return
        }

        notifyUserChanged(null, null)

        loginActivity.showLogin()

        showToast(context, R.string.change_success_hint)
    }

    /**
     * The inputs are cleared while the view still exists, so a recreated view starts empty.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Stops pending ticks so the timer no longer writes to the code button once its view is gone.
        countDownTimer?.cancel()
        codeInput.setText("")
        phoneInput.setText("")
        userNameInput.setText("")
        passwordInput.setText("")
        dismissLoading()
    }

    /**
     * Validates only the phone field, then starts the countdown and asks the presenter for a code,
     * passing the literal "changePassword" as second argument.
     */
    private fun sendCode() {
        val phone = phoneInput.text.toString().trim()

        this.phone = phone
        // Only type 1 clears and refocuses the phone field; any other type just shows the message.
        if (!checkPhone(phone) { type, message ->
                when (type) {
                    1 -> {
                        phoneInput.setText(null)
                        showSoftInput(phoneInput)
                    }

                    else -> {
                        // do nothing
                    }
                }

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }) {
            return
        }

        hideSoftInput(phoneInput)

        // The countdown starts before the request goes out, so the button is locked at once.
        startCountdown()

        presenter.sendVerifyCode(phone, "changePassword")
    }

    private fun startCountdown() {
        // Disabling first keeps a second tap from replacing countDownTimer while it still runs;
        // onFinish re-enables the button.
        codeButton.setEnabled(false)
        countDownTimer = object : CountDownTimer(codeTimeoutMillis, tickIntervalMillis) {
            override fun onFinish() {
                codeButton.setEnabled(true)
                codeButton.setText("发送验证码")
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, e.g. 59,400 ms left shows 59.
                val seconds: Long = millisUntilFinished / 1000
                codeButton.setText("发送验证码($seconds)秒")
            }
        }
        countDownTimer?.start()
    }
}
