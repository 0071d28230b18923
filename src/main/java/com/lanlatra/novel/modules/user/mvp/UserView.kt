package com.lanlatra.novel.modules.user.mvp

/**
 * The account screens, as UserPresenterImpl answers them. Each callback is optional.
 */
interface UserView {
    fun dismissLoading()

    fun onLoginSuccess() {}

    fun onRegisterSuccess() {}

    fun onChangePassword(success: Boolean) {}
}
