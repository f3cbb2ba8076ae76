/*
 * Callback run after a reward video loader is picked. It reports to AdTrackerHolder when the view
 * model says the network is blocked. It then has the view model report eCPM, and finally shows the
 * stored video or falls back to proceed.
 */
package com.renrilin.stepward.module.dialog.newUser.redpacket

import unnamed.AdLog
import unnamed.AdLog2
import unnamed.AdTrackerHolder

class VideoAdAfterOpenAdLoaded(
    private val videoId: String,
    private val activity: LoadingActivity
) : () -> Unit {
    override fun invoke() {
        AdLog.log(AdLog2.text("") + videoId + AdLog2.text("") + activity.isRewardReady(), AdLog2.text(""))
        if (LoadingActivity.viewModelOf(activity).isNetworkBlocked()) {
            AdTrackerHolder.TRACKER.report()
        }
        LoadingActivity.viewModelOf(activity).reportEcpm()
        if (activity.isRewardReady()) {
            activity.getAdCallback()?.showAd(activity)
        } else {
            activity.proceed()
        }
    }
}
