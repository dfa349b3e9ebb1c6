/*
 * Points the presenter's overlay at the given url when executed.
 */
package app.draratix.viewcontroller

class NavigateToUrlAction(private val presenter: BaseViewController, private val url: String) {
    suspend fun execute() { presenter.getDraraTixOverlay().navigateTo(url) }
}
