package com.talvivan.ovconfig

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talvivan.ovconfig.di.AppModule
import com.talvivan.ovconfig.di.DaggerAppComponent
import com.talvivan.ovconfig.di.AppComponent
import timber.log.Timber

/**
 * [Application] subclass. Used to manage global app state such as calls to inject dependencies
 * into the object graph and provide access to the current `Activity` for follow-up actions.
 */
class ConfigApplication : Application(), StatusListener {
    /**
     * Each listener callback acts only when the tracked activity is a MainConfigActivity. With no
     * tracked activity, or any other activity, the call is dropped.
     */
    override fun onMessage(message: String) {
        currentActivity?.let {
            if (it is MainConfigActivity) {
                it.showErrorSnackbar(message)
            }
        }
    }

    override fun onStart() {
        currentActivity?.let {
            if (it is MainConfigActivity) {
                it.showProgressBar()
            }
        }
    }

    override fun onStop() {
        currentActivity?.let {
            if (it is MainConfigActivity) {
                it.hideProgressBar()
            }
        }
    }

    override fun onRetry() {
        currentActivity?.let {
            if (it is MainConfigActivity) {
                it.resetToLogin()
            }
        }
    }

    override fun onResult(message: String) {
        currentActivity?.let {
            if (it is MainConfigActivity) {
                it.showInfoSnackbar(message)
            }
        }
    }

    var appComponent: AppComponent? = null
        private set
    /**
     * Holds the activity most recently created, started or resumed. It is cleared when that
     * activity stops, so callbacks arriving between its stop and the next start are ignored.
     */
    private var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {
                currentActivity = activity
            }

            // Another activity may already be held, started before this one stopped.
            override fun onActivityStopped(activity: Activity) {
                if (currentActivity === activity) currentActivity = null
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}

        })

        // Built once per process. AppModule receives this instance and casts it to
        // StatusListener.
        appComponent = DaggerAppComponent
            .builder()
            .appModule(AppModule(this))
            .build()

        Timber.plant(CrashlyticsTree())

        val tag = getString(R.string.log_tag)

        Timber.tag(tag)
    }


    private class CrashlyticsTree : Timber.Tree() {
        /**
         * Only priorities above INFO pass this check: WARN, ERROR and ASSERT.
         */
        override fun isLoggable(tag: String?, priority: Int): Boolean = priority > Log.INFO

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Repeats the filter in isLoggable, so VERBOSE, DEBUG and INFO are dropped even if this is
            // reached directly.
            if (priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO) {
                FirebaseCrashlytics.getInstance().run {
                    log("$priority/$tag: $message")
                    // Throwable text is added only for ERROR and WARN, so ASSERT records the
                    // message alone. A null localized message is recorded as an empty string.
                    if (t != null && (priority == Log.ERROR || priority == Log.WARN)) {
                        log(t.localizedMessage ?: "")
                    }
                }
            }
        }
    }
}
