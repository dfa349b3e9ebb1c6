/*
 * Drives a full-screen ad screen inside a host AppCompatActivity. It builds the root layout and
 * owns an AdWebView made by the factory, and it passes lifecycle, size, visibility and exit events
 * on through the delegated connector and lifecycle adapter. Subclasses supply restoreState, and
 * the *Coroutine extension functions do the work for each message. The host must call handleCreate
 * before anything reads layout, then handleStop and handleDestroy. Coroutines it launches run on
 * mainDispatcher as children of job.
 */
package app.draratix.viewcontroller

import L7.X0_2

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver

import com.draratix.android.sdk.activity.BaseViewControllerListener
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.AdWebView

import core.PresentationListener
import core.SdkCore
import dialog.AlertDialogView
import dialog.DialogActionHandler
import dialog.DialogHost
import dialog.DialogPresenter
import events.ActivityResultListener
import events.EventPublisher
import fullscreen.FullScreenNativeCallbacks
import fullscreen.FullScreenNativeObject
import fullscreen.FullScreenSharedConnector
import lifecycle.DefaultLifecycleEventAdapter
import lifecycle.LifecycleEventAdapter
import model.BaseAd
import model.Orientation
import network.NetworkConnectionListener
import network.NetworkConnectionMonitor
import overlay.AdOverlay
import overlay.AdOverlayView
import overlay.DefaultImageCapturer
import overlay.ImageCapturer
import powersave.PowerSaveMode
import sdk.R
import tracking.Tracker
import util.DetachableClickListener
import util.InternetConnectionDialog
import util.fromPxToDp
import web.WebViewFactory

import kotlin.coroutines.CoroutineContext
import kotlin.math.floor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Most of the listed interfaces are implemented by delegation (`by`) to the matching constructor
 * arguments, so their members forward to those objects. mainDispatcher, job,
 * lifecycleEventAdapter, draraTixOverlay and imageCapturer are taken as arguments here, and the
 * secondary constructor fills them in.
 */
abstract class BaseViewController(
    val activity: AppCompatActivity,
    private val savedState: Bundle?,
    protected val draraTixBaseViewControllerListener: BaseViewControllerListener,
    protected val activityResultListener: ActivityResultListener,
    private val powerSaveMode: PowerSaveMode,
    webViewFactory: WebViewFactory,
    protected val tracker: Tracker?,
    protected val baseAd: BaseAd,
    scope: CoroutineScope,
    protected val mainDispatcher: CoroutineDispatcher,
    protected val networkConnectionMonitor: NetworkConnectionMonitor,
    protected val internetConnectionDialog: InternetConnectionDialog,
    protected val job: Job,
    eventPublisher: EventPublisher,
    protected val lifecycleEventAdapter: LifecycleEventAdapter,
    protected val draraTixOverlay: AdOverlay,
    protected val imageCapturer: ImageCapturer,
    val fullScreenSharedConnector: FullScreenSharedConnector
) : CoroutineScope,
    FullScreenNativeCallbacks,
    FullScreenSharedConnector by fullScreenSharedConnector,
    InternetConnectionDialog by internetConnectionDialog,
    LifecycleEventAdapter by lifecycleEventAdapter,
    NetworkConnectionListener,
    ImageCapturer by imageCapturer,
    DialogHost,
    DialogActionHandler,
    PresentationListener,
    LifecycleObserver,
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Supplies defaults for the primary constructor: Dispatchers.Main, the Job returned by X0_2.a
     * for the scope's Job, a DefaultLifecycleEventAdapter on the same publisher and scope, a new
     * AdOverlayView and a DefaultImageCapturer.
     */
    constructor(
        activity: AppCompatActivity,
        savedState: Bundle?,
        draraTixBaseViewControllerListener: BaseViewControllerListener,
        activityResultListener: ActivityResultListener,
        powerSaveMode: PowerSaveMode,
        webViewFactory: WebViewFactory,
        tracker: Tracker?,
        baseAd: BaseAd,
        scope: CoroutineScope,
        networkConnectionMonitor: NetworkConnectionMonitor,
        internetConnectionDialog: InternetConnectionDialog,
        eventPublisher: EventPublisher,
        fullScreenSharedConnector: FullScreenSharedConnector
    ) : this(
        activity,
        savedState,
        draraTixBaseViewControllerListener,
        activityResultListener,
        powerSaveMode,
        webViewFactory,
        tracker,
        baseAd,
        scope,
        Dispatchers.Main,
        networkConnectionMonitor,
        internetConnectionDialog,
        X0_2.a(scope.coroutineContext[Job]),
        eventPublisher,
        DefaultLifecycleEventAdapter(eventPublisher, scope),
        AdOverlayView(activity, true, 2),
        DefaultImageCapturer(),
        fullScreenSharedConnector
    )

    /**
     * Created before the init block runs, because Kotlin runs property initializers and init
     * blocks in declaration order. This controller is both the presenter's host and its action
     * handler.
     */
    val dialogPresenter = DialogPresenter(AlertDialogView(), this, this)

    /**
     * Kept so that handleDestroy can dismiss it and onOfferCancelConfirmed can check whether it is
     * showing. It is stored even when the activity was finishing and the dialog was never shown.
     */
    private var offerCancelDialog: AlertDialog? = null

    /**
     * Has no initializer, which Kotlin allows because the init block always assigns it.
     */
    var webView: AdWebView

    /**
     * Gates the closeAdCoroutine launch in handleStop.
     */
    var layoutReady = false

    var isFinishingFlag = false
    /**
     * Last layout size in pixels. The value -1 never matches a real size, so the first
     * onGlobalLayout always reports a size.
     */
    private var lastWidth: Int = -1
    private var lastHeight: Int = -1

    abstract fun restoreState(savedState: Bundle)

    /**
     * Assigned in createLayout. Reading it earlier, as onGlobalLayout or handleStop do, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var layout: RelativeLayout

    /**
     * Registers the native object and the presentation listener. It then creates the web view,
     * gives it the containing activity and initializes it with the identifier and ad id before
     * storing it.
     */
    init {
        setNativeObject(FullScreenNativeObject(this, this))

        SdkCore.getInstance().presentationController?.addListener(this)

        val webView = webViewFactory.createWebView(identifier, baseAd.id)
        webView.setContainingActivity(activity)

        webView.initialize(identifier, baseAd.id)

        this.webView = webView
    }

    fun getPowerSaveMode() = powerSaveMode

    /**
     * Called on every layout pass, but only a changed pixel size is passed on, in whole dp. For
     * example, if fromPxToDp gives 392.7 for the width, floor makes it 392.
     */
    override fun onGlobalLayout() {
        val screenWidth = layout.width
        val screenHeight = layout.height

        if (lastHeight != screenHeight || lastWidth != screenWidth) {
            lastHeight = screenHeight
            lastWidth = screenWidth

            val width = floor(screenWidth.fromPxToDp(activity.baseContext)).toInt()
            val height = floor(lastHeight.fromPxToDp(activity.baseContext)).toInt()

            onSizeChanged(width, height)
        }
    }

    /**
     * Runs the create steps in order: the lifecycle event, then the layout that later steps and
     * callbacks need, then the orientation lock from the ad, and last restoreState when a saved
     * bundle was given.
     */
    fun handleCreate() {
        sendLifecycleEvent("onCreate")

        createLayout()

        when (baseAd.orientation) {
            // The cast throws ClassCastException unless the listener is that activity type. Any
            // other orientation value leaves the requested orientation as it was.
            Orientation.PORTRAIT -> (draraTixBaseViewControllerListener as DraraTixOfferViewerActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Orientation.LANDSCAPE -> (draraTixBaseViewControllerListener as DraraTixOfferViewerActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> Unit
        }

        savedState?.let { restoreState(it) }
    }

    /**
     * Reports the ad as hidden and stops network and layout callbacks to this controller. It
     * closes the ad only when layoutReady is set.
     */
    fun handleStop() {
        sendLifecycleEvent("onStop")

        fullScreenSharedConnector.onVisibilityChanged(false)

        networkConnectionMonitor.removeListener(this)

        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        if (layoutReady) {
            launch { closeAdCoroutine() }
        }
    }

    open fun createLayout() {
        layout = RelativeLayout(activity).apply {
            id = R.id.draratix_root_layout
            setBackgroundColor(Color.BLACK)
        }
        activity.setContentView(layout, RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })
    }

    /**
     * Dismisses any open dialogs first, then launches the close and cleanup coroutines in this
     * controller's scope, so cancelling job stops them.
     */
    open fun handleDestroy() {
        sendLifecycleEvent("onDestroy")

        (dialogPresenter.view as AlertDialogView).dialog?.dismiss()

        offerCancelDialog?.dismiss()

        internetConnectionDialog.dismissDialog()

        launch { closeAdCoroutine() }
        launch { cleanUpCoroutine() }
    }

    override fun finishActivity() {
        activity.finish()
    }

    /**
     * Moves to Dispatchers.Main so that nativeFlagCoroutine runs on the UI thread whichever thread
     * calls it.
     */
    override suspend fun onNativeFlagChanged(flag: Boolean) {
        withContext(Dispatchers.Main) {
            nativeFlagCoroutine()
        }
    }

    override suspend fun onNativeMessage(message: String) {
        withContext(Dispatchers.Main) {
            nativeMessageCoroutine(message)
        }
    }

    /**
     * Handler for the cancelText button. It closes the dialog if the stored one is still showing,
     * then launches deferredInitCoroutine, which calls the connector's onExitPressed.
     */
    fun onOfferCancelConfirmed(dialog: DialogInterface, which: Int) {
        offerCancelDialog?.let {
            if (it.isShowing) {
                dialog.dismiss()
            }
        }
        launch { deferredInitCoroutine() }
    }

    /**
     * Built on every read. job ties launched coroutines to this controller's lifetime,
     * mainDispatcher picks their thread and the name labels them.
     */
    override val coroutineContext: CoroutineContext
        get() = job + mainDispatcher + CoroutineName("DraraTixBaseViewController")

    companion object {
        // Builds the exit-confirmation dialog for d. Only the cancelText button acts, through
        // onOfferCancelConfirmed. The dismissText button has no listener, so it just closes the
        // dialog, as do back and an outside touch.
        fun showOfferCancelAlertDialog(d: BaseViewController, alertMessage: String, cancelText: String, dismissText: String) {
            DraraTixLog.d("Displaying offerCancelAlertDialog")

            val listener = DialogInterface.OnClickListener { dialog, which ->
                d.onOfferCancelConfirmed(dialog, which)
            }
            val button = DetachableClickListener(listener)

            val alertDialog = AlertDialog.Builder(d.activity)
                    .run {
                        setMessage(alertMessage)
                        setCancelable(true)
                        setOnCancelListener {
                            dismissDialog(it)
                        }
                        setPositiveButton(dismissText, null)
                        setNegativeButton(cancelText, button)
                        create()
                    }

            alertDialog.run {
                setCanceledOnTouchOutside(true)
                // On a finishing activity the dialog is not shown, but it is still built and
                // stored below.
                if (!d.activity.isFinishing) {
                    DraraTixLog.d("Displaying offerCancelAlertDialog")
                    show()
                } else {
                    DraraTixLog.d("Not displaying offerCancelAlertDialog because activity is finishing")
                }
            }

            button.clearOnDetach(alertDialog)
            d.offerCancelDialog = alertDialog
        }

        private fun dismissDialog(it: DialogInterface) {
            it.dismiss()
        }
    }
}
