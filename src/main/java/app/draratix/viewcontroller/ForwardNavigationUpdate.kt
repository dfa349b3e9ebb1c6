/*
 * Logs and then switches the footer's forward navigation on or off for the web traffic presenter.
 */
package app.draratix.viewcontroller

import com.draratix.android.sdk.utility.DraraTixLog

class ForwardNavigationUpdate(private val presenter: WebTrafficPresenter, private val forward: Boolean) {
    suspend fun execute() {
        DraraTixLog.d("Updating forward navigation to ($forward)")
        presenter.footerPresenter.enableForwardNavigation(forward)
    }
}
