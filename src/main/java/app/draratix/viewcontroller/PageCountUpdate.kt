/*
 * Shows the page number in the header's page-count colour and restores the model title, which
 * FinishHeaderUpdate clears when closing.
 */
package app.draratix.viewcontroller

import app.draratix.utility.parseColor

class PageCountUpdate(private val pageIndex: Int, private val presenter: WebTrafficPresenter) {
    suspend fun execute() {
        with(presenter.webTrafficHeaderPresenter) {
            view.run {
                setPageCount(pageIndex, parseColor(model.pageCountColor))
                setTitleText(model.title)
            }
        }
    }
}
