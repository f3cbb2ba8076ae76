/*
 * Hands the running Application to AppContextHolder at startup, so FeatureFlags and PageRouter can
 * reach it later.
 */
package com.renrilin.stepward

import android.app.Application
import unnamed.AppContextHolder

/**
 * 应用入口，启动时把自己交给 AppContextHolder。
 */
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.set(this)
    }
}
