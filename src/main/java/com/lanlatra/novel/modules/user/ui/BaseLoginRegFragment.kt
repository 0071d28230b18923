/*
 * A base for the account screens: it inflates the layout id given to its constructor, runs
 * initView once the view exists, and keeps at most one loading dialog open.
 */
package com.lanlatra.novel.modules.user.ui

import android.app.Fragment
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanlatra.basic.mvp.LoadingConfig

/**
 * Inflates the screen's layout and calls initView once its view exists.
 */
abstract class BaseLoginRegFragment(private val layoutId: Int) : Fragment() {
    private var loadingDialog: ProgressDialog? = null

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun requireContext(): Context = context!!

    fun showLoading(config: LoadingConfig) {
        // Closing the earlier dialog first means a second request cannot leave an older dialog on
        // screen.
        dismissLoading()
        loadingDialog = ProgressDialog.show(context, null, config.message)
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun bindClick(id: Int, action: () -> Unit) {
        // Uses the fragment's view, so call this only from initView or later.
        view.findViewById<View>(id).setOnClickListener { action() }
    }
}
