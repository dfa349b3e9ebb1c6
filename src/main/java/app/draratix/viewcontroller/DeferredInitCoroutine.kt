/*
 * Treats a confirmed offer cancel as an exit press on the connector.
 */
package app.draratix.viewcontroller

internal suspend fun BaseViewController.deferredInitCoroutine() {
    fullScreenSharedConnector.onExitPressed()
}
