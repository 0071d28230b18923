/*
 * Loading-dialog setup block that sets the message shown during a password change.
 */
package com.lanlatra.novel.modules.user.ui

import com.lanlatra.basic.mvp.LoadingConfig

internal val ChangingPasswordHint: LoadingConfig.() -> Unit = {
    setMessage("修改密码中...")
}
