/*
 * Callback for the end of the video retries: it shows the stored reward video if one exists, and
 * otherwise lets proceed navigate away and finish.
 */
package com.renrilin.stepward.module.dialog.newUser.redpacket

import unnamed.AdLog
import unnamed.AdLog2

class VideoAdAfterOpenAdFailed(
    private val videoId: String,
    private val activity: LoadingActivity
) : () -> Unit {
    override fun invoke() {
        AdLog.log(AdLog2.text("") + videoId + AdLog2.text("") + activity.isRewardReady(), AdLog2.text(""))
        if (activity.isRewardReady()) {
            activity.getAdCallback()?.showAd(activity)
        } else {
            activity.proceed()
        }
    }
}
