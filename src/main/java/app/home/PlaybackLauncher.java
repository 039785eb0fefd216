package app.home;

/**
 * A screen that can start playback of a content item. ContentUtils.updatePlayButton shows the
 * play button only while one is held in ContentUtils.playbackLauncher.
 */
public interface PlaybackLauncher {
}
