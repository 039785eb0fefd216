/*
 * Calls the host's loadNextPage from onScrolled when the last visible position is the final item
 * and the host already holds items.
 */
package app.module.child;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.track.model.StringUtils;

public class ModuleScrollListener extends RecyclerView.OnScrollListener {

  public final ModuleChildActivity host;

  public ModuleScrollListener(ModuleChildActivity host) {
    this.host = host;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    int totalItemCount = host.recyclerView.getLayoutManager().getItemCount();
    boolean isNotEmpty = StringUtils.isNotEmpty(host.items);
    // Works with the host's GridLayoutManager. Example: last visible 19 plus 1 equals a count of
    // 20.
    if(isNotEmpty && (((LinearLayoutManager) host.recyclerView.getLayoutManager()).findLastVisibleItemPosition()+1) == totalItemCount) {
      host.loadNextPage();
    }
  }
}
