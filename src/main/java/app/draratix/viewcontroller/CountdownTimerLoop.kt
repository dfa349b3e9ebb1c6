/*
 * Counts down the presenter's shared remainingSeconds once per second, refreshing the timer view
 * on each tick and closing the ad through the shared connector when it reaches zero.
 */
package app.draratix.viewcontroller

import com.draratix.android.sdk.utility.DraraTixLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class CountdownTimerLoop(private val presenter: WebTrafficPresenter, private val scope: CoroutineScope) {
    suspend fun start() {
        if (presenter.remainingSeconds <= 0) return
        delay(1_000L) // 1-second ticks
        while (scope.isActive) {
            // Example: starting at 3, ticks give 2 and 1 with view updates, then 0 triggers
            // closeOnTimeout and the check below returns.
            if (--presenter.remainingSeconds <= 0) {
                DraraTixLog.d("CountDownTimer fired!")
                presenter.fullScreenSharedConnector.closeOnTimeout()
            } else {
                DraraTixLog.d("updateTimerView")
                presenter.updateTimerView()
            }
            if (presenter.remainingSeconds <= 0) return
            delay(1_000L)
        }
    }
}
