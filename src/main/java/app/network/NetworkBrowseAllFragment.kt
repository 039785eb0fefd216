/*
 * Network page whose modules are headed by a full-width title tile. createModuleSource builds a
 * TVNetworkPageModel from the component's playbackSession, the application context and the network
 * name and title. createModulesFragment hands that same model to the tile. The tile observes the
 * model's network content on the main thread. On success it swaps the placeholder for a network
 * icon; on error it logs and shows the title as text.
 */
package app.network

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.animation.DimenIds
import app.animation.ViewIds
import app.content.ImageLoader
import app.detail.model.DetailMetadata
import app.analytics.RemoteLogHub
import app.di.AppComponent
import app.recordings.FullViewTitleFragment
import app.recordings.NetworkModuleFragment
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.tv.modules.FullViewTitleView
import com.symerex.client.rest.diagnosticCode
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

class NetworkBrowseAllFragment : NetworkModuleFragment() {

    override fun createModulesFragment(): FullViewTitleFragment {
        val fragment = NetworkBrowseAllTile()
        // Relies on moduleSource being the TVNetworkPageModel built by createModuleSource;
        // anything else throws ClassCastException.
        fragment.model = moduleSource as TVNetworkPageModel
        return fragment
    }

    override fun createModuleSource(): DetailMetadata {
        val component = AppManager.getComponent() as AppComponent.RestClientComponent
        return TVNetworkPageModel(
            component.playbackSession,
            context?.applicationContext!!,
            network, networkTitle
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class NetworkBrowseAllTile : FullViewTitleFragment() {
        /**
         * Must be set before the view is created, as createModulesFragment does; otherwise
         * onViewCreated throws UninitializedPropertyAccessException.
         */
        lateinit var model: TVNetworkPageModel
        override fun onInflateTitleView(
            inflater: LayoutInflater, parent: ViewGroup,
            savedInstanceState: Bundle?
        ): View? {
            val view = FullViewTitleView(context, true)
            applyViewPadding(view)
            // Kept for the Single callbacks below, which both skip their work when it is null.
            viewAdapter = view.viewAdapter
            return view
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The Single delivers exactly one of onSuccess or onError, on the main thread, where
            // views may be touched.
            model.networkContent
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<ContentData>() {
                    override fun onSuccess(contentData: ContentData) {
                        val adapter = viewAdapter
                        if (adapter != null) {
                            val description = contentData.description
                            val imageUrl = contentData.imageUrl
                            val title = model.title
                            val titleView = adapter.titleView
                            // The placeholder is hidden and the icon view is looked up by id
                            // before the image request starts.
                            titleView.placeholder.visibility = View.GONE
                            titleView.icon =
                                titleView.findViewById<View>(ViewIds.title_view_icon) as SimpleDraweeView
                            val controllerListener =
                                titleView.TitleListener(title, null)
                            val imageLoader = ImageLoader(titleView.icon)
                            // The loader takes the content's description and imageUrl as its image
                            // id and format, is sized by the title icon dimensions and gets a
                            // listener built from the network title.
                            imageLoader.imageId = description
                            imageLoader.format = imageUrl
                            imageLoader.setSizeRes(
                                DimenIds.title_view_icon_width,
                                DimenIds.title_view_icon_height
                            )
                            imageLoader.controllerListener = controllerListener
                            imageLoader.load()
                            titleView.icon.visibility = View.VISIBLE
                        }
                    }

                    // On failure the error is logged with its diagnostic code, and the network
                    // title is shown as plain text instead of an icon.
                    override fun onError(error: Throwable) {
                        RemoteLogHub.getInstance().log(
                            "NetworkBrowseAllTileViewFragment",
                            EventConstants.LogLevel.ERROR,
                            "Networks api Error ${diagnosticCode(error)}"
                        )
                        val adapter = viewAdapter
                        adapter?.setTitle(model.title)
                    }
                })
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

}
