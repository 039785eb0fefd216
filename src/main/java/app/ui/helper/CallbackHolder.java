/*
 * Pairs a media controller with a callback, both null until assigned.
 */
package app.ui.helper;

import android.support.v4.media.session.MediaControllerCompat;

public class CallbackHolder {
  public MediaControllerCompat.Callback callback = null;
  public MediaControllerCompat controller = null;
}
