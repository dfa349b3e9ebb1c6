/*
 * Groups the image cache, UI components, mutable requiredInformation list, coroutine scope and
 * result listener into one object passed around together.
 */
package app.draratix.viewcontroller

import app.draratix.events.ActivityResultEventListener
import app.draratix.events.ActivityResultListener
import app.draratix.utility.ImageCacheManager

import com.draratix.android.sdk.api.data.UiComponents

import kotlinx.coroutines.CoroutineScope

class RequiredInfoContext(
    activityResultListener: ActivityResultEventListener,
    val imageCache: ImageCacheManager,
    val uiComponents: UiComponents,
    val requiredInformation: MutableList<Any?>,
    val scope: CoroutineScope
) {
    /**
     * Exposed only as ActivityResultListener; code needing notifyEvent must cast it back to
     * ActivityResultEventListener.
     */
    val eventListener: ActivityResultListener = activityResultListener
}
