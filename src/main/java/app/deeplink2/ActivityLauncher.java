package app.deeplink2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.AppUtils;
import app.analytics.RemoteLogHub;
import app.track.model.StringUtils;

import java.net.URISyntaxException;

/**
 * Takes care of starting an activity associated with a URI.
 */
public final class ActivityLauncher {

  /**
   * Starts an activity to initiate viewing of the passed-in URI, logging if
   * no handler app is available. This function does not add any flags to the intent before dispatching.
   * @param activity the activity from which startActivity will be invoked
   * @param uri the URI to send to the launched activity for processing
   */
  public static void startUri(Activity activity, String uri) {
    // requestCode -1 makes this a plain startActivity call, with no extras or options.
    startUriForResult(activity, uri, null, -1, null);
  }

  /**
   * Parses the passed-in URI string as an intent, then attempts to start the result as an activity.
   * @param activity The activity from which startActivity() will be invoked
   * @param uri The URI to parse as an intent, to attempt to dispatch
   */
  public static void startParsedUri(Activity activity, String uri) {
    if (activity == null) {
      throw new IllegalArgumentException("You must specify an activity");
    }

    Intent intent = null;
    try {
      // A malformed URI is logged at INFO and nothing is launched.
      intent = Intent.parseUri(uri, 0);
    } catch (URISyntaxException e) {
      RemoteLogHub.getInstance().log("c", EventConstants.LogLevel.INFO, "Bad URI {}: {}", uri, e.getMessage());
    }
    if (intent != null) {
      // Only this path and startIntentForResult add FLAG_ACTIVITY_NEW_DOCUMENT.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
      // ActivityNotFoundException is not caught here, so a URI with no handler reaches the caller.
      activity.startActivity(intent);
    }
  }

  /**
   * Here uri is a package name. Unlike the other methods, a null activity is logged and ignored
   * rather than thrown.
   */
  public static void startExternalChannelApp(Activity activity, String uri) {
    if (activity == null) {
      RemoteLogHub.getInstance().log("c", EventConstants.LogLevel.ERROR, "You must specify an activity");
      return;
    }
    if (StringUtils.isEmpty(uri)) {
      RemoteLogHub.getInstance().log("c", EventConstants.LogLevel.ERROR, "Package name for external channels app is empty");
      return;
    }

    if (AppUtils.isPackageInstalled(uri, activity)) {
      AppUtils.launchApp(activity, uri);
    } else {
      // The package is not installed, so its store page is opened instead.
      AppUtils.openPlayStore(uri, activity);
    }
  }

  /**
   * Calling with no flags passes an empty array, which adds nothing, the same as null.
   */
  public static void startUriWithFlags(Activity activity, String uri, int... flags) {
    startUriForResult(activity, uri, flags, -1, null);
  }

  /**
   * Starts a uri for which the app expects a response.
   *
   * @param activity the activity from which startActivity will be invoked
   * @param uri the URI to send to the launched activity for processing
   * @param flags optional array of flags to append to the start activity intent
   * @param requestCode If > 0, this code will be returned in onActivityResult() when the activity
   *   exits, else it is as if startActivity was invoked.
   */
  public static void startUriForResult(Activity activity, String uri, int[] flags, int requestCode, Intent extras) {
    startUriWithOptions(activity, uri, flags, requestCode, extras, null);
  }

  /**
   * Starts a uri for which the app expects a response, with options Bundle.
   *
   * @param activity The activity from which startActivity will be invoked
   * @param uri The URI to send to the launched activity for processing
   * @param flags Optional array of flags to append to the start activity intent
   * @param requestCode If > 0, this code will be returned in onActivityResult() when the activity
   *   exits, else it is as if startActivity was invoked.
   * @param extras Optional intent that is copied as the base of the launched intent
   * @param options additional options for how the Activity should be started. See
   *   {@link android.content.Context#startActivity(Intent, Bundle)} and
   *   {@link android.app.Activity#startActivityForResult(Intent, int, Bundle)}
   */
  public static void startUriWithOptions(Activity activity, String uri, int[] flags, int requestCode,
                                         Intent extras, Bundle options) {
    if (activity == null) {
      throw new IllegalArgumentException("You must specify an activity");
    }

    Uri intentUri = Uri.parse(uri);
    // Copying extras means the caller's intent is not modified by the flags and data set below.
    Intent intent = extras == null ? new Intent() : new Intent(extras);
    if (flags != null) {
      for (int flag : flags) {
        intent.addFlags(flag);
      }
    }

    // Replaces any data carried by extras. The flags above are ORed onto any that extras already
    // had.
    intent.setData(intentUri);
    try {
      // 0 and negative codes, including the -1 used by the wrappers, start the activity without a
      // result.
      if (requestCode > 0) {
        activity.startActivityForResult(intent, requestCode, options);
      } else {
        activity.startActivity(intent, options);
      }
    } catch (ActivityNotFoundException e) {
      RemoteLogHub.getInstance().log("c", EventConstants.LogLevel.INFO, "ActivityNotFoundException {}", e.toString());
    }
  }

  /**
   * Starts an activity to invoke the passed-in intent, with the option of getting a response with the passed-in
   * request code.
   *
   * @param activity the activity from which startActivity will be invoked
   * @param intent intent to use for activity launching
   * @param requestCode if > 0, this code will be returned in onActivityResult() when the activity
   *   exits, else it is as if <code>startActivity()</code> was invoked
   */
  public static void startIntentForResult(Activity activity, Intent intent, int requestCode) {
    if (activity == null) {
      throw new IllegalArgumentException("You must specify an activity");
    }

    // A null intent is silently ignored.
    if (intent != null) {
      // Added to the caller's own intent, so the flag stays on it after this call.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
      if (requestCode > 0) {
        activity.startActivityForResult(intent, requestCode);
      } else {
        activity.startActivity(intent);
      }
    }
  }
}
