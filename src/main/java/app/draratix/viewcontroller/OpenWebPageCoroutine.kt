/*
 * Resets the web-traffic screen for page index and loads url in its web view. The page counter is
 * redrawn, the header's countdown and buttons are hidden, and a spinner shows while the page
 * loads.
 */
package app.draratix.viewcontroller

import com.draratix.android.sdk.utility.DraraTixLog

import util.toColor
import web.loadWebPage

internal suspend fun WebTrafficPresenter.openWebPageCoroutine(
    index: Int,
    userAgent: String?,
    url: String?
) {
    DraraTixLog.d("Open Web Page: $index")
    webTrafficHeaderPresenter.view.setPageCountState(index, webTrafficHeaderPresenter.configuration.pageCountColor.toColor())
    resetForNewPage()

    // A null userAgent keeps whatever agent the web view already has.
    if (userAgent != null) {
        webView.setUserAgent(userAgent)
    }

    webView.loadWebPage(url)

    val webViewPresenter = webView.presenter
    if (webViewPresenter != null && webViewPresenter.state.shouldFocus()) {
        webView.requestFocus()
    }
    val presenter = webTrafficHeaderPresenter
    presenter.view.hideCountDown()
    presenter.view.hideFinishButton()
    presenter.view.hideNextButton()

    // Uses the configured spinner color when one is set, otherwise the view's default spinner.
    presenter.configuration.spinnerColor?.let {
        presenter.view.showProgressSpinner(it.toColor())
    } ?: run {
        presenter.view.showProgressSpinner()
    }

    if (webTrafficAd.settings.hideFooter) {
        footerPresenter.view.setVisible(false)
    }
}
