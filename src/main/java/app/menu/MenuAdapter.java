/*
 * Adapter for the menu lists, with one row per MenuItem2. A row with a title is inflated from the
 * cell layout with text and an icon, or with a fixed-width empty icon slot. Its padding and active
 * indicator follow the selected flag. Disabled rows swallow touches and play the coming-soon
 * animation. An enabled row titled "Media" opens a media app or a web page. A row with an empty
 * title becomes a plain icon image. The click handlers cast the context to Activity, so the
 * adapter must be built with an Activity.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadro.tv.platform.R;

import app.content.AppUtils;
import app.deeplink2.ActivityLauncher;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    /**
     * The list passed in is kept by reference, so changes to it show up in getCount and getView.
     */
    public List<MenuItem2> menuItems;
    public Context context;
    public LayoutInflater inflater;

    public MenuAdapter(Context appcontext, List<MenuItem2> defaultItems) {
        context = appcontext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuItems = defaultItems;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        MenuItem2 item = menuItems.get(position);
        // Mirrors the two row kinds in getView: the title when there is one, otherwise the icon
        // resource ID boxed as an Integer.
        return (item.title.isEmpty() ? item.iconResource : item.title);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are simply positions, so they shift if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View holder;
        final MenuItem2 item = menuItems.get(position);

        Resources res = context.getResources();

        // An empty title, not a missing icon, decides between a text cell and a bare image row.
        if (!item.title.isEmpty()) {
            holder = inflater.inflate(R.layout.menu_list_cell, null);

            if (holder != null) {
                TextView textView = (TextView) holder.findViewById(R.id.cell_edit_screen);
                textView.setText(item.title);
                textView.setContentDescription(item.title);
                ImageView imageView = (ImageView) holder.findViewById(R.id.cell_icon_screen);
                int iconResource = item.iconResource;
                // The value -1 marks "no icon"; any other value is loaded as a drawable resource.
                if (iconResource != -1) {
                    Drawable d = res.getDrawable(iconResource);
                    imageView.setImageDrawable(d);
                } else {
                    final boolean selected = item.selected == 1;
                    // Without an icon only the icon width is kept, narrower or wider for selected rows.
                    int width = (selected) ? res.getDimensionPixelSize(R.dimen.submenu_empty_icon_width) : res.getDimensionPixelSize(R.dimen.menu_empty_icon_width);
                    imageView.getLayoutParams().width = width;
                }

                // Rows get the bottom-cell text style only when the parent list view has the
                // bottom menu's ID.
                if (parent.getId() == R.id.bottom_menu_list) {
                    textView.setTextAppearance(context, R.style.Menu_BottomCellTextScreen);
                }

                final RelativeLayout mainMenu = (RelativeLayout) holder.findViewById(R.id.menu_parent);
                final View menuIndicator = holder.findViewById(R.id.cell_icon_active);
                final boolean selected = item.selected == 1;

                // Only the value 1 counts as selected. A selected row is indented on the left and
                // shows the indicator. Other rows have their padding reset to zero and the
                // indicator hidden.
                if (selected) {
                    int left = res.getDimensionPixelOffset(R.dimen.menu_row_item_left_padding);

                    mainMenu.setPadding(left, 0, 0, 0);
                    menuIndicator.setVisibility(View.VISIBLE);
                } else {
                    mainMenu.setPadding(0, 0, 0, 0);
                    menuIndicator.setVisibility(View.GONE);
                }

                // Only type 1 is enabled; 0, -1 or any other value makes the row disabled.
                boolean enabled = item.type == 1;
                if (!enabled) {
                    holder.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(final View v, MotionEvent event) {
                            // Returning true for every event consumes all touches on the row. The
                            // animation fires only once, when the finger lifts.
                            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startComingSoonAnimation(v);
                                    }
                                });
                            }

                            return true;
                        }
                    });
                } else if (item.title.equals("Media")) {

                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When the package is installed, its launch intent is started for a
                            // result with request code 0; otherwise a web address is opened
                            // through ActivityLauncher.
                            if (AppUtils.isPackageInstalled("com.symerex.connect.mymedia", context)) {
                                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.symerex.connect.mymedia");
                                ActivityLauncher.startIntentForResult((Activity) context, intent, 0);
                            } else {
                                ActivityLauncher.startUri((Activity) context, "http://stage.example:1059/android/media/");
                            }

                        }
                    });
                }
            }
        } else {
            // Here iconResource is loaded without the -1 check, so title-less items must carry a
            // real drawable ID. The image fills the list width and wraps its height.
            holder = new ImageView(context);
            ((ImageView) holder).setImageDrawable(res.getDrawable(item.iconResource));
            holder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        return holder;
    }

    /**
     * Both fades last 2000 ms and keep their final alpha because of setFillAfter. The label is
     * made visible and faded from 1 to 0; the listener then starts the fade from 0 to 1 on the
     * title view. Views are looked up inside the touched row.
     */
    public void startComingSoonAnimation(View view) {
        TextView comingSoonText = (TextView) view.findViewById(R.id.cell_txt_comingsoon);
        TextView editScreenView = (TextView) view.findViewById(R.id.cell_edit_screen);


        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);

        fadeOutAnimation.setDuration(2000);
        fadeInAnimation.setDuration(2000);

        fadeOutAnimation.setFillAfter(true);
        fadeInAnimation.setFillAfter(true);

        comingSoonText.setVisibility(View.VISIBLE);
        comingSoonText.startAnimation(fadeOutAnimation);

        fadeOutAnimation.setAnimationListener(
                new ComingSoonAnimationListener(this, comingSoonText, editScreenView, fadeInAnimation));
    }
}
