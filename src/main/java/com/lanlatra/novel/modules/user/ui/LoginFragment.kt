/*
 * Login screen hosted in LoginActivity: it collects a username and password, requires the
 * agreement checkbox, and hands the credentials to the presenter. The agreement text carries two
 * clickable spans that open the user agreement or the privacy policy in the in-app browser route.
 * Tapping login with the box unchecked shows a non-cancelable dialog whose confirm button checks
 * the box and logs in; with the box checked, login runs directly after input validation. The
 * presenter reports back through onLoginSuccess, which broadcasts the user change and finishes the
 * activity. The register and forgot-password links clear the inputs and ask the activity to switch
 * screens.
 */
package com.lanlatra.novel.modules.user.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.widget.PressableTextView
import com.lanlatra.basic.widget.CommonSimpleTextView
import com.lanlatra.novel.modules_user.R
import com.lanlatra.novel.sharebean.ChannelInfo

import base.app.core.AppContext
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.mvp.CreatePresenter
import com.lanlatra.basic.mvp.LoadingConfig
import com.lanlatra.basic.mvp.bindPresenter
import com.lanlatra.basic.util.hideSoftInput
import com.lanlatra.basic.util.isNightMode
import com.lanlatra.basic.util.showSoftInput
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.web.WebUrlHelper
import com.lanlatra.basic.web.WebUrls
import com.lanlatra.novel.modules.user.mvp.UserPresenter
import com.lanlatra.novel.modules.user.mvp.UserPresenterImpl
import com.lanlatra.novel.modules.user.mvp.UserView
import com.lanlatra.novel.modules.user.util.bindPasswordVisibility
import com.lanlatra.novel.modules.user.util.checkLoginInput
import com.lanlatra.novel.modules.user.util.notifyUserChanged
import com.toolkit.core.log.Logger
import com.toolkit.core.view.bindView

@CreatePresenter(UserPresenterImpl::class)
class LoginFragment : BaseLoginRegFragment(R.layout.fragment_login), UserView {
    private val userNameInput: EditText by bindView(R.id.et_user_name)

    private val passwordInput: EditText by bindView(R.id.et_password)

    private val showPasswordToggle: ImageView by bindView(R.id.iv_hidden_showin)

    private val loginButton: CommonSimpleTextView by bindView(R.id.tv_login)

    private val agreementText: PressableTextView by bindView(R.id.tv_agree)

    private val agreeCheckBox: CheckBox by bindView(R.id.cb_agree)

    private val presenter: UserPresenter by bindPresenter(this)


    /**
     * Links the host LoginActivity, builds the clickable agreement text, and wires the password
     * visibility toggle and the login, register and forgot-password actions.
     */
    override fun initView() {
        with(activity) {
            if (this is LoginActivity) {
                this@LoginFragment.loginActivity = this
            }
        }

        // The span offsets below index into this exact string, so any edit to it needs them moved.
        val text = "我已阅读并同意 用户协议、用户隐私协议"

        val stringBuilder = SpannableStringBuilder(text)
        // End offsets are exclusive: this span covers characters 8 to 11 and the next one covers
        // 13 to 18, skipping the space at 7 and the separator at 12.
        stringBuilder.setSpan(
            AgreementSpan(requireContext(), 1),
            8,
            12,
            SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        stringBuilder.setSpan(
            AgreementSpan(requireContext(), 2),
            13,
            19,
            SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        agreementText.text = stringBuilder
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        agreementText.movementMethod = LinkMovementMethod.getInstance()

        bindPasswordVisibility(showPasswordToggle, passwordInput)

        loginButton.setOnClickListener {
            // agreed is refreshed from the checkbox on each tap, so unchecking the box brings the
            // dialog back.
            agreed = agreeCheckBox.isChecked
            if (!agreed) {
                //展示弹框
                val dialog = CommonDialog(
                    context,
                    if (isNightMode(AppContext.get()))
                        com.lanlatra.simple_skin_lib.R.style.AppTheme_Dialog_Night else
                        com.lanlatra.simple_skin_lib.R.style.AppTheme_Dialog
                )
                dialog.setContent("用户协议及隐私协议")
                dialog.setTitle("已阅读并同意 用户协议、用户隐私协议")
                dialog.setConfirmText("同意并继续")
                dialog.setCancelText("取消")
                // Confirming checks the box so later taps skip the dialog, then proceeds straight
                // to login.
                dialog.setOnConfirmListener {
                    agreeCheckBox.setChecked(true)
                    // 关闭弹框
                    dialog.dismiss()
                    login()
                }
                // Cancel only closes the dialog; the box stays unchecked and no login happens.
                dialog.setOnCancelListener(DismissClickListener(dialog))
                dialog.setCancelable(false)
                dialog.show()
            } else {
                login()
            }
        }

        // clearInputs also unchecks the agreement box, so the next visit to this screen asks
        // again.
        bindClick(R.id.tv_register) {
            clearInputs()
            loginActivity.showRegister()
        }

        bindClick(R.id.tv_forge_pwd) {
            clearInputs()
            loginActivity.showForgetPassword()
        }
    }

    /**
     * Validates the trimmed credentials, then shows a loading dialog and calls presenter.login;
     * success comes back through onLoginSuccess.
     */
    private fun login() {
        val username = userNameInput.text.toString().trim()
        val password = passwordInput.text.toString().trim()
        // Failure type 1 clears and refocuses the username field and type 2 the password field;
        // the message is toasted either way and login stops.
        if (!checkLoginInput(username, password) { type, message ->
                when (type) {
                    1 -> {
                        userNameInput.setText(null)
                        showSoftInput(userNameInput)
                    }

                    2 -> {
                        passwordInput.setText(null)
                        showSoftInput(passwordInput)
                    }
                }

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }) {
            return
        }

        hideSoftInput(userNameInput)


        showLoading(LoadingConfig {
            setMessage(getString(R.string.logging_in))
        })

        // Passes empty strings and the literal "login" for the remaining parameters.
        presenter.login(username, password, "", "login", "")
    }

    /**
     * Broadcasts the user change with null arguments and closes the host activity, which ends the
     * login flow.
     */
    override fun onLoginSuccess() {
        notifyUserChanged(null, null)
        activity?.finish()
        showToast(context, R.string.login_success_hint)
    }

    private fun clearInputs() {
        userNameInput.setText("")
        passwordInput.setText("")
        agreeCheckBox.setChecked(false)
    }

    /**
     * Clears the fields and the agreement box when the view goes, and closes any loading dialog
     * still showing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearInputs()
        dismissLoading()
    }

    private var agreed = false

    /**
     * Opens one of two legal pages by linkIndex, 1 for the user agreement and 2 for the privacy
     * policy; any other value only logs.
     */
    private inner class AgreementSpan(private val context: Context, private val linkIndex: Int) :
        ClickableSpan() {


        /**
         * Keeps the default link styling from super but drops the underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            Logger.d(tag, "index:$linkIndex")
            if (linkIndex == 1) {
                // Both branches route to the in-app browser and pass the page URL, with channel
                // info appended, under the "url" key.
                ARouter.getInstance()
                    .build("/webbrowser/main")
                    .withString(
                        "url",
                        WebUrlHelper.buildUrl(
                            WebUrlHelper.appendChannelInfo(
                                WebUrls.USER_AGREEMENT,
                                ChannelInfo.getInstance()
                            )
                        )
                    )
                    .navigation(context)
            } else if (linkIndex == 2) {
                ARouter.getInstance()
                    .build("/webbrowser/main")
                    .withString(
                        "url",
                        WebUrlHelper.buildUrl(
                            WebUrlHelper.appendChannelInfo(
                                WebUrls.PRIVACY_POLICY,
                                ChannelInfo.getInstance()
                            )
                        )
                    )
                    .navigation(context)
            }
        }
    }

    private val tag = LoginFragment::class.java.simpleName
    private lateinit var loginActivity: LoginActivity
}
