/*
 * Renders a single row holding an "add profile" cell and, when that cell is clicked, opens an
 * empty profile details screen. createRowViewHolder inflates a fixed-width cell and wraps it in
 * AddProfileViewHolder, which looks up the text view once. onBindRowViewHolder then sets the
 * translated label and the click handler. The handler reaches the navigator through the listener,
 * which it casts to ManageProfilesFragment, so the listener given to the constructor must be that
 * fragment for a click to open anything.
 */
package app.profile.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.ui.AnimatedTextView;

import app.animation.DimenIds;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.tv.mainmenu.UiFragmentInterface;

import app.content.dictionary.Dictionary;

import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Simple presenter to render an "add profile" button
 */
public class AddProfilePresenter extends RowPresenter {
    /**
     * Set by the constructor and read on every click; while it is null, clicks do nothing.
     */
    public AddProfileListener listener;

    /**
     * Carries no data; ManageProfilesFragment maps this class to this presenter, so an instance in
     * the adapter is enough to produce the add cell.
     */
    public static class AddProfileItem extends Row {}

    public static class AddProfileViewHolder extends RowPresenter.ViewHolder {
        public final AnimatedTextView addProfileView;

        public AddProfileViewHolder(View itemView) {
            super(itemView);
            addProfileView = (AnimatedTextView) itemView.findViewById(ViewIds.add_profile);
            SimpleDraweeView avatar = (SimpleDraweeView) itemView.findViewById(ViewIds.add_new_avatar);
        }
    }

    public interface AddProfileListener {

    }

    public AddProfilePresenter(AddProfileListener listener) {
        this.listener = listener;
        // With no header presenter the row shows only the cell and no row title.
        setHeaderPresenter(null);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context mContext = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(LayoutIds.tv_add_new_profiles, parent, false);

        // getDimension returns pixels as a float and the cast truncates them; the cell has this
        // fixed width and fills the parent's height, matching the edit/remove cells.
        int width = (int) item.getResources().getDimension(DimenIds.tv_profile_cell_width);
        item.setLayoutParams(new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.MATCH_PARENT));

        return new AddProfileViewHolder(item);
    }

    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        AddProfileViewHolder viewHolder = (AddProfileViewHolder) holder;
        Dictionary dictionary = Dictionary.getInstance();
        viewHolder.addProfileView.setText(dictionary.translate(StringIds.add_new_profile_text));

        viewHolder.addProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the edit path, the details fragment gets no arguments, so it opens with
                // no profile selected.
                if (listener != null) {
                    ManageProfilesFragment fragment = (ManageProfilesFragment) listener;
                    ProfileDetailsFragment details = new ProfileDetailsFragment();
                    UiFragmentInterface router = fragment.router;
                    if (router != null) {
                        ((UiFlowNavigator) router).pushUIFragment(details, true);
                    }
                }
            }
        });

    }
}
