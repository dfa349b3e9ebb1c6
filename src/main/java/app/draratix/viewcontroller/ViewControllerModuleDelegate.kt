/*
 * Wraps a ViewControllerModule and forwards every ViewControllerComponent call to it unchanged, so
 * callers reach the same services through either object. Its one addition is
 * createViewerPresenter, which reads the ad held by that module and picks the controller class for
 * it. It takes each constructor argument from the same forwarded getters. Every getter asks the
 * module again on each call, so nothing is cached at this level.
 */
package app.draratix.viewcontroller

import android.content.Context
import android.os.Bundle

import app.draratix.analytics.ClientErrorController
import app.draratix.analytics.ErrorReporter
import app.draratix.cache.CacheController
import app.draratix.consent.ConsentController
import app.draratix.events.ActivityResultEventListener
import app.draratix.events.ActivityResultListener
import app.draratix.events.AdEventHandler
import app.draratix.events.EventPublisher
import app.draratix.events.LifecycleEventHandler
import app.draratix.fullscreen.FullScreenEventFlow
import app.draratix.fullscreen.FullScreenSharedConnector
import app.draratix.module.ApplicationComponent
import app.draratix.module.ApplicationModule
import app.draratix.module.ViewControllerComponent
import app.draratix.module.ViewControllerModule
import app.draratix.om.AdSessionHolder
import app.draratix.placement.PlacementController
import app.draratix.presentation.PresentationController
import app.draratix.presentation.PresentationDelegate
import app.draratix.state.AdProgressTracker
import app.draratix.state.AdStateMachine
import app.draratix.state.AdStateTracker
import app.draratix.timer.TimerController
import app.draratix.tracking.TrackingEventPublisher
import app.draratix.utility.ConnectivityMonitor
import app.draratix.utility.ImageCacheManager
import app.draratix.utility.StorageHelper
import app.draratix.visibility.VisibilityTracker
import app.draratix.webview.WebViewFactory

import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.activity.ViewControllerListener
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.api.data.WebTrafficAd

import kotlinx.coroutines.CoroutineScope

/**
 * Implements ViewControllerComponent purely by delegation; adding a method to that interface needs
 * a matching forwarder here.
 */
class ViewControllerModuleDelegate(
    viewControllerModule: ViewControllerModule
) : ViewControllerComponent {
    /**
     * Held as the interface type, so only ViewControllerComponent members are reachable through
     * it; the module passed in is the only source of every value this class returns.
     */
    val delegate: ViewControllerComponent = viewControllerModule

    /**
     * The plain forwarders that follow add no logic, caching or null handling.
     */
    override fun storageHelper(): StorageHelper =
        delegate.storageHelper()

    override fun webViewFactory(): WebViewFactory =
        delegate.webViewFactory()

    override fun imageCacheManager(): ImageCacheManager =
        delegate.imageCacheManager()

    override fun clientErrorController(): ClientErrorController =
        delegate.clientErrorController()

    override fun errorReporter(): ErrorReporter =
        delegate.errorReporter()

    override fun applicationComponent(): ApplicationComponent =
        delegate.applicationComponent()

    /**
     * Only the default controller branch uses this tracker; the web traffic branch takes
     * adProgressTracker instead.
     */
    override fun adStateTracker(): AdStateTracker =
        delegate.adStateTracker()

    override fun adProgressTracker(): AdProgressTracker =
        delegate.adProgressTracker()

    /**
     * Only the web traffic branch passes this on.
     */
    override fun baseUrl(): String =
        delegate.baseUrl()

    override fun consentController(): ConsentController =
        delegate.consentController()

    override fun trackingEventPublisher(): TrackingEventPublisher =
        delegate.trackingEventPublisher()

    override fun lifecycleEventHandler(): LifecycleEventHandler =
        delegate.lifecycleEventHandler()

    /**
     * Read twice in createViewerPresenter, once for the type check and again for the cast or
     * constructor argument.
     */
    override fun ad(): Ad =
        delegate.ad()

    override fun presentationDelegate(): PresentationDelegate =
        delegate.presentationDelegate()

    override fun adStateMachine(): AdStateMachine =
        delegate.adStateMachine()

    override fun scope(): CoroutineScope =
        delegate.scope()

    override fun adSessionHolder(): AdSessionHolder =
        delegate.adSessionHolder()

    override fun context(): Context =
        delegate.context()

    override fun placementController(): PlacementController =
        delegate.placementController()

    override fun activityResultListener(): ActivityResultListener =
        delegate.activityResultListener()

    override fun adEventHandler(): AdEventHandler =
        delegate.adEventHandler()

    override fun timerController(): TimerController =
        delegate.timerController()

    override fun connectivityMonitor(): ConnectivityMonitor =
        delegate.connectivityMonitor()

    override fun fullScreenEventFlow(): FullScreenEventFlow =
        delegate.fullScreenEventFlow()

    override fun visibilityTracker(): VisibilityTracker =
        delegate.visibilityTracker()

    override fun cacheController(): CacheController =
        delegate.cacheController()

    override fun presentationController(): PresentationController =
        delegate.presentationController()

    /**
     * Returns whatever the module builds, already typed as ViewControllerModuleDelegate; no
     * further wrapping is added here.
     */
    override fun createViewControllerModule(
        applicationModule: ApplicationModule,
        ad: Ad,
        activityResultListener: ActivityResultListener,
        eventPublisher: EventPublisher,
        fullScreenSharedConnector: FullScreenSharedConnector
    ): ViewControllerModuleDelegate =
        delegate.createViewControllerModule(applicationModule, ad, activityResultListener, eventPublisher, fullScreenSharedConnector)

    /**
     * Forwarded to the module, the same object adSessionHolder() reads from.
     */
    override fun setAdSessionHolder(holder: AdSessionHolder) =
        delegate.setAdSessionHolder(holder)

    /**
     * Forwarded; the dependency bundle is built by the module, not here.
     */
    override fun createDependencies(
        activityResultListener: ActivityResultEventListener,
        uiComponents: UiComponents
    ): ViewControllerDependencies =
        delegate.createDependencies(activityResultListener, uiComponents)

    /**
     * Forwarded with arguments unchanged; the same MutableList object reaches the module, so
     * changes made to it on either side are visible to the caller.
     */
    override fun createRequiredInfoContext(
        activityResultListener: ActivityResultEventListener,
        imageCacheManager: ImageCacheManager,
        uiComponents: UiComponents,
        requiredInformation: MutableList<Any?>
    ): RequiredInfoContext =
        delegate.createRequiredInfoContext(activityResultListener, imageCacheManager, uiComponents, requiredInformation)

    /**
     * Construct the appropriate [BaseViewController]
     * implementation for the given [DraraTixOfferViewerActivity].
     */
    fun createViewerPresenter(
        activity: DraraTixOfferViewerActivity,
        bundle: Bundle?,
        viewControllerListener: ViewControllerListener
    ): BaseViewController = when {
        // Only the exact, case-sensitive string "web_traffic" selects WebTrafficPresenter; any
        // other type, including "Web_Traffic" or an unknown one, falls to DefaultViewController.
        // This branch casts the ad to WebTrafficAd, so an ad reporting that type must be that
        // class or the cast throws ClassCastException. The two branches differ in what they take:
        // only the web traffic presenter gets baseUrl, adProgressTracker and imageCacheManager,
        // while the default controller gets the ad uncast and adStateTracker.
        delegate.ad().type == "web_traffic" -> WebTrafficPresenter(
            activity,
            bundle,
            delegate.baseUrl(),
            delegate.ad() as WebTrafficAd,
            viewControllerListener,
            delegate.adProgressTracker(),
            delegate.imageCacheManager(),
            delegate.webViewFactory(),
            delegate.activityResultListener(),
            delegate.adSessionHolder(),
            delegate.trackingEventPublisher(),
            delegate.scope(),
            delegate.clientErrorController(),
            delegate.connectivityMonitor(),
            delegate.adEventHandler(),
            delegate.fullScreenEventFlow()
        )
        else -> DefaultViewController(
            activity,
            bundle,
            delegate.ad(),
            viewControllerListener,
            delegate.webViewFactory(),
            delegate.adStateTracker(),
            delegate.activityResultListener(),
            delegate.adSessionHolder(),
            delegate.trackingEventPublisher(),
            delegate.scope(),
            delegate.clientErrorController(),
            delegate.connectivityMonitor(),
            delegate.adEventHandler(),
            delegate.fullScreenEventFlow()
        )
    }
}
