package base.app.core

import android.app.Application

/**
 * Holds the Application, set up by App when the process starts.
 */
object AppContext {
    private lateinit var application: Application

    fun init(application: Application) {
        this.application = application
    }

    fun get(): Application = application
}

/**
 * The manifest's Application: sets up AppContext.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
    }
}
