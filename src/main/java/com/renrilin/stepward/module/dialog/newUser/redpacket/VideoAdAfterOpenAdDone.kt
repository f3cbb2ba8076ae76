/*
 * Callback for the end of the open-ad step: it logs the open ad id and moves the page on through
 * proceed.
 */
package com.renrilin.stepward.module.dialog.newUser.redpacket

import unnamed.AdLog
import unnamed.AdLog2

class VideoAdAfterOpenAdDone(
    private val openId: String,
    private val activity: LoadingActivity
) : () -> Unit {
    override fun invoke() {
        AdLog.log(AdLog2.text("") + openId + AdLog2.text(""), AdLog2.text(""))
        activity.proceed()
    }
}
