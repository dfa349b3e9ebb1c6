/*
 * Shows a toast for the given message id through the presenter's overlay.
 */
package app.draratix.viewcontroller

class ShowToastAction(private val presenter: BaseViewController, private val messageId: Int) {
    suspend fun execute() { presenter.getDraraTixOverlay().showToast(messageId) }
}
