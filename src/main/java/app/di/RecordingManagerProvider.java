/*
 * Supplies the shared RecordingManager singleton to dagger-generated code, passing the static
 * instance through a non-null check before returning it.
 */
package app.di;

import app.track.model.StringUtils;

import com.symerex.client.connect.core.recording.RecordingManager;

public final class RecordingManagerProvider implements dagger.internal.Factory {
  public final AppServices module;

  public RecordingManagerProvider(AppServices module) {
    this.module = module;
  }

  @Override
  public Object get() {
    RecordingManager manager = RecordingManager.instance;
    StringUtils.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
    return manager;
  }
}
