package com.xx.blbl

import android.app.Application
import android.content.Context
import com.xx.blbl.network.NetworkManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import settings.PlayerSettings
import state.LoginState

/**
 * The application: keeps the application context for static callers and starts Koin with the
 * app-wide singles.
 */
class AppController : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // A new process (or a new test application) gets fresh singles
        stopKoin()
        startKoin {
            androidContext(this@AppController)
            modules(module {
                single { LoginState() }
                single { NetworkManager() }
                single { PlayerSettings() }
            })
        }
    }

    companion object {
        lateinit var instance: AppController

        val appContext: Context
            get() = instance.applicationContext

        fun appContext(): Context = appContext

        fun getContext(): Context = appContext
    }
}
