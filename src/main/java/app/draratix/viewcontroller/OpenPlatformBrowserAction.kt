/*
 * Hands the url to the platform browser, then dismisses the ad, in that order.
 */
package app.draratix.viewcontroller

class OpenPlatformBrowserAction(private val presenter: BaseViewController, private val url: String) {
    suspend fun execute() {
        presenter.getDraraTixOverlay().showPlatformBrowser(url)
        presenter.fullScreenSharedConnector.dismissAd()
    }
}
