/*
 * Drives an account registration screen that collects account, password, phone number and SMS
 * code, and sends them to the presenter. Registering needs the agreement checkbox ticked, or the
 * user accepting a blocking dialog that ticks it. Requesting a code checks the phone, locks the
 * code button for a 60-second countdown, then asks the presenter to send the code. A successful
 * registration notifies listeners, switches the host LoginActivity back to login and shows a
 * toast. onDestroyView cancels the countdown, clears the inputs and dismisses any loading
 * indicator.
 */
package com.lanlatra.novel.modules.user.ui

import android.content.Context
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import base.app.core.AppContext
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.web.WebUrls
import com.lanlatra.basic.web.WebUrlHelper
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.mvp.CreatePresenter
import com.lanlatra.basic.mvp.LoadingConfig
import com.lanlatra.basic.mvp.bindPresenter
import com.lanlatra.basic.util.hideSoftInput
import com.lanlatra.basic.util.isNightMode
import com.lanlatra.basic.util.showSoftInput
import com.lanlatra.basic.util.showToast
import com.lanlatra.novel.modules.user.util.checkPhone
import com.lanlatra.novel.modules.user.util.notifyUserChanged
import com.lanlatra.novel.modules.user.mvp.UserPresenter
import com.lanlatra.novel.modules.user.mvp.UserPresenterImpl
import com.lanlatra.novel.modules.user.mvp.UserView
import com.lanlatra.basic.widget.CommonSimpleTextView
import com.lanlatra.basic.widget.PressableTextView
import com.lanlatra.novel.modules_user.R
import com.lanlatra.novel.sharebean.ChannelInfo
import com.lanlatra.simple_skin_lib.R as SkinR
import com.toolkit.core.log.Logger
import com.toolkit.core.view.bindView

/**
 * 账号注册界面
 */
@CreatePresenter(UserPresenterImpl::class)
class RegisterFragment : BaseLoginRegFragment(R.layout.fragment_register), UserView {

    private val mEtAccount by bindView<EditText>(R.id.et_account)
    private val mEtPwd by bindView<EditText>(R.id.et_password)
    private val mEtPhone by bindView<EditText>(R.id.et_phone)
    private val mEtCode by bindView<EditText>(R.id.et_code)
    private val tvGetCode by bindView<TextView>(R.id.tv_get_code)
    private val tvRegister by bindView<CommonSimpleTextView>(R.id.tv_register)
    private val tvToLogin by bindView<PressableTextView>(R.id.tv_to_login)
    private val cbAgree by bindView<CheckBox>(R.id.cb_agree)
    private val tvAgree by bindView<PressableTextView>(R.id.tv_agree)

    /**
     * Resolved through bindPresenter, and backs both the verification-code request and the
     * register request.
     */
    private val presenter: UserPresenter by bindPresenter(this)
    /**
     * Holds the latest trimmed phone text, overwritten by both requestCode and register before it
     * is read.
     */
    private var phone: String? = null
    private var isAgreed = false
    /**
     * Only assigned when the host is a LoginActivity; any other host makes the later showLogin
     * calls throw UninitializedPropertyAccessException.
     */
    private lateinit var loginActivity: LoginActivity

    /**
     * Kept so onDestroyView can cancel the running countdown; each code request replaces it with a
     * new timer.
     */
    private var countDownTimer: CountDownTimer? = null
    private val interval = 1000L        //倒计时间隔
    private val totalTime = 60000L      //倒计时总时间
    private val tag = RegisterFragment::class.java.simpleName

    override fun initView() {
        val activity = activity
        if (activity is LoginActivity) {
            loginActivity = activity
        }
        // The span offsets below are character indices into this exact string. Editing the text
        // means recomputing them.
        val agreeText = "我已阅读并同意 用户协议、用户隐私协议"
        val text = SpannableStringBuilder(agreeText).apply {
            // Offsets 8 to 12 cover the four characters 用户协议 after the space at index 7, and 13 to
            // 19 cover 用户隐私协议, ending at the string length of 19.
            setSpan(LinkClickableSpan(context!!, 1), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(LinkClickableSpan(context!!, 2), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvAgree.text = text
        // Without LinkMovementMethod the spans would draw but never receive clicks.
        tvAgree.movementMethod = LinkMovementMethod.getInstance()


        tvRegister.setOnClickListener {
            // The checkbox is read at click time, so unticking it later brings the dialog back on
            // the next click.
            isAgreed = cbAgree.isChecked // 存储最终结果
            if (!isAgreed) {
                CommonDialog(
                    context,
                    if (isNightMode(AppContext.get())) SkinR.style.AppTheme_Dialog_Night else SkinR.style.AppTheme_Dialog
                )
                    .apply {
                        setContent("用户协议及隐私协议")
                        setTitle("已阅读并同意 用户协议、用户隐私协议")
                        setConfirmText("同意并继续")
                        setCancelText("取消")
                        setOnConfirmListener {
                            // Ticking the box here means a later register click skips the dialog.
                            cbAgree.isChecked = true
                            dismiss()
                            register()
                        }
                        setOnCancelListener(DismissClickListener(this))
                        // The dialog cannot be dismissed by back or an outside touch, only by its
                        // two buttons.
                        setCancelable(false)
                    }.show()
            } else {
                register()
            }
        }

        tvGetCode.setOnClickListener {
            //请求获取验证码
            requestCode()
        }

        tvToLogin.setOnClickListener {
            loginActivity.showLogin()
        }
    }

    override fun onRegisterSuccess() {

        notifyUserChanged(null, null)
        loginActivity.showLogin()
        showToast(context, R.string.registration_success)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops further ticks from writing to tvGetCode once its view is gone.
        countDownTimer?.cancel()
        mEtCode.setText("")
        mEtPhone.setText("")
        mEtAccount.setText("")
        mEtPwd.setText("")
        dismissLoading()
    }

    private fun requestCode() {
        phone = mEtPhone.text.toString().trim()
        // checkPhone reports failures through the callback. Code 1 also clears the field and
        // refocuses it with the keyboard, and every failure message is toasted.
        if (!checkPhone(phone!!) { code, msg ->
                if (code == 1) {
                    mEtPhone.setText(null)
                    showSoftInput(mEtPhone)
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        ) {
            return
        }

        // The countdown starts before the request is sent, so the button stays locked for the full
        // 60 seconds whether or not sending succeeds.
        hideSoftInput(mEtPhone)


        //开始倒计时
        startCountDown()

        //请求接口获取验证码
        presenter.sendVerifyCode(phone!!, "register")
    }

    private fun register() {
        val account = mEtAccount.text.toString().trim()
        val password = mEtPwd.text.toString().trim()
        phone = mEtPhone.text.toString().trim()
        val code = mEtCode.text.toString().trim()
        // Only the phone goes through checkPhone here. Account, password and code are sent as
        // trimmed text.
        if (!checkPhone(phone!!) { codeResult, msg ->
                if (codeResult == 1) {
                    mEtPhone.setText(null)
                    showSoftInput(mEtPhone)
                }
                showToast(context, msg)
            }
        ) {
            return
        }

        hideSoftInput(mEtAccount)

        // The loading indicator stays up until dismissed elsewhere; onDestroyView is one place
        // that does so.
        showLoading(LoadingConfig { setMessage(getString(R.string.registration_in)) })

        presenter.register(account, password, code, "reg", phone!!)
    }


    /**
     * 开始倒计时
     */
    private fun startCountDown() {
        // A disabled button ignores clicks, so a second timer cannot start while one is running.
        tvGetCode.isEnabled = false

        countDownTimer = object : CountDownTimer(totalTime, interval) {
            override fun onFinish() {
                tvGetCode.isEnabled = true
                tvGetCode.text = "发送验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59,999 ms left shows 59 and 999 ms shows 0.
                val second = millisUntilFinished / 1000
                tvGetCode.text = "发送验证码($second)秒"
            }
        }.start()
    }


    /**
     * Each span carries an index choosing which agreement page opens: 1 for the user agreement, 2
     * for the privacy policy.
     */
    inner class LinkClickableSpan(context: Context, index: Int) : ClickableSpan() {
        private var index: Int = index
        private var context: Context = context

        override fun onClick(v: View) {
            Logger.d(tag, "index:$index")
            // Any other index does nothing. Both cases route to the same web browser page and
            // differ only in the base URL, which gets channel info appended.
            when (index) {
                1 -> {
                    // 用户协议
                    ARouter.getInstance().build("/webbrowser/main")
                        .withString("url", WebUrlHelper.buildUrl(WebUrlHelper.appendChannelInfo(WebUrls.USER_AGREEMENT, ChannelInfo.getInstance())))
                        .navigation(context)
                }
                2 -> {
                    // 隐私协议
                    ARouter.getInstance().build("/webbrowser/main")
                        .withString("url", WebUrlHelper.buildUrl(WebUrlHelper.appendChannelInfo(WebUrls.PRIVACY_POLICY, ChannelInfo.getInstance())))
                        .navigation(context)
                }
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Keeps the link colour set by super but drops the default underline.
            ds.isUnderlineText = false
        }
    }


}
