/*
 * Applies each emitted TileSection to the fragment's section list and rows adapter, matching
 * sections by sectionId. An unknown section with data is inserted at its position among
 * loadedModules. A known section with data has its row's items replaced, and a known section
 * without data has its row removed. First, an inline module whose recording RecordingManager no
 * longer holds is hidden. Completion and error both stop the playing state.
 */
package app.recordings;

import rx.Subscriber;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.rest.data.Recording;

import app.analytics.RemoteLogHub;
import app.browse.paging.NoOpKeyInterceptor;
import d.a.a.a.b.tiles.ContentSection;
import d.a.a.a.b.tiles.TileSection;
import app.tv.presenters.FullBleedRowPresenter;

import java.util.Collections;
import java.util.Iterator;

import androidx.leanback.widget.ArrayObjectAdapter;

public class SectionUpdateObserver extends Subscriber {

    public final NetworkModuleFragment fragment;

    public SectionUpdateObserver(NetworkModuleFragment param) {
        fragment = param;
    }

    @Override
    public void onCompleted() {
        fragment.viewModel.getStatusData().setValue("");
        fragment.setPlaying(false);
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.setPlaying(false);
        RemoteLogHub.getInstance().log(NetworkModuleFragment.TAG, EventConstants.LogLevel.ERROR, "Error occurs on loadSections() : {}", throwable);
    }

    @Override
    public void onNext(Object item) {
        // Each emitted item must be a TileSection; anything else throws ClassCastException.
        TileSection s = (TileSection) item;
        InlineInfoController controller = fragment.contentHelper;
        if (controller.contentData != null) {
            Recording recording = controller.contentData.recording;
            // The recording is gone from the manager, so its inline module is closed.
            if (recording != null && RecordingManager.instance.getRecordingById(recording.id) == null) {
                controller.hide();
            }
        }
        NetworkModuleFragment temp = fragment;
        TileSection tileSection = null;
        int sectionIndex = -1;
        // The first module with the same sectionId wins, and sectionIndex stays -1 when none
        // matches.
        for (TileSection tileSection2 : temp.modules) {
            if (tileSection2.sectionId.equals(s.sectionId)) {
                tileSection = tileSection2;
                sectionIndex = temp.modules.indexOf(tileSection2);
                break;
            }
        }
        // A section that is new and has no data is ignored.
        if (tileSection == null) {
            if (s.hasData()) {
                // A new section goes to the position it has among the loaded modules.
                Iterator<TileSection> it = temp.loadedModules.iterator();
                int templateIndex = -1;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    TileSection tileSection3 = it.next();
                    if (tileSection3.sectionId.equals(s.sectionId)) {
                        templateIndex = temp.loadedModules.indexOf(tileSection3);
                        break;
                    }
                }
                // Inserted only if loadedModules also holds it. templateIndex indexes both modules
                // and rowsAdapter, which must stay aligned.
                if (templateIndex != -1) {
                    int selectedPosition = temp.modulesFragment.getSelectedPosition();
                    // The selected row's adapter is taken before the insert shifts positions.
                    ArrayObjectAdapter rowPresenter = temp.getRowAdapter(selectedPosition);
                    temp.modules.add(templateIndex, s);
                    // A full_bleed section is appended at the end of rowsAdapter rather than at
                    // templateIndex.
                    if ("full_bleed".equals(s.templateId)) {
                        ArrayObjectAdapter fullBleedRows = temp.rowsAdapter;
                        FullBleedRowPresenter.FullBleedModuleItem rt = new FullBleedRowPresenter.FullBleedModuleItem(s);
                        fullBleedRows.add(fullBleedRows.size(), rt);
                    } else {
                        temp.rowsAdapter.add(templateIndex, temp.presenterSelector.buildRow(s, temp.navigationHelper));
                    }
                    // Example: with row 4 selected and an insert at 2, the selection moves to 5.
                    // With row 2 selected and an insert at 2, it stays 2, which is now the new
                    // row.
                    int adjustedIndex = selectedPosition > templateIndex ? selectedPosition + 1 : selectedPosition;
                    // The delay is 100 ms when the new row occupies the selected index, and 0
                    // otherwise.
                    temp.mainHandler.postDelayed(() -> temp.onRowLoaded(adjustedIndex, rowPresenter),
                            adjustedIndex == templateIndex ? 100 : 0);
                }
                return;
            }
            return;
        }
        if (s.hasData()) {
            // When the old section was replaced, only the row's items are swapped, and the row
            // object stays in place.
            if (Collections.replaceAll(temp.modules, tileSection, s)) {
                ArrayObjectAdapter subNav = temp.getRowAdapter(sectionIndex);
                if (subNav != null) {
                    subNav.setItems(s.data, new NoOpKeyInterceptor());
                    return;
                }
                return;
            }
            return;
        }
        // A known section that now has no data loses its row.
        int selectedPosition = temp.modulesFragment.getSelectedPosition();
        ArrayObjectAdapter rowPresenter2 = temp.getRowAdapter(selectedPosition);
        // Removes from modules and rowsAdapter at the same index so the two stay aligned.
        temp.modules.remove(sectionIndex);
        ArrayObjectAdapter placeHolder = temp.rowsAdapter;
        placeHolder.remove(placeHolder.get(sectionIndex));
        // Example: removing row 1 with row 3 selected reselects 2, the same row. Removing the
        // selected row itself changes nothing further.
        if (sectionIndex != selectedPosition) {
            if (selectedPosition > sectionIndex) {
                selectedPosition--;
            }
            int adapterSize = selectedPosition;
            // Keep the selection on the same row after the removed one.
            temp.modulesFragment.getRowsSupportFragment().setSelectedPosition(adapterSize, false);
            // If the selected row can display the module, it is hidden and the cached module
            // re-injected.
            if (temp.canDisplayRow(rowPresenter2)) {
                temp.contentHelper.hide();
                temp.contentHelper.scheduleInject();
            }
        }
    }
}
