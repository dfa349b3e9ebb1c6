/*
 * Replaces the countdown, finish button and spinner in the web traffic header with the next
 * button, whose text, colours and size all come from the header model.
 */
package app.draratix.viewcontroller

import app.draratix.utility.parseColor

class ShowNextButtonUpdate(private val presenter: WebTrafficPresenter) {
    suspend fun execute() = with(presenter) {
        webTrafficHeaderPresenter.run {
            view.run { hideCountDown(); hideFinishButton(); hideProgressSpinner() }
            view.showNextButton(
                model.nextButtonText,
                parseColor(model.nextButtonColor),
                parseColor(model.nextButtonTextColor),
                model.nextButtonWidth,
                model.nextButtonHeight
            )
        }
    }
}
