/*
 * Receives playback events for a card shown inside a view group. Completion is handled here: the
 * container is shown as a DraweeCardView, its video container is made visible, and a fade-out
 * animation runs on the card's content image. Every other event is passed to a static
 * SessionNotifier method with this callback as the source, so the notifier can tell which card
 * raised it.
 */
package app.channel.switching;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import d.a.a.a.b.epg.ChannelItem;
import app.media.session.PlaybackSession;
import app.media.session.SessionNotifier;
import app.media.stats.MediaStats2;
import app.animation.AnimationIds;
import app.tv.presenters.CardVisibilityListener;
import app.track.model.AudioTrackKey;

import java.util.List;

/**
 * Playback callback for a card in a {@link ViewGroup}: fades the card image out when playback
 * completes and hands the other events to {@link SessionNotifier}.
 */
public class ContainerCardCallback implements PlaybackSession.PlaybackCallback {

  public final ViewGroup container;

  public ContainerCardCallback(CardImageLoader images, ViewGroup container) {
    this.container = container;
  }

  @Override public void onPlaybackComplete() {
    // The cast throws ClassCastException for any other ViewGroup, so callers must pass a
    // DraweeCardView as the container.
    DraweeCardView cardView = (DraweeCardView) container;
    cardView.getVideoViewContainer().setVisibility(View.VISIBLE);
    // The animation is loaded from the card's own context, and the listener is given the card view
    // so it can act on that card when the animation starts or ends.
    Animation fadeOut = AnimationUtils.loadAnimation(cardView.getContext(),
        AnimationIds.tv_recently_watched_fade_out);
    fadeOut.setAnimationListener(new CardVisibilityListener(cardView));
    cardView.contentImage.startAnimation(fadeOut);
  }

  @Override public void onChannelPlayback(ChannelItem channelItem, MediaSessionType type, boolean buffering) {
    SessionNotifier.notifyMediaChanged(this, channelItem, type, buffering);
  }

  @Override public void onPlayerEvent(MediaStats2 playerWrapper) {
    SessionNotifier.notifyPlaybackChanged(this, playerWrapper);
  }

  @Override public void onError2(app.media.stats2.MediaStats2 playableWrapper, MediaStats2 channel) {
    SessionNotifier.notifyError(this, playableWrapper, channel);
  }

  @Override
  public void onTrackList(List<AudioTrackKey> trackInfoList, AudioTrackKey currentTrack) {
    SessionNotifier.notifyPlaylist(this, trackInfoList, currentTrack);
  }

  @Override public void onDataReceived(byte[] data) {
    SessionNotifier.notifyArtwork(this, data);
  }

  @Override public void onStopped() {
    SessionNotifier.notifyStopped(this);
  }

  @Override public void onPrepared() {
    SessionNotifier.notifyReady(this);
  }

  @Override public void onPaused() {
    SessionNotifier.notifyPaused(this);
  }

  @Override public void onBuffering() {
    SessionNotifier.notifyCompleted(this);
  }

  @Override public void onResumed() {
    SessionNotifier.notifyPlaying(this);
  }

  @Override public void onPlaybackPositionUpdate(long currentPositionInMillis) {
    SessionNotifier.notifySeek(this, currentPositionInMillis);
  }
}
