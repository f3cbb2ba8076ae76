/*
 * Runs a two-step ad page: an optional open ad picked from the cached loaders, then a reward
 * video, then the next page. onCreate reads the ad ids, scene and next page from the intent. It
 * shows the open ad when allowed, and it always calls proceed through VideoAdAfterOpenAdDone. The
 * first proceed goes to loadVideo, which retries once a second and then hands off to
 * VideoAdAfterOpenAdLoaded or VideoAdAfterOpenAdFailed. Those callbacks use isRewardReady,
 * getAdCallback and proceed, and the proceeded flag makes any later proceed leave the page.
 */
package com.renrilin.stepward.module.dialog.newUser.redpacket

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import com.xiang.yun.major.adcore.ad.loader.AdLoader
import com.xiang.yun.major.adcore.core.XYAdHandler
import unnamed.AdRecord
import unnamed.LoaderSelector

/**
 * 新用户红包加载页：先展示开屏广告，再展示从缓存中选出的激励视频并上报 eCPM，然后进入下一页。
 */
class LoadingActivity : Activity() {

    private val viewModel = LoadingViewModel()
    private lateinit var progressBar: ProgressBar
    private var videoLoader: AdLoader? = null
    /**
     * Set by the first proceed call; every later call navigates and finishes.
     */
    private var proceeded = false
    private var videoId = ""
    private var sceneId = ""
    private var nextPage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressBar = ProgressBar(this)
        setContentView(progressBar)
        // Must come after setContentView and the progressBar assignment, because setLoading writes
        // to the lateinit progressBar; the bar starts hidden.
        setLoading(false)
        val openId = intent.getStringExtra(EXTRA_OPEN_ID) ?: ""
        videoId = intent.getStringExtra(EXTRA_VIDEO_ID) ?: ""
        sceneId = intent.getStringExtra(EXTRA_SCENE_ID) ?: ""
        nextPage = intent.getStringExtra(EXTRA_NEXT_PAGE)
        // With interstitials off, no open ad is looked up and the page goes straight to proceed.
        val openLoader = if (viewModel.canShowInterstitial()) {
            LoaderSelector.selectBestLoader(openId, XYAdHandler(openId), null, true, true)
        } else null
        if (openLoader != null) {
            // Turns the progress bar on before the open ad is shown; VideoAdAfterOpenAdDone below
            // still runs as soon as showAd returns, within this same onCreate.
            VideoAdAfterOpenAdShowing(openId, this)()
            openLoader.showAd(this)
        }
        VideoAdAfterOpenAdDone(openId, this)()
    }

    /**
     * 第一次调用且可以展示激励视频时进入视频步骤，否则跳转下一页并关闭
     */
    fun proceed() {
        val first = !proceeded
        proceeded = true
        if (first && viewModel.canShowRewardVideo()) {
            loadVideo(1)
            return
        }
        // A null next page skips navigation, but the page still finishes.
        nextPage?.let { viewModel.navigateTo(it) }
        finish()
    }

    /**
     * 选取激励视频广告，未选到时一秒后重试，共试 getRetryLimit() 次
     */
    private fun loadVideo(attempt: Int) {
        val loader = LoaderSelector.selectBestLoader(videoId, XYAdHandler(videoId), null, true, true)
        if (loader != null) {
            videoLoader = loader
            // Built before the Loaded callback runs, because that callback asks the view model to
            // report eCPM.
            viewModel.updateEcpmJson(AdRecord(loader.positionId, loader.source, loader.ecpm), sceneId)
            VideoAdAfterOpenAdLoaded(videoId, this)()
        } else if (attempt < viewModel.getRetryLimit()) {
            // Example with a limit of 5: attempts run at 0, 1000, 2000, 3000 and 4000 ms, and the
            // fifth miss calls VideoAdAfterOpenAdFailed.
            Handler(Looper.getMainLooper()).postDelayed({ loadVideo(attempt + 1) }, 1000)
        } else {
            VideoAdAfterOpenAdFailed(videoId, this)()
        }
    }

    fun setLoading(loading: Boolean) {
        viewModel.loading = loading
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun isRewardReady() = videoLoader != null

    fun getAdCallback() = videoLoader

    companion object {
        const val EXTRA_OPEN_ID = "open_id"
        const val EXTRA_VIDEO_ID = "video_id"
        const val EXTRA_SCENE_ID = "scene_id"
        const val EXTRA_NEXT_PAGE = "next_page"

        /**
         * Lets the callback classes reach the private view model.
         */
        fun viewModelOf(activity: LoadingActivity) = activity.viewModel
    }
}
