/*
 * Sets up content filters, supported media classes and two analytics SDKs, then reports the task
 * complete. Filter metadata from the client config is parsed once and indexed into FilterManager's
 * static maps. Media class support is then read from the config or a bundled asset into
 * MediaSupport. Nielsen and the Adobe heartbeat are set up when their config flags are on. Only
 * the filter step is guarded by a flag; the rest repeats on every execute, and isCompleted returns
 * false.
 */
package app.startup.tasks

import android.content.Context
import app.analytics.RemoteLogHub
import app.base.AppServices
import app.base.AppStrings
import app.content.FilterCategoryListType
import app.content.FilterManager
import app.content.MediaSupport
import app.di.AppComponent
import d.a.a.a.b.d.nielsen.NielsenHandler as NielsenProxy
import app.media.session.SessionRegistry
import app.task.sequence.ContextTask
import app.track.model.StringUtils
import com.adobe.mobile.Config
import com.adobe.primetime.va.simple.MediaHeartbeat
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.filters.FilterCategory
import com.symerex.client.connect.core.filters.FilterSubcategory
import com.symerex.client.connect.core.filters.FilterType
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.adobe.AdobeAnalyticsProxy
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class AnalyticsInitTask(val filterManager: FilterManager,
                        val supportedMediaUtil: MediaSupport,
                        val nielsenProxy: NielsenProxy,
                        val clientConfig: ClientConfig,
                        val adobeProxy: AdobeAnalyticsProxy,
                        context: Context) : ContextTask(context) {

  override fun execute() {
    // hasPendingDialog is set true at the end of this block, so the metadata is parsed only while
    // that flag is still false.
    if (!filterManager.hasPendingDialog) {
      // Static state is reset first, so a parse that yields nothing leaves categories null and
      // searchValues empty rather than holding earlier values.
      FilterManager.filterCategories = null
      FilterManager.searchValues = HashMap()

      //@formatter:off
      val clientConfig = AppServices.getClientConfig()
      // This local clientConfig shadows the constructor property only inside this block; the
      // Nielsen and Adobe checks below read the constructor one.
      val filterCategories = clientConfig.getString("filter_metadata")
      val subcatlist = FilterCategoryListType(filterManager).type
      // If Gson yields null, as it does for null input, the indexing below is skipped.
      FilterManager.filterCategories = GsonBuilder().create().fromJson(filterCategories, subcatlist)
      //@formatter:on

      if (FilterManager.filterCategories != null) {
        FilterManager.categoriesByType = HashMap()
        FilterManager.filterSubcategories = HashMap()
        val dict = (AppManager.appComponent as AppComponent.RestClientComponent).clientDictionary
        // An explicit iterator lets invalid or untranslated categories be removed while the list
        // is walked.
        val iter = FilterManager.filterCategories!!.iterator()
        while (iter.hasNext()) {
          val cat = iter.next()
          try {
            // first, if it's not a valid type this will throw an exception
            cat.type = FilterCategory.Type.valueOf(cat.id.toUpperCase())
            // next, if there is no translation for the category, ditch it
            val transText = dict.translate(cat.id, null)
            if (StringUtils.isEmpty(transText)) {
              // empty string likely means failure to translate, ditch category
              iter.remove()
              continue
            }
            // save off the display name
            cat.displayName = transText
            // A category is indexed only after passing both checks; a later category of the same
            // type replaces an earlier one.
            FilterManager.categoriesByType.put(cat.type, cat)
            // add a default subcat
            val subId = FilterType.ALL.mValue
            val subMsg = dict.translate(AppStrings.category_filter_all_text)
            val allSc = FilterSubcategory(subId, subMsg)
            allSc.category = cat
            // The All subcategory is inserted before the loop below, so it too is dropped if its
            // id has no translation, and the ALL check keeps it out of searchValues.
            cat.subcategories.add(0, allSc)
            // subcategories now
            val subIter = cat.subcategories.iterator()
            while (subIter.hasNext()) {
              val sub = subIter.next()
              // if it doesn't have a corresponding message ID/string, drop the subcategory
              val trans = dict.translate(sub.id, null)
              if (StringUtils.isEmpty(trans)) {
                // drop it
                subIter.remove()
              } else {
                sub.displayName = trans
                sub.category = cat
                // The map is keyed by subcategory id across all categories, so the All entry,
                // whose id is the same everywhere, ends up pointing at the last category
                // processed.
                FilterManager.filterSubcategories.put(sub.id, sub)

                // finally, ensure we have a map of search values to string values
                // e.g. "food, drink" -> makes retrieval for display easy
                if (!FilterType.ALL.mValue.equals(sub.id) &&
                    (FilterCategory.Type.FILTER_CAT_TV_GENRE == cat.type ||
                        FilterCategory.Type.FILTER_CAT_MUSIC_GENRE == cat.type)) {
                  // Only genre categories feed searchValues: each key split from searchValue maps
                  // to the translated name, and the name also maps to itself, so either form finds
                  // the display text.
                  for (key in StringUtils.splitValues(sub.searchValue)) {
                    FilterManager.searchValues.put(key, trans)
                  }
                  FilterManager.searchValues.put(trans, trans)
                }
              }
            }
          } catch (e: IllegalArgumentException) {
            // An id that is not a FilterCategory.Type name lands here, and the category is removed
            // from the list.
            RemoteLogHub.getInstance().log("z", LogLevel.DEBUG, "Unsupported filter category: {}", cat.id)
            iter.remove()
          }

        }
        RemoteLogHub.getInstance().log("z", LogLevel.DEBUG, "Supported genres: {}", FilterManager.searchValues.keys.toString())
      }
      FilterManager.loadFilterSettings()
      filterManager.hasPendingDialog = true
    }
    var supported = supportedMediaUtil
    // The config value wins; the bundled supported_media_class.json asset is read only when that
    // value is empty.
    var mediaClasses: String? = AppServices.getClientConfig().getString("supported_media_class")
    if (StringUtils.isEmpty(mediaClasses)) {
      // try a bundled resource
      var ctx = AppManager.getAppContext()!!
      try {
        val inputStream = ctx.getAssets().open("supported_media_class.json");
        val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
        val builder = StringBuilder()
        var line: String? = null
        // Kotlin assignments are not expressions, so the lambda assigns and returns the line; the
        // loop stops at the null that readLine returns at end of stream.
        while ({ line = reader.readLine(); line }() != null) {
          builder.append(line)
        }
        reader.close()
        mediaClasses = builder.toString()
      } catch (e: IOException) {
        RemoteLogHub.getInstance().log("a1", LogLevel.DEBUG, "No default supported media class metadata found.")
        // A missing asset leaves mediaClasses null, so the parsing below is skipped and
        // supported.mediaClasses is not touched.
        mediaClasses = null
      }
      RemoteLogHub.getInstance().log("a1", LogLevel.DEBUG, "No supported media class data found.")
    }
    if (StringUtils.isNotEmpty(mediaClasses)) {
      val parser = JsonParser()
      // The JSON must be an object keyed by media class name, each value holding min_os_version as
      // an integer and min_app_version as a dotted string.
      val mediaConfig = parser.parse(mediaClasses).asJsonObject.entrySet()
      for (mediaConfigEntry in mediaConfig) {
        val element = mediaConfigEntry.value.asJsonObject

        val configMinOs = element.get("min_os_version").asInt
        val configMinApp = element.get("min_app_version").asString
        val configClassName = mediaConfigEntry.key
        val mc = supported.MediaClass()
        mc.name = configClassName
        // For example, a minimum of 24 passes on sdkVersion 26 or 24 but not on 23.
        if (supported.sdkVersion >= configMinOs) {
          mc.supportedByOs = true
        } else {
          mc.supportedByOs = false
        }
        // minimum app version as major.minor.patch, compared against the running app
        val appMinVers = configMinApp.split(".", limit = 3)
        var appMajor = 7
        var appMinor = 0
        var appPatch = 0
        if (appMinVers.size > 0) {
          appMajor = appMinVers[0].toInt()
        }
        if (appMinVers.size > 1) {
          appMinor = appMinVers[1].toInt()
        }
        if (appMinVers.size > 2) {
          appPatch = appMinVers[2].toInt()
        }
        // Parts compare in order; the class is supported when the running version is at least the
        // minimum: 8.2.0 passes on 8.3.1 and 8.2.0 but fails on 8.1.9.
        if (appMajor < supported.majorVersion) {
          mc.supportedByApp = true
        } else if (appMajor == supported.majorVersion) {
          if (appMinor < supported.minorVersion) {
            mc.supportedByApp = true
          } else if (appMinor == supported.minorVersion) {
            if (appPatch <= supported.patchVersion) {
              mc.supportedByApp = true
            } else {
              mc.supportedByApp = false
            }
          } else {
            mc.supportedByApp = false
          }
        } else {
          mc.supportedByApp = false
        }
        // A repeated class name replaces the earlier entry; nothing here clears the map first.
        supported.mediaClasses.put(mc.name, mc)
      }
    }

    if (clientConfig.getBoolean("enable_nielsen_logging")) {
      val nielsen = nielsenProxy
      val nielsenContext = context
      // The SDK lives in a static field, so later runs with logging enabled keep the existing
      // instance.
      if (NielsenProxy.nielsenSdk != null) {
        RemoteLogHub.getInstance().log("a", LogLevel.DEBUG, "NielsenSDK already initialized:")
      } else {
        nielsen.context = nielsenContext.applicationContext
        val isTvDevice = AppManager.isTvDevice()
        // Fire TV is tested before the generic TV check, so it gets its own app id even when
        // isTvDevice is also true.
        val appId = if (AppManager.getDeviceType() == DeviceType.FIRE_TV)
          nielsen.context.getString(AppStrings.nielsen_app_id_firetv)
        else if (isTvDevice)
          nielsen.context.getString(AppStrings.nielsen_app_id_android_tv)
        else
          nielsen.context.getString(AppStrings.nielsen_app_id_android)
        try {
          val nielsenConfig = JSONObject().put("appid", appId)
              .put("appname", nielsen.context.getString(AppStrings.app_name))
              .put("sfcode", nielsen.context.getString(AppStrings.nielsen_sfcode)).put("appVersion", "1.0")
          // SDK debug output is switched off in this build
          if (false) {
            nielsenConfig.put("nol_devDebug", "INFO")
          }
          // A JSONException leaves nielsenSdk null, so the next run tries again.
          NielsenProxy.nielsenSdk = com.nielsen.app.sdk.AppSdk(nielsen.context, nielsenConfig, nielsen.SdkEventListener())
        } catch (e: JSONException) {
          RemoteLogHub.getInstance().log("a", LogLevel.ERROR, "failed to init Nielsen:" + e.message)
        }
      }
    }

    if (clientConfig.getBoolean("enable_adobe_logging")) {
      val applicationContext = context.applicationContext
      // Adobe Config gets the application context before the active profile id is set as its user
      // identifier.
      Config.setContext(applicationContext)
      val activeProfileId = (AppManager.appComponent as AppComponent.RestClientComponent).profileManager.activeProfileId
      Config.setUserIdentifier(activeProfileId)
      val heartbeatConfig = com.adobe.primetime.va.simple.MediaHeartbeatConfig()
      heartbeatConfig.playerName = applicationContext?.getString(AppStrings.adobe_player_id)
      heartbeatConfig.trackingServer = applicationContext?.getString(AppStrings.adobe_tracking_server)
      heartbeatConfig.appVersion = StringUtils.getAppVersion(applicationContext)
      // debug logging is switched off in this build
      if (false) {
        heartbeatConfig.debugLogging = true
        Config.setDebugLogging(true)
      }
      // Each run with Adobe logging on replaces the heartbeat, reusing the static qosCollector.
      AdobeAnalyticsProxy.heartbeat = MediaHeartbeat(AdobeAnalyticsProxy.qosCollector, heartbeatConfig)
      SessionRegistry.addListener(AdobeAnalyticsProxy.sessionListener)
      RemoteLogHub.getInstance().log("AdobeAnalyticsProxy", LogLevel.DEBUG, "Adobe Analytics inited")
    }
    // Completion is reported even when Nielsen setup failed or a step was disabled.
    taskComplete()
  }

  override fun isCompleted(): Boolean {
    // always runs
    return (false)
  }
}
