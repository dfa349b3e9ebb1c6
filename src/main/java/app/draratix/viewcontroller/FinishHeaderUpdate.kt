/*
 * Lets the presenter prepare for closing, and when closing is true strips the web traffic header
 * down to a close button.
 */
package app.draratix.viewcontroller

import app.draratix.utility.parseColor

class FinishHeaderUpdate(private val presenter: WebTrafficPresenter, private val closing: Boolean) {
    suspend fun execute() = with(presenter) {
        // Runs for both values of closing; only the header reset below depends on it.
        prepareClosing(closing)
        if (closing) webTrafficHeaderPresenter.run {
            view.run { hideCountDown(); hideFinishButton(); hideNextButton() }
            view.setTitleText("")
            view.hidePageCount()
            view.hideProgressSpinner()
            view.showCloseButton(parseColor(model.closeButtonColor))
        }
    }
}
