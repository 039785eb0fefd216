/*
 * Leanback presenter for recently watched cards. It builds a focusable DraweeCardView, fills its
 * image, title, content text and accessibility description from ContentData on bind, and animates
 * the image between normal and enlarged size as focus changes. onCreateViewHolder reads the card
 * dimensions and placeholder into shared fields that bind and the focus listeners rely on. For one
 * data-type branch, bind starts an Rx lookup of the program airing now. That Subscription lives in
 * the view holder and is cancelled on unbind. getDisplayTitle and getEpisodeSubtitle pick text
 * based on the item's SKU ids.
 */
package app.tv.presenters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import app.animation.CardLayoutIds;
import app.animation.DimenIds;
import app.animation.DimenIds2;
import app.animation.DrawableIds;
import app.animation.StringIds;
import app.analytics.RemoteLogHub;
import app.channel.switching.CardImageLoader;
import app.content.AppUtils;
import app.content.CaptionLinesListener;
import app.content.ImageLoader;
import app.content.dictionary.Dictionary;
import app.content.util.ContentUtils;
import app.data.tokens.TemplateRenderer;
import app.recording.KeyShortcutPresenter;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import rx.Subscription;

import java.util.Collection;
import java.util.List;

import androidx.leanback.widget.Presenter;

import rx.schedulers.Schedulers;

public class RecentlyWatchedPresenter extends Presenter
{
    /**
     * Attaches key handling to each bound card.
     */
    public KeyShortcutPresenter detailsBinder;
    /**
     * Loaded in onCreateViewHolder and shared by every card as its placeholder.
     */
    public Drawable placeholderDrawable;
    public int cardWidth;
    public int cardHeight;
    /**
     * Enlarged size, 1.447 times the card size and truncated to int: a 200 px wide card grows to
     * (int) 289.4 = 289 px.
     */
    public int focusedWidth;
    public int focusedHeight;
    /**
     * If set, unbind releases it for that card and then clears the field.
     */
    public CardImageLoader imageLoader;
    
    public RecentlyWatchedPresenter(final KeyShortcutPresenter detailsBinder) {
        this.detailsBinder = detailsBinder;
    }
    
    @Override
    public Presenter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup) {
        final Resources resources = viewGroup.getResources();
        // Each new holder resolves these resources again and overwrites the shared fields.
        this.placeholderDrawable = resources.getDrawable(DrawableIds.placeholder_landscape);
        this.cardWidth = resources.getDimensionPixelSize(DimenIds.tv_recently_watched_card_width);
        this.cardHeight = resources.getDimensionPixelSize(DimenIds.tv_recently_watched_card_height);
        // A focused card grows by this factor
        this.focusedWidth = (int)(this.cardWidth * 1.447f);
        this.focusedHeight = (int)(this.cardHeight * 1.447f);
        final DraweeCardView draweeCardView = new DraweeCardView(viewGroup.getContext(), CardLayoutIds.RecentlyWatchedImageCardView, true);
        draweeCardView.setFocusable(true);
        draweeCardView.setFocusableInTouchMode(true);
        final RelativeLayout container = draweeCardView.getContainer();
        // -2 is WRAP_CONTENT. The height is fixed at the focused height so the container already
        // has room for the enlarged image.
        container.getLayoutParams().width = -2;
        container.getLayoutParams().height = this.focusedHeight;
        // 17 is Gravity.CENTER, so the image grows and shrinks around the container's centre.
        container.setGravity(17);
        return new RecentlyWatchedViewHolder(draweeCardView);
    }
    
    /**
     * Returns the subtitle for sports or news SKUs, or for an empty-string SKU entry when the
     * subtitle is non-empty. Otherwise, including a null SKU list, it returns the title. For
     * example, ["news"] with an empty subtitle still returns that empty subtitle.
     */
    public final String getDisplayTitle(final ContentData contentData) {
        final List<String> skuIds = contentData.getSkuIds();
        String displayTitle;
        if (skuIds != null && (skuIds.contains("sports") || skuIds.contains("news") || (skuIds.contains("") && StringUtils.isNotEmpty((CharSequence)contentData.getSubtitle())))) {
            displayTitle = contentData.getSubtitle();
        }
        else {
            displayTitle = contentData.title;
        }
        return displayTitle;
    }
    
    @Override
    public void onUnbindViewHolder(final Presenter.ViewHolder viewHolder) {
        if (this.imageLoader != null) {
            this.imageLoader.release((DraweeCardView)viewHolder.view);
            this.imageLoader = null;
        }
        final RecentlyWatchedViewHolder recentlyWatchedViewHolder = (RecentlyWatchedViewHolder)viewHolder;
        // Cancels a pending program lookup so a recycled card isn't later rewritten with another
        // item's program.
        if (recentlyWatchedViewHolder.subscription != null) {
            recentlyWatchedViewHolder.subscription.unsubscribe();
            recentlyWatchedViewHolder.subscription = null;
        }
    }
    
    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, final Object item) {
        final ContentData contentData = (ContentData)item;
        final RecentlyWatchedViewHolder recentlyWatchedViewHolder = (RecentlyWatchedViewHolder)viewHolder;
        final DraweeCardView draweeCardView = (DraweeCardView)viewHolder.view;
        // Treated as having no image only when both the description and the image list are empty.
        // An item with a description but no images still goes through the loader.
        final boolean noImage = StringUtils.isEmpty((CharSequence)contentData.description) && StringUtils.isEmpty((Collection)contentData.getImages());
        final SimpleDraweeView mainImageView = draweeCardView.getMainImageView();
        final GenericDraweeHierarchy hierarchy = mainImageView.getHierarchy();
        if (noImage) {
            draweeCardView.setImageSize(this.cardWidth, this.cardHeight);
            draweeCardView.setImagePlaceHolderInfo(contentData.title);
            mainImageView.setImageResource(DrawableIds.placeholder_landscape);
        }
        else {
            // Channel items get 30 px padding and fit-center scaling for both image and
            // placeholder. Other items use no padding and center-crop.
            final int padding = (contentData.dataType == ContentData.Type.CHANNEL) ? 30 : 0;
            mainImageView.setPadding(padding, padding, padding, padding);
            hierarchy.setActualImageScaleType((contentData.dataType == ContentData.Type.CHANNEL) ? ScalingUtils.ScaleType.FIT_CENTER : ScalingUtils.ScaleType.CENTER_CROP);
            draweeCardView.setImageSize(this.cardWidth, this.cardHeight);
            hierarchy.setPlaceholderImage(this.placeholderDrawable, (contentData.dataType == ContentData.Type.CHANNEL) ? ScalingUtils.ScaleType.FIT_CENTER : ScalingUtils.ScaleType.CENTER_CROP);
            draweeCardView.setImagePlaceHolderInfo(contentData.getSubtitle());
            final ImageLoader loader = new ImageLoader(mainImageView);
            loader.setSizeRes(DimenIds2.tv_recently_watched_item_image_width, DimenIds2.tv_recently_watched_item_image_height);
            // Requests the item's thumbnail-format image at the recently watched item size.
            loader.setContentByFormat(contentData, "thumbnail", true);
            loader.controllerListener = new CaptionLinesListener(draweeCardView.getImagePlaceHolderInfo(), false);
            loader.load();
        }
        String contentText = "";
        String title = contentData.title;
        // Title and content text depend on the content's data type
        switch (contentData.dataType.ordinal()) {
            default: {
                break;
            }
            // Movies show the VOD year, or empty text when vod is null. Other items of this type
            // use the subtitle as title and the episode subtitle as content text.
            case 4: {
                if (ContentData.ContentType.MOVIE == contentData.contentType) {
                    if (contentData.vod != null) {
                        contentText = contentData.vod.year;
                    }
                    break;
                }
                title = contentData.getSubtitle();
                contentText = this.getEpisodeSubtitle(contentData);
                break;
            }
            case 5:
            case 7: {
                // The subtitle replaces the title only when it is non-empty. Content text is
                // always the source name.
                if (StringUtils.isNotEmpty((CharSequence)contentData.getSubtitle())) {
                    title = contentData.getSubtitle();
                }
                contentText = contentData.sourceName;
                break;
            }
            case 2: {
                // Fetches the program airing now on the item's channel on an IO thread and handles
                // it on the main thread. Because the result is delivered later, its title,
                // LIVE-prefixed text and description overwrite the values set synchronously below.
                // On error it only logs, so the card keeps the item's own text.
                recentlyWatchedViewHolder.subscription = AppManager.coreManager.getPlaybackManager().getProgramAt(contentData.channelInfo.id, TimeUtil.serverNowSeconds()).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(program -> {
                    final ContentData programToContentData = ContentUtils.programToContentData(program);
                    // Tags the card with the current program, converted to ContentData.
                    draweeCardView.setTag(programToContentData);
                    draweeCardView.setTitleText(contentData.channelInfo.title + AppUtils.getLanguageSuffix(contentData));
                    draweeCardView.setContentText(Dictionary.getInstance().getString(StringIds.live).toUpperCase() + " " + this.getDisplayTitle(programToContentData));
                    draweeCardView.setContentDescription(StringUtils.join(new CharSequence[] { draweeCardView.getTitleText().toString(), draweeCardView.getContentText() }));
                }, error -> {
                    final RemoteLogHub instance = RemoteLogHub.getInstance();
                    final Object[] args = { error };
                    instance.log("", EventConstants.LogLevel.ERROR, "Error while getting program data from channel id: {}", args);
                });
                break;
            }
            case 3: {
                // Title comes from the SKU rules. For a movies SKU with program data, the program
                // year replaces the episode subtitle.
                title = this.getDisplayTitle(contentData);
                contentText = this.getEpisodeSubtitle(contentData);
                final List<String> skuIds = contentData.getSkuIds();
                if (skuIds != null) {
                    if (contentData.program != null && skuIds.contains("movies")) {
                        if (contentData.program != null) {
                            contentText = contentData.program.year;
                        }
                        else {
                            contentText = contentData.region;
                        }
                    }
                }
                break;
            }
            case 6: {
                // Matches "movies" in any case. Movies keep their title, while other items show
                // the subtitle as title.
                if (AppUtils.containsIgnoreCase("movies", contentData.getSkuIds())) {
                    contentText = this.getEpisodeSubtitle(contentData);
                    break;
                }
                title = contentData.getSubtitle();
                contentText = this.getEpisodeSubtitle(contentData);
                break;
            }
        }
        // The language suffix is appended to the displayed title and also begins the accessibility
        // description.
        String capString = title + AppUtils.getLanguageSuffix(contentData);
        draweeCardView.setTitleText(capString);
        draweeCardView.setContentText(contentText);
        String descriptionText;
        if (ContentData.ContentType.MOVIE == contentData.contentType) {
            // Movies get their year as the spoken description. Other items get the accessible
            // season and episode plus the title.
            descriptionText = TemplateRenderer.render(contentData, "{year}");
        }
        else {
            descriptionText = TemplateRenderer.render(contentData, "{season_and_episode_accessibility} - {title}");
        }
        // The rendered text is appended only when it differs, ignoring case, from the caption, so
        // identical text isn't read twice.
        if (!capString.equalsIgnoreCase(descriptionText)) {
            capString = capString + "" + descriptionText;
        }
        draweeCardView.setContentDescription(capString);
        this.detailsBinder.attachKeyInterceptor(draweeCardView, contentData, null);
        // Shared by the grow and shrink animations. On end it sets the size from the card's focus
        // at that moment, so focus changing mid-animation still ends at the right size and state.
        final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(final Animation animation) {
                if (draweeCardView.hasFocus()) {
                    draweeCardView.setImageSize(RecentlyWatchedPresenter.this.focusedWidth, RecentlyWatchedPresenter.this.focusedHeight);
                    draweeCardView.showFocusedState();
                }
                else {
                    draweeCardView.setImageSize(RecentlyWatchedPresenter.this.cardWidth, RecentlyWatchedPresenter.this.cardHeight);
                    draweeCardView.showUnfocusedState();
                }
            }
            
            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        };
        draweeCardView.setOnFocusChangeListener((view, hasFocus) -> {
            final DraweeCardView draweeCardView2 = (DraweeCardView)view;
            draweeCardView2.clearAnimation();
            if (hasFocus) {
                // Grows the image to the focused size. The listener then applies the final size
                // and focused state.
                final CardResizeAnimation cardResizeAnimation = new CardResizeAnimation(draweeCardView2, this.focusedWidth, this.focusedHeight);
                cardResizeAnimation.setAnimationListener(animationListener);
                draweeCardView2.getMainImageView().startAnimation(cardResizeAnimation);
            }
            else {
                final CardResizeAnimation cardResizeAnimation2 = new CardResizeAnimation(draweeCardView2, this.cardWidth, this.cardHeight);
                cardResizeAnimation2.setAnimationListener(animationListener);
                draweeCardView2.getMainImageView().startAnimation(cardResizeAnimation2);
                // If the shrink animation never started, apply the unfocused size directly
                draweeCardView2.post(() -> {
                    // Runs after the current message. If the animation still hasn't started, its
                    // listener hasn't run, so the unfocused size and state are set here.
                    if (!cardResizeAnimation2.hasStarted()) {
                        draweeCardView2.setImageSize(this.cardWidth, this.cardHeight);
                        draweeCardView2.showUnfocusedState();
                    }
                });
            }
        });
    }
    
    /**
     * Movies SKU gives the region. Sports, news or an empty-string SKU gives the season and
     * episode plus title. Anything else, including a null list, gives an empty string. Movies is
     * checked first, so ["movies", "sports"] returns the region.
     */
    public final String getEpisodeSubtitle(final ContentData contentData) {
        String result = "";
        final List<String> skuIds = contentData.getSkuIds();
        if (skuIds != null) {
            if (skuIds.contains("movies")) {
                result = contentData.region;
            }
            else if (skuIds.contains("sports") || skuIds.contains("news") || skuIds.contains("")) {
                result = TemplateRenderer.render(contentData, "{season_and_episode} - {title}");
            }
        }
        return result;
    }
    
    /**
     * Carries the program lookup subscription so unbind can cancel it for this card.
     */
    public static class RecentlyWatchedViewHolder extends Presenter.ViewHolder
    {
        public Subscription subscription;
        
        public RecentlyWatchedViewHolder(final View view) {
            super(view);
        }
    }
}
