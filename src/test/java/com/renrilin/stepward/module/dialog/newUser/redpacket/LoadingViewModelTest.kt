/*
 * Checks LoadingViewModel directly, and checks the callback classes against a live
 * LoadingActivity. The cases cover the signed eCPM payload and its defaults, how feature flags map
 * to ad permissions and the retry limit, and the network and ready-video branches of the
 * callbacks.
 */
package com.renrilin.stepward.module.dialog.newUser.redpacket

import android.content.Intent
import android.net.ConnectivityManager
import backend.BackendStub
import com.google.gson.JsonParser
import com.xiang.yun.major.adcore.ad.loader.AdLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.AdLog2
import unnamed.AdRecord
import unnamed.ApiClient
import unnamed.LoaderManagerFactory
import unnamed.UserSessionHolder
import java.math.BigInteger
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class LoadingViewModelTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = BackendStub(0).also {
        System.setProperty(ApiClient.BASE_URL_KEY, "http://127.0.0.1:${it.port()}")
    }

    @After
    fun stopBackend() = backend.stop()

    private fun setFlags(vararg flags: String) {
        // clear() runs first, so each call sets exactly the listed flags and drops earlier ones.
        val prefs = app.getSharedPreferences("feature_flags", 0).edit().clear()
        flags.forEach { prefs.putBoolean(it, true) }
        prefs.commit()
    }

    private fun dataOf(body: String) =
        JsonParser.parseString(JsonParser.parseString(body).asJsonObject["data"].asString).asJsonObject

    @Test
    fun ecpmPayloadIsSignedAndFallsBackToDefaults() {
        UserSessionHolder.instance().setUserInfo(UserSessionHolder.UserInfo("u42", "小明"))
        val viewModel = LoadingViewModel()
        val record = AdRecord("pos-1", "sdk-a", 12.5)
        // A record created later must have a larger snowflake id.
        assertTrue(record.snowflakeId.toLong() < AdRecord("pos-1", "sdk-a", 12.5).snowflakeId.toLong())

        viewModel.updateEcpmJson(record, "newUser")

        val body = JsonParser.parseString(viewModel.ecpmJson).asJsonObject
        val data = body["data"].asString
        // Rebuilds the expected signature the way ApiClient.sign does: MD5 of data, the
        // AdLog2.text key, user id and nickname, as 32 zero-padded hex digits.
        val md5 = MessageDigest.getInstance("MD5").digest((data + AdLog2.text("") + "u42" + "小明").toByteArray())
        assertEquals(String.format("%032x", BigInteger(1, md5)), body["sign"].asString)
        assertEquals("u42", body["userId"].asString)
        assertEquals("pos-1", dataOf(viewModel.ecpmJson)["adId"].asString)
        assertEquals("sdk-a", dataOf(viewModel.ecpmJson)["sourceId"].asString)
        assertEquals(record.snowflakeId, dataOf(viewModel.ecpmJson)["snowflakeId"].asString)

        // A null record must still produce a payload, with its fields falling back to defaults.
        viewModel.updateEcpmJson(null, "newUser")

        val defaults = dataOf(viewModel.ecpmJson)
        assertEquals("", defaults["adId"].asString)
        assertEquals("", defaults["snowflakeId"].asString)
        assertEquals(AdLog2.text(""), defaults["ecpm"].asString)
    }

    @Test
    fun flagsDecideAdsAndRetryLimit() {
        val viewModel = LoadingViewModel()
        assertFalse(viewModel.canShowRewardVideo())
        assertFalse(viewModel.canShowInterstitial())
        // With no flags set: no reward video, no interstitial, and 5 retries.
        assertEquals(5, viewModel.getRetryLimit())

        setFlags("reward_video_on", "interstitial_on")
        assertTrue(viewModel.canShowRewardVideo())
        assertTrue(viewModel.canShowInterstitial())

        // The fallback flags alone also enable both ads, and long_retry raises the limit from 5 to
        // 10.
        setFlags("reward_fallback_on", "interstitial_fallback_on", "long_retry")
        assertTrue(viewModel.canShowRewardVideo())
        assertTrue(viewModel.canShowInterstitial())
        assertEquals(10, viewModel.getRetryLimit())
    }

    @Test
    fun networkCheckAndCallbackBranches() {
        setFlags("reward_video_on")
        // reward_video_on sends this page into loadVideo, and no loader exists for video-later, so
        // the page stays waiting on retries.
        val waiting = Robolectric.buildActivity(LoadingActivity::class.java,
            Intent().putExtra(LoadingActivity.EXTRA_VIDEO_ID, "video-later")).setup().get()
        assertFalse(LoadingActivity.viewModelOf(waiting).isNetworkBlocked())

        // Removing the active network makes isNetworkBlocked true.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertTrue(LoadingActivity.viewModelOf(waiting).isNetworkBlocked())
        // Invoked by hand: the blocked network produces one AdTracker log, and with no stored
        // video, proceed runs a second time, so the page finishes even without a next page.
        VideoAdAfterOpenAdLoaded("video-later", waiting)()
        assertEquals(1, ShadowLog.getLogsForTag("AdTracker").size)
        assertTrue(waiting.isFinishing)

        val videoAd = AdLoader("video-ready", "sdk-b", 4.0, false, false, false, false)
        // Pooled before launch, so the page's own loadVideo stores this loader, and Failed shows
        // it instead of leaving.
        LoaderManagerFactory.getSdkManager().addLoader("video-ready", videoAd, true)
        val ready = Robolectric.buildActivity(LoadingActivity::class.java,
            Intent().putExtra(LoadingActivity.EXTRA_VIDEO_ID, "video-ready")).setup().get()
        VideoAdAfterOpenAdFailed("video-ready", ready)()
        assertTrue(videoAd.isShown)
        assertFalse(ready.isFinishing)
    }
}
