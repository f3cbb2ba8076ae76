/*
 * Drives the whole page once under Robolectric against a local backend stub, printing the app log
 * to stdout.
 */
package com.renrilin.stepward.module.dialog.newUser.redpacket

import backend.BackendStub
import com.xiang.yun.major.adcore.ad.loader.AdLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import unnamed.ApiClient
import unnamed.LoaderManagerFactory
import java.util.concurrent.TimeUnit

/**
 * 启动入口（不是测试，测试命令不运行它）：后端替身监听，广告 SDK 替身缓存一条开屏广告和一条激励视频，
 * 远程配置打开开关，然后在 Robolectric 中用桌面图标的启动 Intent 打开加载页，打印应用日志。
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        val backend = BackendStub(0)
        // Points ApiClient at the port the stub reports, before any post runs.
        System.setProperty(ApiClient.BASE_URL_KEY, "http://127.0.0.1:${backend.port()}")
        // Both loaders go into the SDK pool as Max entries, under the ids later passed as the open
        // and video extras.
        LoaderManagerFactory.getSdkManager().addLoader("open", AdLoader("open", "open-sdk", 2.0, false, false, false, false), true)
        LoaderManagerFactory.getSdkManager().addLoader("video", AdLoader("video", "video-sdk", 8.0, true, false, false, true), true)
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("feature_flags", 0).edit()
            .putBoolean("interstitial_on", true).putBoolean("reward_video_on", true).commit()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .putExtra(LoadingActivity.EXTRA_OPEN_ID, "open")
            .putExtra(LoadingActivity.EXTRA_VIDEO_ID, "video")
            .putExtra(LoadingActivity.EXTRA_SCENE_ID, "newUser")
        val page = Robolectric.buildActivity(LoadingActivity::class.java, intent).setup().get()
        // Waits up to ten seconds for the eCPM report to reach the stub, then gives the remaining
        // work half a second before printing.
        backend.received.poll(10, TimeUnit.SECONDS)
        Thread.sleep(500)
        println("page: ${intent.component?.className}, reward video shown: ${page.getAdCallback()?.isShown}")
        // Stops the stub so that its port is released.
        backend.stop()
    }
}
