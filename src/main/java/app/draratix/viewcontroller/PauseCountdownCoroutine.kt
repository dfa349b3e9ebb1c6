/*
 * Stops the running countdown by cancelling countdownJob, and does nothing when none is set.
 */
package app.draratix.viewcontroller

import com.draratix.android.sdk.utility.DraraTixLog

internal suspend fun WebTrafficPresenter.pauseCountdownCoroutine() {
    DraraTixLog.d("Pausing Countdown Timer ($remainingCountDownTime)")
    countdownJob?.cancel()
}
