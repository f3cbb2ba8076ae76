/*
 * Keeps a signed ad-source JSON payload and a scene id, which updateEcpmJson rebuilds from an
 * AdRecord (or placeholder values when there is none) and reportEcpm sends through its AdReporter.
 * Call updateEcpmJson before reportEcpm; otherwise the report carries the construction-time
 * placeholder payload and an empty scene id. The other methods read feature flags to gate
 * reward-video and interstitial ads, choose a retry limit, check network config and route to
 * pages.
 */
package com.renrilin.stepward.module.dialog.newUser.redpacket

import com.renrilin.stepward.module.main.bean.EcpmBean
import com.blizzard.tool.base.viewmodel.AbstractViewModel
import com.google.gson.GsonBuilder
import unnamed.AdLog2
import unnamed.AdRecord
import unnamed.AdReporter
import unnamed.ApiClient
import unnamed.AppContextHolder
import unnamed.ConfigChecker
import unnamed.ContextConverter
import unnamed.FeatureFlags
import unnamed.PageRouter
import unnamed.UserSessionHolder

/**
 * Activity 业务逻辑代理。
 */
class LoadingViewModel : AbstractViewModel() {

    var loading: Boolean = false
    private val reporter = AdReporter()
    /**
     * Built at construction from placeholder fields, so it is never unset; because the setter is
     * private, only updateEcpmJson replaces it.
     */
    var ecpmJson: String = buildEcpmJson("", "", "", AdLog2.text(""))
        private set
    private var sceneId: String = ""

    /**
     * 是否可以展示激励视频广告
     */
    fun canShowRewardVideo() = FeatureFlags.FLAGS.isRewardVideoOn() || FeatureFlags.FLAGS.isRewardFallbackOn()


    /**
     * 构造广告源数据
     */
    fun buildEcpmJson(adId: String, sourceId: String, snowflakeId: String, ecpm: String): String {
        // The serialized bean, user id and nickname are passed to sign; if there is no user info,
        // the string template turns each missing value into the text "null".
        return ApiClient.instance().sign(
            GsonBuilder().disableHtmlEscaping().create().toJson(
                EcpmBean().apply {
                    this.setAdId(adId)
                    this.setSourceId(sourceId)
                    this.setSnowflakeId(snowflakeId)
                    this.setEcpm(ecpm)
                    // The timestamp is taken at build time, so each rebuild yields a different
                    // payload even for the same record.
                    this.setTimestamp(System.currentTimeMillis().toString())
                }
            ),
            AdLog2.text(""),
            "${UserSessionHolder.instance().getUserInfo()?.getUserId()}",
            "${UserSessionHolder.instance().getUserInfo()?.getNickname()}"
        )
    }

    /**
     * 上报广告源数据
     */
    fun reportEcpm() {
        // Sends whatever payload and scene id the last updateEcpmJson call left.
        reporter.report(ecpmJson, sceneId)
    }

    /**
     * 获取重试限制
     */
    fun getRetryLimit() = if (FeatureFlags.FLAGS.isLongRetry()) 10 else 5

    /**
     * 是否可以展示插屏广告
     */
    fun canShowInterstitial() = FeatureFlags.FLAGS.isInterstitialOn() || FeatureFlags.FLAGS.isInterstitialFallbackOn()

    /**
     * 判断是否屏蔽网络
     */
    fun isNetworkBlocked() = !ConfigChecker.CHECKER.isValid(ContextConverter.toContext(AppContextHolder.get()))

    /**
     * 路由跳转
     * @param page 页面
     */
    fun navigateTo(page: String) {
        PageRouter.navigate(page)
    }

    /**
     * 按广告记录重建广告源数据，无记录时使用默认值
     */
    fun updateEcpmJson(adRecord: AdRecord?, sceneId: String) {
        // The scene id is stored even when adRecord is null.
        this.sceneId = sceneId
        ecpmJson = adRecord?.let {
            buildEcpmJson(
                adId = it.adId,
                sourceId = it.sourceId,
                snowflakeId = it.snowflakeId,
                ecpm = it.ecpm.toString()
            )
        } ?: buildEcpmJson("", "", "", AdLog2.text(""))
    }

    companion object {
        @JvmField
        val LOG_TAG: String = AdLog2.text("")

        @JvmField
        val SCENE_TAG: String = AdLog2.text("")
    }
}
