/*
 * Presents content items as episode image cards with a record button. Items lacking a description,
 * images and a refType become bare transparent cards at the small tile size. The card
 * configuration is built once when the presenter is constructed. configureCard hands
 * rowItemEventListener to each card before the parent's setup, and onBindViewHolder lets the
 * parent bind first, then adjusts the card.
 */
package app.tv.cards;

import android.content.res.Resources;
import android.graphics.Color;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import app.animation.CardLayoutIds;
import app.animation.DimenIds;
import app.data.tokens.TemplateRenderer;
import app.recording.KeyShortcutPresenter;
import app.track.model.StringUtils;
import app.tv.presenters.CardConfig;
import app.tv.presenters.ContentCardPresenter;

import java.util.Collection;

public class TileCardPresenter extends ContentCardPresenter {
	
    /**
     * Passed to each card in configureCard, so it must be set before cards are created for those
     * cards to receive it.
     */
    public InfoLayoutMarker rowItemEventListener; 

    /**
     * Every card this presenter creates uses the EpisodeImageCardView layout, with the record
     * button shown and driven by the given presenter.
     */
    private static CardConfig createConfig(KeyShortcutPresenter keyShortcutPresenter) { 
        CardConfig cardConfig = new CardConfig(6); 
        cardConfig.layoutType = CardLayoutIds.EpisodeImageCardView; 
        cardConfig.setRecordButtonPresenter(keyShortcutPresenter); 
        cardConfig.showRecordButton = true; 
        return cardConfig; 
    } 

	public TileCardPresenter(KeyShortcutPresenter keyShortcutPresenter) {
        super(TileCardPresenter.createConfig(keyShortcutPresenter));
	}

	@Override
	public void configureCard(DraweeCardView draweeCardView) {
        // The listener is set before the parent's configuration so it is already in place while
        // that setup runs.
        draweeCardView.setRowItemEventListener(rowItemEventListener); 
		super.configureCard(draweeCardView);
	}
	
	@Override
	public void onBindViewHolder(androidx.leanback.widget.Presenter.ViewHolder viewHolder, Object item) {
        // The parent binds first so the changes below override what it set.
        super.onBindViewHolder(viewHolder, item); 
    
        Resources res = viewHolder.view.getResources();
    
        ContentData contentData = (ContentData) item;
        DraweeCardView draweeCardView = (DraweeCardView) viewHolder.view;
        SimpleDraweeView imageView = draweeCardView.getMainImageView();
    
        GenericDraweeHierarchy draweeHierarchy = imageView.getHierarchy();
    
        // Both sizes are read on every bind but are used only by the empty-content branch.
        int cardWidth = res.getDimensionPixelSize(DimenIds.tv_tile_small_width); 
        int cardHeight = res.getDimensionPixelSize(DimenIds.tv_tile_small_height); 

		// Check if all params are empty or null
		if (StringUtils.isEmpty((CharSequence) contentData.description) 
                && StringUtils
                .isEmpty((Collection) contentData.getImages())
		    && StringUtils.isEmpty((CharSequence) contentData.refType)) {
			
			// If any one of the three fields has content, this block is skipped and the card keeps
			// the parent's appearance, getting only a tag.
			draweeCardView.setCardType(1);
			draweeCardView.setBackgroundColor(Color.TRANSPARENT);
            
            draweeCardView.setCardDimensions(cardWidth, cardHeight); 
            draweeCardView.showInfoBarView = false;
            // Re-applies the card's current selected state after its type and dimensions have
            // changed.
            draweeCardView.setSelected(draweeCardView.isSelected());
            
            imageView.setBackgroundColor(Color.TRANSPARENT);
            // Removing the placeholder leaves nothing drawn inside the transparent image area.
            draweeHierarchy.setPlaceholderImage(null);
        } else {
            // The tag holds the description rendered through the "{description}" template.
            draweeCardView.setTag(TemplateRenderer.render(contentData, "{description}"));
        }
    
	}
    
}
