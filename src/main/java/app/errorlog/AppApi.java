package app.errorlog;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.nielsen.app.sdk.AppIdleStateReceiver;
import com.nielsen.app.sdk.AppMuteStateReceiver;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App SDK API: sets up the session, registers the device state receivers and
 * forwards play, metadata and playhead calls to the session.
 */
public class AppApi implements Closeable {
	public Context 					context 						= null;
    public AppIdleStateReceiver idleReceiver     				= null;
    public AppMuteStateReceiver muteReceiver					= null;
    public TimeChangeReceiver   timeChangeReceiver				= null;

	// SDK session object for the current instance
	public AppLogger session			 									= null;
	// Session tracker
	public SessionTracker		 		sessionTracker		= null;
	
	/* Flag to check if an AppId slot is held by this AppApi. */
	public volatile boolean initialized 								= false;

	/**
	 * Manage lifecycle of initialized instances based on AppId
	 */
	public static class AppInstanceLimiter {
		private static final int MAX_INSTANCE_COUNT_PER_APPID =  4 ;
		/**
		 * Holds only appIds with at least one held slot. release removes an entry when its count
		 * reaches zero, so a count of zero or less is never stored.
		 */
		public static final HashMap<String, Integer> _instanceCounts = new HashMap();

		/**
		 * Only a non-null, non-empty appId can take a slot. Each appId gets up to
		 * MAX_INSTANCE_COUNT_PER_APPID slots: with 4 already held, the fifth call returns false
		 * and the count stays at 4.
		 */
		public synchronized static boolean acquire(final String appId) {
			Integer count = null;

			// Check for valid AppId
			if ((appId != null) && !appId.isEmpty()) {
				if ((count = _instanceCounts.get(appId)) == null) {
					count = new Integer(0);
				}
				
				// Check for max initialized instance based on AppId
				if ( count < MAX_INSTANCE_COUNT_PER_APPID) {
					_instanceCounts.put(appId, new Integer(count.intValue() + 1));
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Unknown, null or empty appIds are ignored. Callers must release only a slot they
		 * acquired, or another instance's slot is freed.
		 */
		public synchronized static void release(final String appId) {
			Integer count = null;
            
			// Get total api count with given appid
            if ((appId != null) && !appId.isEmpty() && (count = _instanceCounts.get(appId)) != null) {
                count = new Integer(count.intValue() - 1);
                if (count > 0) {
                    _instanceCounts.put(appId, count);
                }
                else {
                    // If api count is 0, remove from global map
                    _instanceCounts.remove(appId);
                }
            }
		}
	}
	
	/**
	 * Set the log level for the AppSdk. Any other value disables logging.
	 * 
	 * @param logLevel 'D' - Debug
	 * 				   'I' - Info
	 * 				   'W' - Warning
	 * 				   'E' - Error
	 */
	public static void setLogLevel(char logLevel) {
		// Only these four upper-case letters enable logging. Any other value, lowercase included,
		// disables it and leaves the previous logLevel in place.
		if ((logLevel == 'D') || (logLevel == 'E') || (logLevel == 'I') || (logLevel == 'W')) {
	    	Logger2.logLevel = logLevel;
	    	Logger2.enabled = true;
		}
		else {
	    	Logger2.enabled = false;
		}
	}
	
	/**
     * AppApi main constructor.
     *
     * @param context   Android Context
     * @param params    Params map to be applied construction
     * @param listener  Listener handed to the session
     */
	public AppApi(final Context context, JSONObject paramsJson, final NielsenEventListener listener) {
		
		boolean success = false;
		
		// An empty JSON object is treated like null, so initialize rejects it and the instance
		// stays uninitialized.
		String params = (paramsJson == null) || (paramsJson.length() <= 0) ? null : paramsJson.toString();

		// No Exception or Error escapes the constructor. On failure, initialize has already called
		// close(), so session is normally null and these logs are skipped.
		try {
			success = initialize(context, params, listener);
		}
		catch (final Exception e) {
			if (session != null) {
				session.log('E', "Nielsen AppSDK: constructor API - EXCEPTION; " + e.getMessage());
			}
		}
		catch (final Error e) {
			if (session != null) {
				session.log('E', "Nielsen AppSDK: constructor API - ERROR; " + e.getMessage());
			}
		}
		finally {
			if (session != null) {
				session.log('D', "Nielsen AppSDK: constructor API - " + (success ? "SUCCESS" : "FAILED"));
			}
		}
			
	}

	/**
	* Internal initialize function. Closes the instance when it does not succeed.
	*
	* @param context   Android Context
	* @param params    Params map to be applied construction
	* @param listener  Listener handed to the session
	*/
	public final boolean initialize(final Context context, final String params, final NielsenEventListener listener) {

		boolean success = false;
		
		// Every early return and every exception passes through the finally block. A failure there
		// calls close(), which releases the AppID slot and unregisters any receivers registered so
		// far.
		try {
			
			// Validate passed in params
			if ((params == null) || params.isEmpty() || (context == null)) {
				return success;
			}
			
			// Save context
			this.context = context;
			
			// Set session logger
			session = new AppLogger(context, params, null, listener);
			session.log('D', "Nielsen AppSDK: constructor API - " + params);
			
			// Check session state after initialization
			if (!session.ready) {
				if (isLoggable('E')) Log.e("NielsenAPPSDK", "Nielsen AppSDK: constructor API - FAILED; initialization failed");
				return success;
			}

			// Reserve an instance slot for this AppID
			initialized = AppInstanceLimiter.acquire(session.appId);
			
			if (!initialized) {
				// The number in this message must match MAX_INSTANCE_COUNT_PER_APPID.
				if (session.debugLog != null) session.debugLog.log(0, "There cannot be more than 4 App SDK instances per AppID.");
				if (session.fileLog != null) session.fileLog.log(0, "There cannot be more than 4 App SDK instances per AppID.");
				return success;
			}
			
			// Start session tracker
			sessionTracker = new SessionTracker(this, session, context, params, listener);
			
			// Hand the session tracker to the session's bridge
			if (session.bridge != null) session.bridge.sessionTracker = sessionTracker;
			
			// Register mute state receiver
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
			muteReceiver = new AppMuteStateReceiver(session, context);
			this.context.registerReceiver(muteReceiver, intentFilter);
			
			// Register AppIdleStateReceiver to detect Doze mode. 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                session.log('D', "Idle mode Register : AppSdk");
                final IntentFilter intentFilter1 = new IntentFilter();
                intentFilter1.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
                idleReceiver = new AppIdleStateReceiver(session);
                this.context.registerReceiver(idleReceiver, intentFilter1);
            }
			
			// Register broadcast receiver for time change
			final IntentFilter intentFilter2 = new IntentFilter();
	        intentFilter2.addAction("android.intent.action.TIME_SET");
	        timeChangeReceiver = new TimeChangeReceiver(session);
	        this.context.registerReceiver(timeChangeReceiver, intentFilter2);
            session.log('D', "Registered broadcast receiver for device time change");
			
			// Set last, so any exception from a registerReceiver call leaves success false and
			// triggers close().
			success = true;
		}			
		finally {
			if (success) {
				if ((session != null) && (session.debugLog != null)) {
					session.debugLog.log(0, "App SDK was successfully initiated");
				}
				if ((session != null) && (session.fileLog != null)) {
					session.fileLog.log(0, "App SDK was successfully initiated");
				}
			}
			else {
				close();
			}
		}
		
		return success;
	}

	/**
	 * Helper function to check if messages of the given level are logged
	 * 
	 * @param level character to check for log level.
	 */
	public static boolean isLoggable(final char level) {
		return Logger2.isLoggable(level);
	}

	/**
	 * Closes this instance: closes the session tracker, releases the AppID slot,
	 * shuts down the session and unregisters the receivers.
	 */
	@Override
	public void close() {
		
		try {
			if (session != null) session.log('I', "close API");
			
			// The tracker was built on this session, so it is closed while the session is still
			// live.
			if (sessionTracker != null) {
				sessionTracker.close();
				sessionTracker = null;
			}
			
			if (session != null) {
			    
			    final Clock2          clock       = session.clock;
		        final PreferenceStore preferences = session.preferences;
		        		        
		        // Mark this App SDK instance number as closed in the preference store.
		        if ((preferences != null) && (clock != null)) {
		            // The key gets the instance number as its suffix: instance 3 writes
		            // "sdk_curInstanceNumber_3" = "false".
		            preferences.put("sdk_curInstanceNumber_" + Long.toString(clock.instanceNumber), "false");
		        }
		        
		        // Release AppID
				if (initialized) {
				    // The flag is cleared before release so a repeated close() cannot release the
				    // same slot twice.
				    initialized = false;
					AppInstanceLimiter.release(session.appId);
				}
				//Shutdown logger
				session.shutdown();
				// Once session is null, every public API call logs a failed-initialization error
				// and does nothing.
				session = null;
			}
			
			// Unregister receivers
			if (context != null) {
				if (muteReceiver != null) {
					context.unregisterReceiver(muteReceiver);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (idleReceiver != null) {
						context.unregisterReceiver(idleReceiver);
					}
				}
				if (timeChangeReceiver != null) {
				    context.unregisterReceiver(timeChangeReceiver);
				}
			}			
		}	
		catch (final Exception e) {
			if (session != null) session.log('E', "close API - EXCEPTION; " + e.getMessage());
		}
	}
	
	/**
	 * Sets the playhead position of the content being played.
	 * 
	 * @param playHeadPostion Specifies playhead position.
	 * 
	 */
	public void setPlayheadPosition(final long playHeadPostion) {
		boolean success = false;

		try {
			// A no-op when construction failed or after close().
			if (session == null) {
				if (isLoggable('E')) Log.e("NielsenAPPSDK", "setPlayheadPosition API - Failed initialization");
				return;
			}
			
			// Send playhead position to the session
			success = session.seekTo(playHeadPostion);
		}
		catch (final Exception e) {
			if (session != null) session.log('E', "setPlayheadPosition API - EXCEPTION; " + e.getMessage());
		}
		finally {
			if (session != null) session.log('I', "setPlayheadPosition API. %s", success ? "SUCCESS" : "FAILED");
		}
	}
	
	/**
     * Sets metadata (JSON Object) for the content being played.
     * 
	 * @param metadataJson Metadata JSON object
	 * 
	 */
	public void loadMetadata(JSONObject metadataJson){
		// An empty JSON object becomes null, which applyMetadata rejects with an error log.
		String metadata = (metadataJson == null) || (metadataJson.length() <= 0) ? null : metadataJson.toString();
		boolean success = false;
		
		try {
			success = applyMetadata(metadata);
		}
		catch (final Exception e) {
			if (session != null) session.log('E', "loadMetadata API - EXCEPTION; " + e.getMessage());
		}
		finally {
			if (session != null) session.log('I', "loadMetadata API - " + (success ? "SUCCESS" : "FAILED"));
		}
	}

	/**
     * Starts play with the given play info (JSON Object).
     * 
	 * @param playInfoJson Play info JSON object
	 * 
	 */
	public void play(JSONObject playInfoJson) {

		// An empty JSON object becomes null, which processPlayInfo replaces with the default
		// channel.
		String playInfo = (playInfoJson == null) || (playInfoJson.length() <= 0) ? null : playInfoJson.toString();
		boolean success = false;

		try {
			success = processPlayInfo(playInfo);
						
		}
		catch (final Exception e) {
			if (session != null) session.log('E', "Nielsen AppSDK: " + "play API - EXCEPTION; " + e.getMessage());
		}
		finally {
			if (session != null) session.log('I', "Nielsen AppSDK: " + "play API - " + (success ? "SUCCESS" : "FAILED"));
		}
	}
	
	/**
     * Passes the play info to the processor manager. Empty play info is replaced
     * by a default channel name.
     * 
     * @param playInfo JSON string for play parameters
     * 
     * @return Returns whether the play info was processed
	 * 
	 */
	public final boolean processPlayInfo(String playInfo) {

		boolean success = false;
		    
		// Check for empty play info
		final boolean emptyPlayInfo = ((playInfo == null) || playInfo.isEmpty());
		// Logs the raw input before any substitution.
		if (session != null) session.log('D', "Nielsen AppSDK: play API - " + (emptyPlayInfo ? "EMPTY" : playInfo));

		// Verify initialization status
		if (session == null) {
			if (isLoggable('E')) Log.e("NielsenAPPSDK", "Nielsen AppSDK: play API - Failed initialization");
		}	
		else {
			// Check for null params and default to a default channel name
			if (emptyPlayInfo) {
				// Play still starts when the caller passes no play info, using this fixed channel
				// name.
				playInfo = "{ \"nol_channelName\":\"defaultChannelName\" }";
				if (session != null) session.log('D', "Nielsen AppSDK: play API - empty or null JSON; using default: " + "{ \"nol_channelName\":\"defaultChannelName\" }");
			}
			
			if ((session.processorManager == null) || (session.clock == null)) {
				session.logCode(16, 'E', "AppApi sessionStart. Missing processor manager or utilities objects");
			}
			else if (session.isDisabled()) {
				session.logCode(19, 'E', "AppApi sessionStart. App SDK is currently disabled");
				session.log('I', "AppApi sessionStart. App SDK is currently disabled");
			}
			else {
				final AppProcessorManager processorManager = session.processorManager;
				processorManager.session.log('I', "PLAYINFO: %s", playInfo);
				success = processorManager.process(1, playInfo);

				if (!success) {
					session.logCode(4, 'E', "AppApi sessionStart. Could not process channel info. JSON(%)", playInfo);
				}
				else {
					// The start time and the stopped flag change only when the play info was
					// processed.
					session.playStartTime = Clock2.currentTime();
					session.stopped = false;
				}
			}
		}
		
		return success;
	}

	/***
	 * Apply metadata to the processor manager and validate its values.
	 * @param metaData String containing metadata
	 * @return Indicating whether or not the metadata was applied
	 */
	public final boolean applyMetadata(String metaData) {
		boolean success = false;

		// Check for empty metadata
		final boolean emptyMetaData = ((metaData == null) || metaData.isEmpty());
		if (session != null) session.log('D', "Nielsen AppSDK: loadMetadata API - " + (emptyMetaData ? "EMPTY" : metaData));

		// Verify initialization status
		if (session == null) {
			if (isLoggable('E')) Log.e("NielsenAPPSDK", "Nielsen AppSDK: loadMetadata API - Failed initialization");
		}	
		else if (emptyMetaData) {
			if (session != null) session.log('E', "Nielsen AppSDK: loadMetadata API - Metadata JSON empty or null");
		}
		else if ((session.processorManager == null) || (session.clock == null)) {
			session.logCode(16, 'E', "AppApi loadMetadata. Missing processor manager or util objects");
			success = false;
		}
		else if (session.isDisabled()) {
			session.logCode(19, 'E', "AppApi loadMetadata. App SDK is currently disabled");
			session.log('I', "AppApi loadMetadata. App SDK is currently disabled");
		}
		else {
			final AppProcessorManager processorManager = session.processorManager;
			final String lastMetadata = processorManager.lastMetadata;
			// Flush rules, applied only when both the previous and the new vid type are non-empty,
			// case-insensitive:
			boolean flush = false;

			// Flush when the video type changes from a previous non-static type
			if (processorManager.metadataLoaded && (processorManager.jsonHelper != null)
					&& (lastMetadata != null) && !lastMetadata.isEmpty()
					&& (metaData != null) && !metaData.isEmpty()) {
				// The vid type's JSON key is looked up through the config dictionary, not
				// hard-coded.
				final ConfigDictionary dictionary = processorManager.config.dictionary;
				if (dictionary != null) {
					final String vidTypeKey = dictionary.get("nol_vidtype");
					try {
						final String lastType = processorManager.jsonHelper.get(new JSONObject(lastMetadata), vidTypeKey);
						final String newType = processorManager.jsonHelper.get(new JSONObject(metaData), vidTypeKey);
						if ((lastType != null) && !lastType.isEmpty() && (newType != null) && !newType.isEmpty()
								&& !lastType.equalsIgnoreCase("static")) {
							if (lastType.equalsIgnoreCase("content") || lastType.equalsIgnoreCase("radio")) {
								flush = !newType.equalsIgnoreCase("static") && !newType.equalsIgnoreCase("content");
							}
							else {
								flush = true;
							}
						}
					}
					catch (final JSONException e) {
						final Logger2 debugLog = processorManager.session.debugLog;
						if (debugLog != null) debugLog.logException(e, 'E', "Failed creating new JSON object from metadata");
					}
				}
				else {
					processorManager.session.log('E', "(%s) No dictionary available on config object", "AppProcessorManager");
				}
			}

			if (flush) {
				// The flush must run before the new metadata is processed and before lastMetadata
				// is overwritten.
				processorManager.process(2, "CMD_FLUSH");
			}

			// Apply metadata to processors
			processorManager.metadataLoaded = true;
			processorManager.lastMetadata = metaData;
			processorManager.session.log('I', "METADATA: %s", metaData);
			success = processorManager.process(5, metaData);

			if (!success) {
				session.logCode(21, 'E', "AppApi loadMetadata. Metadata not processed. JSON(%s)", metaData);
			}

			// validate values. cannot be empty and numeric values should be numbers
			String key   =  "";
			// length, dprflag and adloadtype must parse as int: "120" passes, while "12.5" or
			// "3000000000" fails. The first failure ends the scan, so the keys after it go
			// unchecked.
			String value =  "";
			try { 
				if((metaData != null) && !metaData.isEmpty()) {
					final JSONObject json = new JSONObject(metaData);

					Iterator<?> keys = json.keys();
					while( keys.hasNext() ) {
						key = (String)keys.next();
						if(key.equals("length")) {
							value = json.getString("length");
							if((value != null) && !value.isEmpty()) {
								new Integer(Integer.parseInt(value));
							} else {
								if (session != null) session.log('I', "Invalid value provided in metadata. Input should not be empty or null: " + key);
							}
						}
						else if(key.equals("category")) {
							value = json.getString("category");
							if((value == null) || value.isEmpty()) {
								if (session != null) session.log('I', "Invalid value provided in metadata. Input should not be empty or null: " + key);
							}
						}
						else if(key.equals("title")) {
							value = json.getString("title");
							if((value == null) || value.isEmpty()) {
								if (session != null) session.log('I', "Invalid value provided in metadata. Input should not be empty or null: " + key); 
							}
						}
						else if(key.equals("program")) {
							value = json.getString("program");
							if((value == null) || value.isEmpty()) {
								if (session != null) session.log('I', "Invalid value provided in metadata. Input should not be empty or null: " + key); 
							}
						}
						else if(key.equals("dprflag")) {
							value = json.getString("dprflag");
							if((value != null) && !value.isEmpty()) {
								new Integer(Integer.parseInt(value));
							} else {
								if (session != null) session.log('I', "Invalid value provided in metadata. Input should not be empty or null: " + key); 
							}
						}
						else if(key.equals("assetid")) {
							value = json.getString("assetid");
							if((value == null) || value.isEmpty()) {
								if (session != null) session.log('I', "Invalid value provided in metadata. Input should not be empty or null: " + key); 
							}
						}
						else if(key.equals("type")) {
							value = json.getString("type");
							if((value == null) || value.isEmpty()) {
								if (session != null) session.log('I', "Invalid value provided in metadata. Input should not be empty or null: " + key); 
							}
						}
						else if(key.equals("adloadtype")) {
							value = json.getString("adloadtype");
							if((value != null) && !value.isEmpty()) {
								new Integer(Integer.parseInt(value));
							} else {
								if (session != null) session.log('I', "Invalid value provided in metadata. Input should not be empty or null: " + key); 
							}
						}
						else if(key.equals("tv")) {
							value = json.getString("tv");
							if((value == null) || value.isEmpty()) {
								if (session != null) session.log('I', "Invalid value provided in metadata. Input should not be empty or null: " + key); 
							}
						}
					} 
				}
			} catch(NumberFormatException e) {
				if (session != null) session.log('I', "Invalid " + key + " provided in metadata. " + key + " should be a numeric value: " + value);
			} catch(Exception e) {
				if (session != null) session.log('E', "Validating meta data Length parameter - EXCEPTION; " + e.getMessage());
			}
		}

		return success;
	}
}
