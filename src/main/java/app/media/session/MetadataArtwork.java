/*
 * Loads artwork for the session's current content as an RxJava Single and pairs a session model
 * with a bitmap copy. loadArtwork sizes the request from integer resources and hands the work to a
 * ThumbnailFetcher. The Observable variants only convert that Single, and the pair helpers copy
 * whatever bitmap they are given.
 */
package app.media.session;

import android.content.Context;
import android.graphics.Bitmap;

import app.base.IntegerResources;
import app.content.ThumbnailFetcher;
import app.playback.session.PlaybackSessionModel;
import app.track.model.StringUtils;

import rx.Observable;
import rx.Single;

import androidx.core.util.Pair;

public class MetadataArtwork {

	/**
	 * copy with false makes a new immutable bitmap, so later changes to the source do not reach
	 * the pair; null artwork gives a pair whose second value is null.
	 */
	public static Pair pairWithBitmapCopy (final PlaybackSessionModel sessionModel, final Bitmap artwork) {
		final Bitmap bitmapCopy = artwork != null ? artwork.copy(artwork.getConfig(), false) : null;
		return new Pair <> (sessionModel, bitmapCopy);
	}

	public static Pair pairWithBitmapCopyAlt (final PlaybackSessionModel sessionModel, final Bitmap artwork) {
		final Bitmap bitmapCopy = artwork != null ? artwork.copy(artwork.getConfig(), false) : null;
		return new Pair <> (sessionModel, bitmapCopy);
	}

	public Observable loadArtworkSingle (
			final Context context, final PlaybackSessionModel sessionModel) {

		return loadArtwork(context, sessionModel).toObservable();
	}

	public Observable loadArtworkSingleAlt (
			final Context context, final PlaybackSessionModel sessionModel) {

		return loadArtwork(context, sessionModel).toObservable();
	}

	public final Single <Bitmap> loadArtwork (
			final Context context, final PlaybackSessionModel sessionModel) {

		// Missing content or an empty content id gives a Single that emits null, so subscribers
		// get no bitmap rather than an error.
		if (sessionModel.getCurrentContent() == null ||
				!StringUtils.isNotEmpty((CharSequence) sessionModel.getCurrentContent().contentId)) {

			return Single.just(null);
		}

		final String contentId = sessionModel.getCurrentContent().contentId;
		final String thumbnailFormat = sessionModel.getCurrentContent().thumbnailFormat;
		final int width = context
				.getResources()
				.getInteger(IntegerResources.playback_metadata_bitmap_width);

		final int height = context
				.getResources()
				.getInteger(IntegerResources.playback_metadata_bitmap_height);

		final ThumbnailFetcher thumbnailFetcher =
				new ThumbnailFetcher(context, contentId, thumbnailFormat, width, height);

		// The fetcher is the Single's subscribe action, so in RxJava each subscription starts its
		// own fetch.
		return Single.create(thumbnailFetcher);
	}
}
