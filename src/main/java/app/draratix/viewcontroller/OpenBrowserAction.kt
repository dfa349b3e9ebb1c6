/*
 * Opens the given url in the overlay's in-ad browser when executed.
 */
package app.draratix.viewcontroller

class OpenBrowserAction(private val presenter: BaseViewController, private val url: String) {
    suspend fun execute() { presenter.getDraraTixOverlay().showDraraTixBrowser(url) }
}
