package com.lanlatra.basic.mvp

import kotlin.reflect.KClass

/**
 * Names the presenter class that bindPresenter creates for the annotated view.
 */
@Target(AnnotationTarget.CLASS)
annotation class CreatePresenter(val value: KClass<*>)

/**
 * Creates, on first use, the presenter named by the view's @CreatePresenter, handing it the view.
 */
@Suppress("UNCHECKED_CAST")
fun <P> bindPresenter(view: Any): Lazy<P> = lazy {
    view.javaClass.getAnnotation(CreatePresenter::class.java).value.java.constructors[0].newInstance(view) as P
}

/**
 * What the loading dialog shows, set by the block.
 */
class LoadingConfig(block: LoadingConfig.() -> Unit) {
    var message: CharSequence? = null
        private set

    init {
        block()
    }

    fun setMessage(message: CharSequence) {
        this.message = message
    }
}
