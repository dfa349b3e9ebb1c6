/*
 * Passes enabled to the presenter's listener, which must be an ActivityResultEventListener or the
 * cast throws.
 */
package app.draratix.viewcontroller

import app.draratix.events.ActivityResultEventListener

class NotifyEventAction(private val presenter: NotifyEventPresenter, private val enabled: Boolean) {
    suspend fun execute() { (presenter.eventListener as ActivityResultEventListener).notifyEvent(enabled) }
}
