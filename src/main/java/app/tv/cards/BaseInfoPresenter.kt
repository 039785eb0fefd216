package app.tv.cards

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.channel.switching.ProgramInfoView
import app.content.AppUtils
import app.content.util.ContentUtils
import app.di.AppComponent
import app.epg.loader.OverlayAttachListener
import app.epg.loader.OverlayPlaceholder
import app.episodes.view.CardView
import app.recording.KeyShortcutPresenter
import app.ui.inline.ContentItem
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.util.DeviceType

/**
 * Base presenter for info panels. Each bind runs item state, then model, then focus restore, then
 * overlay binding.
 */
abstract class BaseInfoPresenter<T : ContentItem, in V : CardView>
    (protected val activity: Activity,
     protected val recordButtonPresenter: KeyShortcutPresenter,
     protected val layoutResId: Int,
     val actionListener: ContentActionListener,
     protected val playbackEnabled: Boolean) : Presenter() {

    /**
     * ID of the button that last gained focus or was clicked. It is restored on the next bind of
     * the same position and then cleared.
     */
    private var savedFocusId: Int? = null
    /**
     * Position of the previous bind. Focus is restored only when the same position is bound again.
     */
    private var lastBoundId = 0
    private val playbackHelper = OverlayPlaceholder()

    protected abstract fun doBindModel(viewHolder: @UnsafeVariance V, data: T)

    protected abstract fun doBindItemState(viewHolder: @UnsafeVariance V, data: T)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(viewHolder1: ViewHolder, item1: Any) {


        // These unchecked casts only check against the erased bounds CardView and ContentItem.
        val viewHolder = viewHolder1 as V
        val item = item1 as T

        doBindItemState(viewHolder, item)

        doBindModel(viewHolder, item)

        val view = viewHolder1.view

        // Update the focus as new data is available
        if (savedFocusId != null) {
            // If a different position is bound, the saved focus is dropped without being applied.
            if (item.position() == lastBoundId) {
                val target = view.findViewById<View>(savedFocusId!!)
                // Off Fire TV with the home cache enabled, focus is requested once after 100 ms.
                // Otherwise it is requested now and again on the next message-loop pass.
                if (AppManager.getDeviceType() != DeviceType.FIRE_TV && AppManager.getModels().homeCache.isEnabled()) {
                    target?.postDelayed(FocusRequestRunnable(0, target), 100)
                } else {
                    target?.requestFocus()

                    if (target != null) {
                        target.post(FocusRequestRunnable(1, target))
                    }
                }
            }
            savedFocusId = null
        }

        // Bind overlay
        if (playbackEnabled && viewHolder is ProgramInfoView && item.isPlayable()) {
            val playBack = viewHolder as ProgramInfoView
            val content = item.contentData()!!
            val playerHelper = playBack.infoPanel
            val rootView = playBack.rootView

            if (content.dataType == ContentData.Type.PROGRAM && content.isOnAir) {
                val component = AppManager.getComponent() as AppComponent.RestClientComponent
                if (component.getLoginController().loginStatus == LoginStatus.LoggedIn
                        && !ContentUtils.isParentallyRestricted(content)) {
                    val program = content.program
                    val ch = AppManager.getModels().playbackManager.getChannelById(program.channel_id)
                    @Suppress("SENSELESS_COMPARISON")
                    if (ch != null
                            && (!AppUtils.isUserOutOfHome() || ch.outOfHomeEnabled)) {
                        rootView.addOnAttachStateChangeListener(OverlayAttachListener(playerHelper!!,
                                activity, rootView, ch))
                    }
                }
            }
        }

        // Set last, so the focus check above compares against the previous bind.
        lastBoundId = item.position()
    }

    /**
     * Captures the focus for the given view. That way, we can re-apply focus in the bind method. See [onBindViewHolder]
     *
     * @param view the view
     */
    private fun captureFocus(view: View) {
        // If nothing inside the view has focus, this stores null and the next restore is skipped.
        val focusedView = view.findFocus()
        savedFocusId = focusedView?.id
    }

    /**
     * When playback is enabled, sets a listener to track focus change in all the given buttons of this info panel.
     *
     *
     * In addition, [captureFocus] is called whenever a click event happens.
     *
     * @param views the array of views to listen on
     */
    protected fun trackFocusAndClick(vararg views: View) {
        // Focus tracking is added only when playback is enabled; click wrapping is always added.
        for (view in views) {
            if (playbackEnabled) {
                val childListener = view.onFocusChangeListener
                val listener = View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        captureFocus(v)
                    }
                    childListener?.onFocusChange(v, hasFocus)
                }
                view.onFocusChangeListener = listener
            }

            // Hook up ourselves to the original click listener.
            // Need to use Java reflection since one is not given.
            var childListener: View.OnClickListener? = null
            // View has no getter for its click listener, so the private mListenerInfo field is
            // read through reflection. On any failure, including no listener being set,
            // childListener stays null and the click only captures focus.
            try {
                val listenerInfoClass = Class.forName("android.view.View")
                val listenerInfo = listenerInfoClass.getDeclaredField("mListenerInfo")
                listenerInfo.isAccessible = true
                val mListenerInfoObject = listenerInfo.get(view)
                val mOnClickListenerClass = Class.forName("android.view.View\$ListenerInfo")
                val mOnClickListener = mOnClickListenerClass.getDeclaredField("mOnClickListener")
                childListener = mOnClickListener[mListenerInfoObject] as View.OnClickListener
            } catch (e: Exception) {
                Log.e("Reflection", "Exception! $e")
            }

            val childListener0 = childListener
            val listener = View.OnClickListener { v ->
                captureFocus(v)
                childListener0?.onClick(v)
            }
            // Overwrite the original with our listener which captures focus and then calls the original.
            view.setOnClickListener(listener)
        }
    }

    /**
     * Call this every time the visibility of your buttons change.
     * The linear focus flow in the info panel will be updated to skip views that are not visible.
     *
     * @param views the array of views containing only the buttons on the panel, in the order that they will appear
     */
    protected fun updateFocusChain(vararg views: View) {
        // Clears left and right overrides on the visible buttons, then points the first button's
        // left and the last button's right at themselves. Example: with play hidden, record's left
        // and more info's right are pinned. Hidden buttons keep their old IDs.
        val visibleViews = ArrayList<View>()
        for (v in views) {
            if (v.visibility == View.VISIBLE) {
                visibleViews.add(v)
            }
        }

        // If no button is visible, nothing changes.
        if (visibleViews.isNotEmpty()) {
            for (v in visibleViews) {
                v.nextFocusLeftId = View.NO_ID
                v.nextFocusRightId = View.NO_ID
            }
            val firstView = visibleViews[0]
            firstView.nextFocusLeftId = firstView.id
            val lastView = visibleViews[visibleViews.size - 1]
            lastView.nextFocusRightId = lastView.id
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val root = inflater.inflate(layoutResId, parent, false)
        return createViewHolder(root)
    }

    /**
     * A recycled panel drops its inline overlay, so no preview keeps playing in a view that is
     * bound to other content next.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        if (viewHolder is ProgramInfoView) {
            viewHolder.infoPanel.hideOverlay(viewHolder.rootView)
        }
    }

    protected abstract fun createViewHolder(root: View): ViewHolder
}
