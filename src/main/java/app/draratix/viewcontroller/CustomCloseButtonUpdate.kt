/*
 * Adds or removes a small plain View in the top-right corner of the presenter's layout that closes
 * the ad when tapped. It keeps that view's registration with the measurement session in step with
 * its presence in the layout.
 */
package app.draratix.viewcontroller

import android.view.View
import android.widget.RelativeLayout

import app.draratix.R
import app.draratix.utility.toPx

import com.draratix.android.sdk.utility.DraraTixLog

class CustomCloseButtonUpdate(private val presenter: BaseViewController, private val visible: Boolean) {
    suspend fun execute() {
        if (visible) {
            // Looks the button up by id so repeated show calls never add a second copy.
            if (presenter.layout.findViewById<View>(R.id.draratix_custom_close) != null) {
                DraraTixLog.d("Custom close already enabled.")
                return
            }
            // A bare View draws nothing of its own; a tap goes through onCloseClicked to the
            // shared connector's close.
            val btnCustomClose = View(presenter.activity).apply {
                id = R.id.draratix_custom_close
                setOnClickListener { onCloseClicked(presenter, this) }
            }
            // Width and height are 1 passed through toPx, and the margins below are 15 through
            // toPx, placing the view that far from the top and right edges.
            val relativeParams =
                RelativeLayout.LayoutParams(
                    1.toPx(presenter.activity.baseContext),
                    1.toPx(presenter.activity.baseContext))
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            relativeParams.setMargins(
                0,
                15.toPx(presenter.activity),
                15.toPx(presenter.activity),
                0)
            // Added to the layout before registration, so the view is already attached when the
            // session is given it.
            presenter.layout.addView(btnCustomClose, relativeParams)
            // Register the close button as a friendly obstruction with the measurement session
            presenter.adSessionHolder?.let { holder ->
                try {
                    // An IllegalArgumentException from the session is only logged, so the button
                    // stays in place and usable even if registration fails.
                    holder.session?.adSession?.a(btnCustomClose)
                } catch (e: IllegalArgumentException) {
                    DraraTixLog.e("Error registering obstruction with error msg - ${e.localizedMessage}")
                }
            }
        } else {
            // Hiding when no button exists does nothing; otherwise the view leaves the layout
            // before it is unregistered.
            val btnCustomClose = presenter.layout.findViewById<View>(R.id.draratix_custom_close)
            if (btnCustomClose != null) {
                presenter.layout.removeView(btnCustomClose)
                presenter.adSessionHolder?.let { holder ->
                    try {
                        holder.session?.removeFriendlyObstruction(btnCustomClose)
                    } catch (e: IllegalArgumentException) {
                        DraraTixLog.e("Error removing registered obstruction with error msg - ${e.localizedMessage}")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Every tap ends in the shared connector's close.
         */
        fun onCloseClicked(presenter: BaseViewController, view: View) {
            presenter.fullScreenSharedConnector.close()
        }
    }
}
