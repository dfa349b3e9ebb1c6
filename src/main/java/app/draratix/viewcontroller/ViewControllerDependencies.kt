/*
 * Bundles the UI components, coroutine scope and result listener handed to a view controller.
 */
package app.draratix.viewcontroller

import app.draratix.events.ActivityResultEventListener
import app.draratix.events.ActivityResultListener

import com.draratix.android.sdk.api.data.UiComponents

import kotlinx.coroutines.CoroutineScope

class ViewControllerDependencies(
    activityResultListener: ActivityResultEventListener,
    val uiComponents: UiComponents,
    val scope: CoroutineScope
) {
    /**
     * Kept only under the wider ActivityResultListener type; the constructor argument is not
     * itself stored.
     */
    val eventListener: ActivityResultListener = activityResultListener
}
