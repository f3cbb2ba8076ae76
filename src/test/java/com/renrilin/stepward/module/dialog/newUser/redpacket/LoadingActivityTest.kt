/*
 * Launches LoadingActivity under Robolectric with a backend stub and checks two paths. In the
 * first, an open ad is followed by a reward video and its eCPM report. In the second, the video
 * retries run out and the page moves to the next one.
 */
package com.renrilin.stepward.module.dialog.newUser.redpacket

import android.content.Intent
import android.os.Looper
import backend.BackendStub
import com.google.gson.JsonParser
import com.xiang.yun.major.adcore.ad.loader.AdLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ApiClient
import unnamed.LoaderManagerFactory
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoadingActivityTest {

    /**
     * Created per test instance and sets backend.url, so ApiClient posts reach this stub.
     */
    private val backend = BackendStub(0).also {
        System.setProperty(ApiClient.BASE_URL_KEY, "http://127.0.0.1:${it.port()}")
    }

    @After
    fun stopBackend() = backend.stop()

    /** 按桌面图标的启动 Intent 打开页面 */
    private fun launch(videoId: String, vararg flags: String): LoadingActivity {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("feature_flags", 0).edit()
        // Only switches the named flags on; other keys keep whatever value is stored.
        flags.forEach { prefs.putBoolean(it, true) }
        prefs.commit()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .putExtra(LoadingActivity.EXTRA_OPEN_ID, "open-page")
            .putExtra(LoadingActivity.EXTRA_VIDEO_ID, videoId)
            .putExtra(LoadingActivity.EXTRA_SCENE_ID, "newUser")
            .putExtra(LoadingActivity.EXTRA_NEXT_PAGE, "com.renrilin.stepward.NextActivity")
        @Suppress("UNCHECKED_CAST")
        val page = Class.forName(intent.component!!.className) as Class<LoadingActivity>
        return Robolectric.buildActivity(page, intent).setup().get()
    }

    @Test
    fun showsOpenAdThenVideoAdAndReportsEcpm() {
        val openAd = AdLoader("open-page", "open-sdk", 3.0, false, false, false, false)
        val videoAd = AdLoader("video-page", "video-sdk", 9.5, false, false, false, false)
        LoaderManagerFactory.getSdkManager().addLoader("open-page", openAd, true)
        // The video is in the policy pool while the open ad is in the SDK pool, so the test only
        // passes if selection reads both pools.
        LoaderManagerFactory.getPolicyManager().addLoader("video-page", videoAd, true)

        val activity = launch("video-page", "interstitial_on", "reward_video_on")

        assertTrue(openAd.isShown)
        assertTrue(videoAd.isShown)
        assertSame(videoAd, activity.getAdCallback())
        // The stub's record is read as path, query and body; the body's data field is itself a
        // JSON string and is parsed a second time.
        val report = backend.received.poll(10, TimeUnit.SECONDS)!!
        assertEquals("/ecpm/report", report[0])
        assertEquals("sceneId=newUser", report[1])
        val data = JsonParser.parseString(JsonParser.parseString(report[2]).asJsonObject["data"].asString).asJsonObject
        assertEquals("video-page", data["adId"].asString)
        assertEquals("9.5", data["ecpm"].asString)
    }

    @Test
    fun goesToNextPageWhenNoVideoAdWithinRetryLimit() {
        val activity = launch("video-none", "reward_video_on")

        // With the default limit of 5 and no loader for video-none, attempts run from 0 to 4000
        // ms. At 3900 ms the fifth attempt is still pending. By 4100 ms it has missed, and proceed
        // has finished the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900))
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(activity.isFinishing)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.renrilin.stepward.NextActivity", next.component!!.className)
        // PageRouter starts the page from the Application context, hence the NEW_TASK flag.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
