/*
 * Feeds a tab pager from a `TabRegistry`. Titles and the page count come from the registry, and
 * fragments are created through it by reflection. Every fragment the pager instantiates is written
 * back into the registry's cache, so callers can reach the live pages through the registry.
 */
package app.dalnovik;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;

import androidx.fragment.app.FragmentStatePagerAdapter;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

   public final TabRegistry registry;

   public TabPagerAdapter(FragmentManager fm, TabRegistry<? extends Fragment> registry) {
       super(fm);
       this.registry = registry;
   }

   @Override
   public CharSequence getPageTitle(int position) {
      // The title list is filled in the same order as positions in `TabRegistry.addEntry`, so
      // index `position` is that tab's title.
      return (String)this.registry.titles.get(position);
   }

   @Override
   public Fragment getItem(int position) {
      try {
         // If reflective creation fails, the error is logged and null is handed to the pager.
         return (Fragment)this.registry.create(position);
      } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
         RemoteLogHub.getInstance().log("", EventConstants.LogLevel.ERROR, e.toString(), new Object[0]);
         return null;
      }
   }

   @Override
   public int getCount() {
      return this.registry.getCount();
   }

   // POSITION_NONE: pages are always recreated
   @Override
   public int getItemPosition(Object object) {
       return -2;
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
       Fragment result = (Fragment)super.instantiateItem(container, position);
       // The pager may return a restored fragment rather than one from `getItem`. Storing it keeps
       // the registry cache pointing at the live page for `position`.
       this.registry.fragments.put(position, result);
       return result;
   }
}
