/*
 * Builds and fills leanback cards for content items, choosing the text lines, accessibility
 * description, image source and image sizing from the item's data type and the presenter's view
 * mode. onCreateViewHolder makes a DraweeCardView and sets how its info area behaves on focus.
 * onBindViewHolder then fills the card and keeps the item in the holder. The badge and progress
 * subscription is opened in onViewAttachedToWindow, opened again whenever the card gains focus
 * through the key interceptor, and released in onViewDetachedFromWindow. The stored subscription
 * on the badge view is the state these methods share.
 */
package app.tv.presenters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import rx.Subscription;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.connect.tv.presenters.DraweeCardView;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SeriesData;

import app.animation.ArrayIds;
import app.animation.DimenIds;
import app.animation.DimenIds2;
import app.animation.DrawableIds;
import app.animation.StringIds;
import app.base.AppServices;
import app.content.AppUtils;
import app.content.CaptionLinesListener;
import app.content.ImageLoader;
import app.content.TimeFormatter;
import app.content.util.ContentUtils;
import app.data.tokens.TemplateRenderer;
import app.di.AppComponent;
import app.recording.KeyShortcutPresenter;
import app.track.model.StringUtils;
import app.ui.badge.BadgeBinder;
import app.util.TextBuilders;

import kotlin.Pair;

import androidx.leanback.widget.Presenter;

import kotlin.text.StringsKt;

public class ContentCardPresenter extends Presenter {

    public CardPresenterUtils cardUtils = new CardPresenterUtils();
    public BadgeBinder badgeBinder = new BadgeBinder();

    public int viewMode;
    public int cardType;
    public KeyShortcutPresenter listener;
    public boolean showBadge;
    public boolean showProgress;
    public boolean compactInfo;

    /**
     * The config field names differ from the fields they fill: showDetails sets showProgress,
     * showRecordButton sets showBadge, and showTitle sets compactInfo.
     */
    public ContentCardPresenter(CardConfig cardConfig) {
        this.viewMode = cardConfig.viewType;
        this.cardType = cardConfig.layoutType;
        this.listener = cardConfig.recordButtonPresenter;
        this.showProgress = cardConfig.showDetails;
        this.showBadge = cardConfig.showRecordButton;
        this.compactInfo = cardConfig.showTitle;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The card is built with the application context, not the parent's context, so it holds no
        // reference to the hosting screen's context.
        Context context = parent.getContext().getApplicationContext();
        DraweeCardView cardView = new DraweeCardView(context, cardType);
        configureCard(cardView);
        return new CardViewHolder(cardView);
    }

    /**
     * Uses the item that onBindViewHolder stored in the holder, so the badge always follows the
     * most recent bind.
     */
    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {
        CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
        subscribeBadge(cardViewHolder.content, (DraweeCardView) cardViewHolder.view);
    }

    /**
     * Animations are cancelled first, then the badge subscription is released and cleared. This
     * stops updates from reaching a card that is off screen, and a later attach starts with no old
     * subscription.
     */
    @Override
    public void onViewDetachedFromWindow(Presenter.ViewHolder viewHolder) {
        cancelAnimationsRecursive(viewHolder.view);
        BadgeView badgeView = ((DraweeCardView) viewHolder.view).getBadgeView();
        Subscription subscription = badgeView.getBadgeUpdateSubscription();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        badgeView.setBadgeUpdateSubscription(null);
    }

    public void configureCard(DraweeCardView cardView) {
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        // In compact mode the content and air-time texts are removed, the info area is set to the
        // compact height, and compactStyle is marked. In the other mode the info area starts
        // hidden and is toggled by focus.
        if (compactInfo) {
            cardView.contentTextView.setVisibility(View.GONE);
            cardView.airTimeTextView.setVisibility(View.GONE);
            ViewGroup.LayoutParams imageParams = cardView.infoArea.getLayoutParams();
            imageParams.height = cardView.getResources().getDimensionPixelSize(DimenIds.tv_info_area_height_compact);
            cardView.infoArea.setLayoutParams(imageParams);
            cardView.compactStyle = true;
        } else {
            cardView.hideInfoArea();
            // On gaining focus, a card of type 1 makes its info area invisible unless it is
            // compact. Any other type shows the info area, and losing focus hides it. This only
            // runs while infoAreaVisible is true.
            cardView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus && cardView.infoAreaVisible) {
                    if (cardView.getCardType() == 1) {
                        ViewGroup infoArea = cardView.infoArea;
                        if (infoArea != null && !cardView.compactStyle) {
                            infoArea.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        cardView.showInfoArea();
                    }
                } else {
                    cardView.hideInfoArea();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ContentData contentData = (ContentData) item;
        CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
        // The item is stored here so that onViewAttachedToWindow can subscribe the badge later.
        cardViewHolder.content = contentData;
        DraweeCardView cardView = (DraweeCardView) cardViewHolder.view;

        // CardInfo fields a constructor call leaves out default to "" (the Kotlin defaults).
        CardPresenterUtils.CardInfo cardInfo;
        ContentData.Type dataType = contentData.dataType;
        if (dataType == null) {
            cardInfo = new CardPresenterUtils.CardInfo();
        } else {
            // Cases are ContentData.Type ordinals
            switch (dataType.ordinal()) {
                case 0:
                    cardInfo = new CardPresenterUtils.CardInfo(contentData.network);
                    break;
                case 2: {
                    String title = contentData.title;
                    // The title is passed as both the first and the last constructor argument. The
                    // two middle arguments are empty.
                    cardInfo = new CardPresenterUtils.CardInfo(title, "", "", title);
                    break;
                }
                case 3: {
                    cardInfo = new CardPresenterUtils.CardInfo(cardUtils.getTitle(contentData),
                            cardUtils.getContentTypeLabel(contentData));
                    ProgramData program = contentData.program;
                    if (program != null) {
                        if (ContentUtils.isMovie(contentData)) {
                            // For movies, the content-type label is replaced by the program year.
                            cardInfo.contentTypeLabel = program.year;
                        }
                        // Program times are in seconds and are scaled to milliseconds. The long
                        // literal keeps the product from overflowing an int: for example,
                        // 1,700,000,000 × 1000 is far beyond the int range.
                        cardInfo.airTime = TimeFormatter.formatTimeRange(program.start_time * 1000L,
                                program.end_time * 1000L);
                    }
                    break;
                }
                case 4:
                    cardInfo = new CardPresenterUtils.CardInfo(cardUtils.getTitle(contentData),
                            cardUtils.getContentTypeLabel(contentData));
                    break;
                case 5:
                case 7:
                    // The last two arguments are null. The empty checks further down treat null
                    // the same as "".
                    cardInfo = new CardPresenterUtils.CardInfo(contentData.getSubtitle(), contentData.network,
                            null, null);
                    break;
                case 6: {
                    Recording recording = contentData.recording;
                    ProgramData program = contentData.program;
                    cardInfo = new CardPresenterUtils.CardInfo();
                    // Without a program, movies get an empty label and non-movies use the
                    // recording name. With a program, movies get the year and other items get the
                    // program name.
                    cardInfo.contentTypeLabel = program != null
                            ? ContentUtils.isMovie(contentData) ? program.year : program.name
                            : recording != null && !ContentUtils.isMovie(contentData) ? recording.name : "";
                    // The title is the series name for non-movies, taken from the program first
                    // and then from the recording. Movies get "" here and later fall back to
                    // contentData.title.
                    cardInfo.title = program != null && !ContentUtils.isMovie(contentData) ? program.series_name
                            : recording != null && !ContentUtils.isMovie(contentData) ? recording.series_name : "";
                    String airTime;
                    // The air time comes from the program if there is one, then from the
                    // recording, and is "" if neither is present.
                    if (program != null) {
                        airTime = TimeFormatter.formatTimeRange(program.start_time * 1000L,
                                program.end_time * 1000L);
                    } else if (recording != null) {
                        airTime = TimeFormatter.formatTimeRange(recording.start_time * 1000L,
                                recording.end_time * 1000L);
                    } else {
                        airTime = "";
                    }
                    cardInfo.airTime = airTime;
                    break;
                }
                case 8:
                case 9:
                    cardInfo = new CardPresenterUtils.CardInfo(cardUtils.getTitle(contentData),
                            cardUtils.getContentTypeLabel(contentData));
                    break;
                case 10:
                case 11:
                default:
                    cardInfo = new CardPresenterUtils.CardInfo();
                    break;
            }
        }

        String line1;
        String line3;

        // Mode 2 blanks the content and air-time lines, empties line3, and always loads its image
        // through bindPoster.
        boolean isRCLandscape = 2 == viewMode;
        boolean isCatchupLandscape = 6 == viewMode;

        if (isCatchupLandscape) {
            // Mode 6 ignores cardInfo.title and renders the episode number and title from the
            // template.
            line1 = TemplateRenderer.render(contentData, "{episode_num}. {title}");
        } else {
            CharSequence title = cardInfo.title;
            // An empty or null title from the switch falls back to contentData.title.
            line1 = title == null || title.length() == 0 ? contentData.title : cardInfo.title;
        }

        line1 = line1 + AppUtils.getLanguageSuffix(contentData);
        // The title with its language suffix is written back into cardInfo.title, so the
        // placeholder fallback below also shows the suffix.
        cardView.setTitleText(cardInfo.title = line1);

        cardView.setContentText(isRCLandscape || cardInfo.contentTypeLabel == null
                || cardInfo.contentTypeLabel.length() == 0 ? "" : cardInfo.contentTypeLabel);
        cardView.setContentAirTimeText(isRCLandscape || cardInfo.airTime == null
                || cardInfo.airTime.length() == 0 ? "" : cardInfo.airTime);
        // Mode 6 shows the subtitle as placeholder text. Other modes use imagePlaceHolderInfo, or
        // the suffixed title when that is empty.
        cardView.setImagePlaceHolderInfo(isCatchupLandscape ? contentData.getSubtitle()
                : cardInfo.imagePlaceHolderInfo == null || cardInfo.imagePlaceHolderInfo.length() == 0
                        ? cardInfo.title : cardInfo.imagePlaceHolderInfo);
        AppServices models = AppManager.models;

        if (models.getHomeCache().isEnabled()) {
            // line3 is only used for the spoken description: "" in mode 2, the year for movies,
            // and season, episode and title otherwise.
            line3 = isRCLandscape ? ""
                    : ContentUtils.isMovie(contentData) ? TemplateRenderer.render(contentData, "{year}")
                    : TemplateRenderer.render(contentData, "{season_and_episode_accessibility} - {title}");
            String airTimeText = cardView.getContentAirTimeText().toString();
            String to = ((AppComponent.RestClientComponent) AppManager.dependencies).getClientDictionary()
                    .getString(StringIds.accessibility_to);
            // Each "-" in the air-time range is replaced by the localized word for "to",
            // case-sensitively, so the range reads naturally when spoken.
            airTimeText = StringsKt.replace(airTimeText, "-", to, false);
            cardView.setContentDescription(StringUtils.join(new CharSequence[]{cardView.getTitleText(), line3, airTimeText}));
        } else if (contentData.dataType != null) {
            // Compared against ContentData.Type ordinals
            int ordinal = contentData.dataType.ordinal();
            // When the home cache is off, the description holds an identifier: the recording's
            // program id for ordinal 6, the series id for ordinal 7, and the content id otherwise.
            if (ordinal == 6) {
                cardView.setContentDescription(contentData.recording.program_id);
            } else if (ordinal == 7) {
                cardView.setContentDescription(contentData.seriesId);
            } else {
                cardView.setContentDescription(contentData.contentId);
            }
        } else {
            cardView.setContentDescription(contentData.contentId);
        }

        if (showProgress && AppManager.models.getHomeCache().isEnabled()) {
            cardView.setContentDescription(
                    TextBuilders.newBuilderOf("").append(
                            (Object) cardView.getContentDescription()).toString());
        }

        // The card type is reset to 2 on each bind. It becomes 1 only when description, images and
        // refType are all present. The focus listener checks this type.
        cardView.setCardType(2);
        cardView.updateLayout();

        boolean isChannelData = contentData.dataType == ContentData.Type.CHANNEL;

        // There is no info area in mode 7. Channel items get one only when channel numbers are
        // enabled.
        cardView.setHasInfoArea(7 != viewMode && (FeatureFlags.getShowChannelNumbers() || !isChannelData));

        // The info area is shown only for a non-channel card that already has focus. Every other
        // case hides it.
        if (!(!isChannelData && cardView.hasFocus())) {
            cardView.hideInfoArea();
        } else {
            cardView.showInfoArea();
        }

        // The card is simple if any one of description, images or refType is empty.
        boolean useSimpleCard = StringUtils.isEmpty(contentData.description)
                || StringUtils.isEmptyCollection(contentData.getImages()) || StringUtils.isEmpty(contentData.refType);

        if (!useSimpleCard) {
            cardView.setCardType(1);
        }

        CardPresenterUtils cardUtils = this.cardUtils;
        SimpleDraweeView mainImageView = cardView.getMainImageView();
        int viewMode = this.viewMode;

        // The listener gets the placeholder text and whether the mode is 2.
        CaptionLinesListener captionLinesListener = new CaptionLinesListener(cardView.getImagePlaceHolderInfo(),
                  viewMode == 2);

        SeriesData series = contentData.series;

        ImageData seriesImage = null;

        if (series != null) {
            // The series poster is looked up by name and paired with the item's own poster. Either
            // one may be null.
            seriesImage = ContentUtils.findImageByName("poster", series.images);
        }

        ImageData dataImage = ContentUtils.getImageFor("poster", contentData);

        // Padding is cleared on every bind because leanback reuses card views across items.
        mainImageView.setPadding(0, 0, 0, 0);

        // Mode 5 shows a logo: scaled to fit inside, with a cropped landscape placeholder, rounded
        // corners and a tile background, loaded as a thumbnail at the channel-logo size.
        if (5 == viewMode) {
            final Context context = cardView.getContext();

            final Resources resources = context.getResources();

            final GenericDraweeHierarchy hierarchy = mainImageView.getHierarchy();

            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

            Drawable placeholder = resources.getDrawable(DrawableIds.placeholder_landscape);
            hierarchy.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_CROP);

            // getDimension returns float pixels, and the cast truncates them to an int.
            int imageRadius = (int) resources.getDimension(DimenIds.tv_image_corner_radius);
            RoundingParams cornersRadius = RoundingParams.fromCornersRadius(imageRadius);
            hierarchy.setRoundingParams(cornersRadius);

            hierarchy.setBackgroundImage(context.getDrawable(DrawableIds.network_tile_background));

            cardView.setImageSize(resources.getDimensionPixelSize(DimenIds.tv_logo_width),
                      resources.getDimensionPixelSize(DimenIds.tv_logo_height));

            ImageLoader builder = new ImageLoader(mainImageView);

            builder.setSizeRes(DimenIds2.epg_channel_logo_width, DimenIds2.epg_channel_logo_height);
            builder.setContentByFormat(contentData, ImageData.THUMBNAIL_IMAGE, true);
            builder.controllerListener = captionLinesListener;
            builder.load();
        } else {
            boolean isOrderByEpisode = 2 == viewMode;

            if (isOrderByEpisode) {
                cardUtils.bindPoster(cardView, mainImageView, contentData,
                          captionLinesListener, new Pair<>(dataImage, seriesImage));
            } else if (0 != viewMode || (dataImage == null && seriesImage == null)) {
                boolean isGroupTile = contentData.dataType == ContentData.Type.CHANNEL;
                boolean isIndividualRecording = contentData.dataType == ContentData.Type.INDIVIDUAL_RECORDING;

                final Context context = cardView.getContext();

                final Resources resources = context.getResources();

                final GenericDraweeHierarchy hierarchy = mainImageView.getHierarchy();

                Pair<Integer, Integer> imageWidthHeight = null;

                // The view size is chosen here: channel tiles first, then modes 3, 7 and 4, and
                // the landscape size for everything else.
                if (isGroupTile) {
                    imageWidthHeight = new Pair<>(DimenIds.tv_channel_tile_width, DimenIds.tv_channel_tile_height);
                } else {
                    if (viewMode == 3) {
                        imageWidthHeight = new Pair<>(DimenIds.tv_tile_small_width, DimenIds.tv_tile_small_height);
                    } else if (viewMode == 7) {
                        imageWidthHeight = new Pair<>(DimenIds.tv_card_width, DimenIds.tv_card_height);
                    } else if (4 == viewMode) {
                        imageWidthHeight = new Pair<>(DimenIds.tv_external_avatar_width, DimenIds.tv_external_avatar_height);
                    } else {
                        imageWidthHeight = new Pair<>(DimenIds.tv_landscape_width, DimenIds.tv_landscape_height);
                    }
                }

                // The pair holds dimension resource ids, which are turned into pixel sizes here.
                cardView.setImageSize(resources.getDimensionPixelSize(imageWidthHeight.getFirst()), resources.getDimensionPixelSize(imageWidthHeight.getSecond()));

                // Channel images are scaled to fit inside the view. All other images are cropped
                // to fill it.
                hierarchy.setActualImageScaleType(isGroupTile ? ScalingUtils.ScaleType.CENTER_INSIDE : ScalingUtils.ScaleType.CENTER_CROP);

                Drawable placeholder = resources.getDrawable(DrawableIds.placeholder_landscape);

                hierarchy.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_CROP);

                // Mode 4 replaces the landscape placeholder with the default avatar. With the home
                // cache on, it also replaces the spoken description with the content id.
                if (viewMode == 4) {
                    hierarchy.setPlaceholderImage(DrawableIds.default_avatar);

                    AppServices services = AppManager.models;

                    if (services.getHomeCache().isEnabled()) {
                        cardView.setContentDescription(contentData.contentId);
                    }
                }

                ImageLoader builder = new ImageLoader(mainImageView);

                // Modes 1, 6 and 7, channels and individual recordings load a thumbnail. Other
                // items pick an image by the shows preference list.
                if (1 == viewMode || 6 == viewMode || 7 == viewMode
                          || isGroupTile || isIndividualRecording) {
                    builder.setContentByFormat(contentData, ImageData.THUMBNAIL_IMAGE, true);
                } else {
                    builder.setContentByPreference(contentData, ArrayIds.shows_image_type_pref);
                }

                // The loader's request size is chosen apart from the view size. Mode 4 falls
                // through to the default tile image size.
                Pair<Integer, Integer> imageWidthHeightForLoader = null;

                if (isGroupTile) {
                    imageWidthHeightForLoader = new Pair<>(DimenIds2.tv_channel_tile_image_width, DimenIds2.tv_channel_tile_image_height);
                } else if (viewMode == 3) {
                    imageWidthHeightForLoader = new Pair<>(DimenIds2.tv_tile_small_image_width, DimenIds2.tv_tile_small_image_height);
                } else if (viewMode == 7) {
                    imageWidthHeightForLoader = new Pair<>(DimenIds2.tv_card_horizontal_image_width, DimenIds2.tv_card_horizontal_image_height);
                } else {
                    imageWidthHeightForLoader = new Pair<>(DimenIds2.tv_tile_image_width, DimenIds2.tv_tile_image_height);
                }

                builder.setSizeRes(imageWidthHeightForLoader.getFirst(), imageWidthHeightForLoader.getSecond());
                builder.controllerListener = captionLinesListener;
                builder.load();
            } else {
                cardUtils.bindPoster(cardView, mainImageView, contentData,
                          captionLinesListener, new Pair<>(dataImage, seriesImage));
            }
        }

        // Each time the card gains focus, the badge is subscribed again with the item bound here.
        if (listener != null) {
            listener.attachKeyInterceptor(cardView, contentData, (focus, position) -> {
                if (focus) {
                    subscribeBadge(contentData, cardView);
                }
            });
        }
    }

    /**
     * Does nothing unless showProgress is set. The subscription is stored on the badge view so the
     * detach handler can release it.
     */
    public void subscribeBadge(ContentData contentData, DraweeCardView cardView) {
        if (showProgress) {
            Subscription subscription = badgeBinder.bindBadges(cardView.getBadgeView(),
                      cardView.getPlaybackStatusProgressBar(), contentData, showBadge, cardView);
            cardView.getBadgeView().setBadgeUpdateSubscription(subscription);
        }
    }

    /**
     * Nothing is released here. The badge subscription is released on detach instead.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    /**
     * Carries the bound item from bind to attach and to the focus callback.
     */
    public class CardViewHolder extends Presenter.ViewHolder {
        public ContentData content;

        public CardViewHolder(View view) {
            super(view);
        }
    }
}
