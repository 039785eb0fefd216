/*
 * Builds playback URLs from server-provided URL templates, one template per media kind, and keeps
 * those templates in shared preferences so a cached copy can stand in when a fetch fails.
 * fetchTemplates downloads per-class DAI templates for a channel list, while requestTemplate
 * followed by storeTemplate or onTemplateError fills the live, VOD and recording template fields.
 * resolveUrl then picks a template by media type, fills its {KEY} placeholders and appends query
 * parameters. Subclasses supply the preference keys for the three template fields. For HLS5 native
 * playback resolveUrl also appends an HMAC-SHA1 signed expiry token.
 */
package app.captions;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import app.analytics.RemoteLogHub;
import app.player.live.ExternalUrlPlayable;
import app.player.live.LiveProgramPlayer;
import app.content.AppInfo;
import app.content.AppInfoProvider;
import app.di.AppComponent;
import d.a.a.a.b.epg.ChannelItem;
import app.track.model.StringUtils;

import org.slf4j.LoggerFactory;

import rx.Completable;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.PlayableParams;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaPlaybackParams;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.constants.SupportedMediaType;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.TemplateResponse;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.ServerClock;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;

import lombok.SneakyThrows;

import org.slf4j.Logger;

import rx.schedulers.Schedulers;

import kotlin.text.StringsKt;

public abstract class MediaUrlBuilder
{

    public static final Logger LOG = LoggerFactory.getLogger( MediaUrlBuilder.class );

    /**
     * Sent with every template request and used as the prefix of the preference key for DAI
     * templates.
     */
    public final MediaConstants.MEDIA_TRANSPORT transport;
    public SharedPreferences preferences;

    /**
     * Sent by buildQueryUrl as the UID and session id query parameters; read at call time, so they
     * must be set before URLs are resolved.
     */
    public String userId;
    public String sessionId;

    /**
     * Filled by storeTemplate or, after a failed request, from preferences by onTemplateError;
     * resolveUrl reads them for non-DAI playback.
     */
    public String vodTemplate;
    public String liveTemplate;
    public String recordingTemplate;

    /**
     * Appended by buildQueryUrl to every non-DAI URL.
     */
    public int packageCount;
    public String inHome;
    public String antId;

    /**
     * Sent with every template request, so they must be set before fetchTemplates or
     * requestTemplate is called.
     */
    public String appId;
    public String appVersion;
    public String deviceType;

    /**
     * Must be set before fetchTemplates is subscribed; when it is null every media class yields an
     * error that is then swallowed.
     */
    public CoreAPI coreApi;

    public AppInfoProvider appInfo;
    /**
     * One instance reused across calls: storeTemplate sets its host, and resolveUrl overwrites its
     * live DAI fields on each DAI call.
     */
    public StreamQueryParams queryParams;

    /**
     * Sent as the text "true" or "false" with every template request.
     */
    public boolean launchSequence = false;

    public MediaUrlBuilder( final MediaConstants.MEDIA_TRANSPORT transport, final SharedPreferences preferences,
                            final AppInfoProvider appInfo )
    {
        this.transport = transport;
        this.preferences = preferences;
        this.appInfo = appInfo;
        queryParams = new StreamQueryParams();
    }

    /**
     * Retrieve DAI templates asynchronously for the given channels and cache them in the preferences
     *
     * @param channels Channels to retrieve DAI templates for
     * @return Completable
     */
    public Completable fetchTemplates( final List<ChannelItem> channels )
    {

        Iterator<ChannelItem> streamIterator;
        final HashSet<String> iterableMediaTypes;

        // The set removes duplicate classes, so three channels sharing one class cause one
        // request, and channels with an empty class cause none.
        iterableMediaTypes = new HashSet<String>();
        streamIterator = channels.iterator();

        while( streamIterator.hasNext() )
        {
            ChannelItem current = streamIterator.next();
            if( !current.daiMediaClass().isEmpty() )
            {
                iterableMediaTypes.add( current.daiMediaClass() );
            }

        }
        ArrayList<Completable> completables = new ArrayList<Completable>();
        for( final String mediaClass : iterableMediaTypes )
        {
            Completable iterableMediaTypeRequest = null;

            // A missing Core API becomes an error Completable for that class rather than an
            // exception here; onErrorComplete drops that error, so the merged result still completes.
            if( ( coreApi == null ) || ( mediaClass == null ) )
            {
                // Stop because core api required

                iterableMediaTypeRequest = Completable.error( new IllegalArgumentException( "No Core API provided or " +
                                                                                               "invalid media type" ) );
            }
            else
            {
                // Assumes the provider is an AppInfo; any other implementation makes this cast
                // throw.
                String locale = ( (AppInfo) appInfo ).getLanguageCountry();
                String firmware = Build.VERSION.RELEASE;
                String model = Build.MODEL;

                // defer builds the request only when the returned Completable is subscribed, not
                // when fetchTemplates is called.
                iterableMediaTypeRequest = Completable.fromSingle( Single
                .defer( () -> coreApi.getTemplate( mediaClass, transport.toString(), appId, appVersion,
                                deviceType, locale, model, firmware, "android", Boolean.toString( launchSequence ),
                                "launch_sequence" ) )
                    .doOnSuccess( response -> savePref( transport + "_" + mediaClass, response.template ) ) );
            }

            // Each request runs on the IO scheduler, so the preference write in doOnSuccess also
            // happens there.
            completables.add( iterableMediaTypeRequest.onErrorComplete().subscribeOn( Schedulers.io() ) );
        }

        if( !iterableMediaTypes.isEmpty() )
        {
            // Runs immediately during this call, not on subscription, and only when at least one
            // channel has a DAI class.
            ProfileManager.getInstance().fetchZoneId();
        }

        // With no DAI channels the list is empty and the merge completes at once. Otherwise it
        // completes when every request completes; a failed request is dropped by onErrorComplete.
        return Completable.merge( completables );

    }

    /**
     * Save preferences
     *
     * @param key   Preference key
     * @param value Preference value
     */
    public final void savePref( String key, String value )
    {
        // commit writes synchronously, so the calling thread waits for the disk write.
        preferences.edit().putString( key, value ).commit();
    }

    /**
     * Sends the same parameters as fetchTemplates but for one supported media type; the response
     * is not stored here, storeTemplate does that.
     */
    public Single requestTemplate( final SupportedMediaType mediaType,
                                   final String deviceType, final String locale,
                                   final String modelName, final String firmware )
    {

        return coreApi.getTemplate( mediaType.mMediaType, transport.toString(), appId, appVersion,
                                                 deviceType, locale, modelName, firmware, "android",
                                                 Boolean.toString(launchSequence), "launch_sequence" );



    }


    public void storeTemplate( final SupportedMediaType mediaType, final TemplateResponse response )
    {
        String template = response.template;
        // On a dev host the template is moved to the dev domain unless it already points there, so
        // the rewrite runs at most once per template.
        if( ( (AppComponent.RestClientComponent) AppManager.component ).restSettingsProvider.get().isDevHost()
            && !template.contains( "-dev.ott.abbdux.com" ) )
        {
            template = template.replace( ".ott.abbdux.com", "-dev.ott.abbdux.com" );
        }

        switch( mediaType.ordinal() )
        {
            case 0: // live
                liveTemplate = template;

                StreamQueryParams params = queryParams;
                try
                {
                    // The live template host becomes the sthost parameter of DAI URLs; on a
                    // malformed template the previous host is kept, and the template is still
                    // saved.
                    params.host = new URL( template ).getHost();
                }
                catch( MalformedURLException e )
                {
                    RemoteLogHub.getInstance().log( "DaiMediaQueryParams", EventConstants.LogLevel.ERROR,
                        "Error Alert received: " + e.getLocalizedMessage(), new Object[0] );
                }
                savePref( getLiveKey(), liveTemplate );
                break;
            case 1: // VOD
                vodTemplate = template;
                savePref( getVodKey(), vodTemplate );
                break;
            case 2: // recording
                recordingTemplate = template;
                savePref( getRecordingKey(), recordingTemplate );
                break;
            default:
                LOG.error( "requestTemplate() : unsupported media type {}", mediaType );
        }
    }


    /**
     * Falls back to the cached template for that media type; completing lets the caller continue
     * with the cached copy, while an error is passed on unchanged.
     */
    public Completable onTemplateError( final SupportedMediaType mediaType, final Throwable error )
    {
        boolean hasCachedTemplate = false;
        switch( mediaType.ordinal() )
        {
            case 0: // live
                // getPref returns an empty string for a missing key, so hasText is false and the
                // original error is returned.
                liveTemplate = getPref( getLiveKey() );
                hasCachedTemplate = StringUtils.hasText( liveTemplate );
                break;
            case 1: // VOD
                vodTemplate = getPref( getVodKey() );
                hasCachedTemplate = StringUtils.hasText( vodTemplate );
                break;
            case 2: // recording
                recordingTemplate = getPref( getRecordingKey() );
                hasCachedTemplate = StringUtils.hasText( recordingTemplate );
                break;
            default:
                // Media types other than live, VOD and recording have no cache, so the error is
                // always passed on.
                break;
        }
        return hasCachedTemplate ? Completable.complete() : Completable.error( error );
    }


    public abstract String getVodKey();


    public abstract String getLiveKey();


    public abstract String getRecordingKey();


    public final String getPref( String key )
    {
        // A missing key yields an empty string rather than null.
        return preferences.getString( key, "" );
    }


    /**
     * @param template Template containing {KEY} placeholders
     * @param pairs    Alternating keys and values that replace the placeholders in the template
     * @return String
     */
    public final String replacePlaceholders( final String template, final String ... pairs )
    {
        // The reluctant group stops at the first closing brace, so "{A}-{B}" yields the two keys A
        // and B rather than one key spanning both.
        Pattern pattern = Pattern.compile( "\\{(.+?)\\}" );
        HashMap<String, String> pairsMap = new HashMap<String, String>();
        // Arguments are read in key, value order; with an odd count the last key has no value and
        // is dropped, so five arguments give two pairs.
        for( int i = 0; i < pairs.length - 1; )
        {
            pairsMap.put( pairs[i++], pairs[i++] );
        }

        Matcher matcher = pattern.matcher( template );
        StringBuffer stringBuffer = new StringBuffer();

        // A placeholder with no value is left as written, because its text is copied later by the
        // next appendReplacement or by appendTail; for example "a/{MID}/{X}" with MID set to 42
        // becomes "a/42/{X}".
        while( matcher.find() )
        {
            String replacement = pairsMap.get( matcher.group( 1 ) );
            if( replacement != null )
            {
                // The empty replacement copies the text before the match, and the value is then
                // appended literally, so a dollar sign or backslash in a value is not read as a
                // group reference.
                matcher.appendReplacement( stringBuffer, "" );
                stringBuffer.append( replacement );
            }
        }
        matcher.appendTail( stringBuffer );

        return stringBuffer.toString();
    }


    public final String buildQueryUrl( final Context context, final String urlString,
                                       final MediaSessionType sessionType )
    {
        // The network type is read fresh on each call.
        NetworkUtil.NetworkState netInfo = NetworkUtil.getNetworkInfo( context );

        // The parameters are appended after any query the filled template already has, with values
        // encoded by Uri.Builder.
        return Uri.parse( urlString ).buildUpon()
            .appendQueryParameter( MediaPlaybackParams.UID.mMediaParamType, userId )
            .appendQueryParameter( MediaPlaybackParams.SESSION_ID.mMediaParamType, sessionId )
            .appendQueryParameter( MediaPlaybackParams.NETWORK_TYPE.mMediaParamType, netInfo.networkType.toString() )
            .appendQueryParameter( MediaPlaybackParams.PACKAGE_COUNT.mMediaParamType,
                Integer.toString( packageCount ) )
            .appendQueryParameter( MediaPlaybackParams.IN_HOME.mMediaParamType, inHome )
            .appendQueryParameter( MediaPlaybackParams.ANT_ID.mMediaParamType, antId )
            .appendQueryParameter( MediaPlaybackParams.SST.mMediaParamType, sessionType.mSessionType )
            .build().toString();
    }


    @SneakyThrows
    public String resolveUrl( final Context context, final PlayableParams params )
    {
        // Returned unchanged when the needed template is missing, after only a log line.
        String url = "";

        switch( params.getMediaType().ordinal() )
        {
            case 0: // live
                if( !( params instanceof LiveProgramPlayer ) )
                {
                    throw new MediaException( 2147549188L,
                        "Must pass an instance of MobiLivePlayableParams for live playback" );
                }
                LiveProgramPlayer livePlayableParams = (LiveProgramPlayer) params;
                String template;
                // DAI channels use the template cached per media class by fetchTemplates; other
                // live channels use the template from storeTemplate or onTemplateError.
                if( livePlayableParams.isDaiEnabled() )
                {
                    String serviceName = livePlayableParams.services.daiMediaClass();
                    template = getPref( transport + "_" + serviceName );

                }
                else
                {
                    template = liveTemplate;
                }

                if( !StringUtils.hasText( template ) )
                {
                    LOG.error( "Live url template not available" );
                }
                else
                {
                    // For live playback MID is the stream URL and DRM is always the fixed value
                    // "native".
                    url = replacePlaceholders( template,
                        "MID", livePlayableParams.getStreamUrl(),
                        "SKUID", livePlayableParams.getSkuId(),
                        "SWITCHGROUP", livePlayableParams.getSwitchGroupName(),
                        "DRM", "native" );

                    if( livePlayableParams.isDaiEnabled() )
                    {
                        // These writes change the shared queryParams field, so values from one DAI
                        // call stay there until the next one overwrites them.
                        StreamQueryParams daiMedaiQParams = queryParams;
                        daiMedaiQParams.streamType = "LIVE";
                        daiMedaiQParams.locationId = livePlayableParams.getZoneId();
                        daiMedaiQParams.ignoreBreaks = livePlayableParams.getIgnoreBreaks();
                        daiMedaiQParams.genre = livePlayableParams.getGenre();
                        daiMedaiQParams.language = livePlayableParams.getAudioLanguage();
                        daiMedaiQParams.producer = livePlayableParams.getProviderNetwork();
                        daiMedaiQParams.series = livePlayableParams.getSeriesName();
                        daiMedaiQParams.title = livePlayableParams.getProgramName();
                        daiMedaiQParams.rating = livePlayableParams.getChildProtectionRating();
                        daiMedaiQParams.playerHeight = livePlayableParams.getScreenHeight();
                        daiMedaiQParams.playerWidth = livePlayableParams.getScreenWidth();

                        // A new ad targets object is created on each call, holding only the zone
                        // id under locationid.
                        QueryParams adsTargets = new QueryParams();
                        daiMedaiQParams.adsTargets = adsTargets;
                        StringUtils.putAll( adsTargets.getParams(),
                            new Pair[] { new Pair<>( "locationid", livePlayableParams.getZoneId() ) } );

                        StreamQueryParams queryParams = MediaUrlBuilder.this.queryParams;
                        AppInfo info = (AppInfo) appInfo;
                        queryParams.ifa = info.getAdvertisingId();
                        // Limit ad tracking becomes "1" when its text equals "true" in any letter
                        // case, otherwise "0".
                        queryParams.doNotTrack =
                            StringsKt.equals( String.valueOf( info.getLimitAdTracking() ), "true", true ) ? "1" : "0";

                        // The host comes from the last live template stored by storeTemplate;
                        // device, operator, app and privacy values and the BI targets are read
                        // from queryParams as already set.
                        url = Uri.parse( url ).buildUpon()
                            .appendQueryParameter( "sthost", queryParams.host )
                            .appendQueryParameter( "DeviceId", queryParams.deviceId )
                            .appendQueryParameter( "StreamType", queryParams.streamType )
                            .appendQueryParameter( "operator", queryParams.operator )
                            .appendQueryParameter( "IgnoreBreaks", String.valueOf( queryParams.ignoreBreaks ) )
                            .appendQueryParameter( "app_name", queryParams.appName )
                            .appendQueryParameter( "dev_type", queryParams.deviceType )
                            .appendQueryParameter( "dev_make", queryParams.deviceMake )
                            .appendQueryParameter( "dev_model", queryParams.deviceModel )
                            .appendQueryParameter( "ifa", queryParams.ifa )
                            .appendQueryParameter( "dev_dnt", queryParams.doNotTrack )
                            .appendQueryParameter( "app_bundle", queryParams.appBundle )
                            .appendQueryParameter( "app_ver", queryParams.appVersion )
                            .appendQueryParameter( "privacy_policy", queryParams.privacyPolicy )
                            .appendQueryParameter( "locationid", queryParams.locationId )
                            .appendQueryParameter( "genre", queryParams.genre )
                            .appendQueryParameter( "lang", queryParams.language )
                            .appendQueryParameter( "producer", queryParams.producer )
                            .appendQueryParameter( "series", queryParams.series )
                            .appendQueryParameter( "title", queryParams.title )
                            .appendQueryParameter( "rating", queryParams.rating )
                            .appendQueryParameter( "player_height", queryParams.playerHeight )
                            .appendQueryParameter( "player_width", queryParams.playerWidth )
                            .appendQueryParameter( "ADS_Targets", queryParams.adsTargets.serialize() )
                            .appendQueryParameter( "BI_Targets", queryParams.biTargets.serialize() )
                            .build().toString();
                    }
                    else
                    {
                        // Non-DAI live URLs get the same parameters as VOD and recording through
                        // buildQueryUrl.
                        MediaSessionType sessionTypeString = livePlayableParams.sessionType;
                        url = buildQueryUrl( context, url, sessionTypeString );
                    }
                }
                break;
            case 1: // VOD
                template = vodTemplate;
                // Only null counts as missing here; an empty template still goes through
                // placeholder replacement.
                if( template == null )
                {
                    LOG.error( "VOD url template not available" );
                }
                else
                {
                    url = replacePlaceholders( template,
                        "MID", params.getMediaId(),
                        "SKUID", params.getSkuId(),
                        "SWITCHGROUP", params.getSwitchGroupName(),
                        "DRM", params.getPlayerType() );

                    MediaSessionType sessionTypeString = params.getSessionType();
                    url = buildQueryUrl( context, url, sessionTypeString );
                }
                break;
            case 2: // recording / catchup
                if( !( params instanceof PlayableItem ) )
                {
                    throw new MediaException( 2147549188L,
                        "Must pass an instance of RecordingPlayableParams for catchup playback" );
                }
                PlayableItem catchupLiveParams = (PlayableItem) params;

                template = recordingTemplate;
                if( template == null )
                {
                    LOG.error( "Recording url template not available" );
                }
                else
                {
                    // For recordings MID is filled with the item title, and the start and end
                    // times are inserted as decimal text.
                    url = replacePlaceholders( template,
                        "MID", catchupLiveParams.getTitle(),
                        "SKUID", catchupLiveParams.getSkuId(),
                        "SWITCHGROUP", catchupLiveParams.getSwitchGroupName(),
                        "DRM", catchupLiveParams.getPlayerType(),
                        "STARTTIME", String.valueOf( catchupLiveParams.getStartTime() ),
                        "ENDTIME", String.valueOf( catchupLiveParams.getEndTime() ),
                        "RECID", catchupLiveParams.getId(),
                        "UID", catchupLiveParams.getChannelId(),
                        "SHARDID", catchupLiveParams.getContentId() );

                    MediaSessionType sessionTypeString = catchupLiveParams.getSessionType();
                    url = buildQueryUrl( context, url, sessionTypeString );
                }
                break;
            case 3: // external
                if( !( params instanceof ExternalUrlPlayable ) )
                {
                    throw new MediaException( 2147549188L,
                        "Must pass an instance of ExternalURLPlayableParams for External playback" );
                }

                ExternalUrlPlayable externalUrlParams = (ExternalUrlPlayable) params;
                // External playback uses the item description as the URL, with no template,
                // placeholders or added parameters.
                url = externalUrlParams.description;
                break;
            default:
                throw new MediaException( 2147549188L,
                    "Unsupported media type:" + params.getMediaType() );
        }

        // Server token based authorization for HLS5
        // Will only be used if the parameters are valid
        boolean isAtsUrlSupported = transport == MediaConstants.MEDIA_TRANSPORT.HLS5
                                    && StringUtils.hasText( params.getContentUrl() )
                                    && "native".equals( params.getPlayerType() );

        if( isAtsUrlSupported )
        {
            String signingKey = params.getContentUrl();
            // Expiry is in seconds, fifteen minutes past server time; a server time of 1000000000
            // ms gives 1000000 s and an expiry of 1000900.
            Long expiry = ( ServerClock.getInstance().currentTimeMillis() / 1000 ) + 900; // 15 mins
            int protocolOffset = url.indexOf( "http://" );
            if( protocolOffset >= 0 )
            {
                protocolOffset = protocolOffset + "http://".length();
                while( url.charAt( protocolOffset ) == '/' && protocolOffset < url.length() )
                {
                    protocolOffset++;
                }
            }
            else
                protocolOffset = 0;

            String uriPath = url.substring( protocolOffset );
            String hostname = url.substring( 0, protocolOffset );
            // The token is joined with "&" when the URL already has a query, otherwise with "?".
            String existingParamDelimiter = ( uriPath.contains( "?" ) ) ? "&" : "?";
            // For the example above this gives "host/live.m3u8?E=1000900&A=1&K=0&P=1&S=", and the
            // signature is appended after "S=".
            String tokenParameters = String.format( "%s%sE=%d&A=%d&K=%d&P=%s&S=", uriPath, existingParamDelimiter,
                expiry, 1, 0, "1" );

            final String HMAC_SHA1 = "HmacSHA1";
            String signingResult = "";
            String serverTokenUrl;
            try
            {
                Mac mac;
                mac = Mac.getInstance( HMAC_SHA1 );
                SecretKeySpec secretKeySpec;
                // The content URL text serves as the HMAC key, encoded as UTF-8.
                secretKeySpec = new SecretKeySpec( signingKey.getBytes( "UTF-8" ), HMAC_SHA1 );
                mac.init( secretKeySpec );

                byte[] signingBytes = mac.doFinal( tokenParameters.getBytes( "UTF-8" ) );
                signingResult = StringUtils.encode( signingBytes );
                // The result is the scheme part, the signed path with token parameters, and the
                // encoded signature.
                serverTokenUrl = hostname + tokenParameters + signingResult;
            }
            catch( NoSuchAlgorithmException e )
            {
                LOG.error( "cannot find algorithm : {} : {}", HMAC_SHA1, e );
                // Without the algorithm the URL is returned unsigned and without token parameters.
                serverTokenUrl = url;
            }
            catch( InvalidKeyException e )
            {
                LOG.error( "cannot generate key for algorithm : {} : {}", HMAC_SHA1, e );
                // unsigned token url
                serverTokenUrl = hostname + tokenParameters + signingResult;
            }
            catch( UnsupportedEncodingException e )
            {
                LOG.error( "encoding failed : {}", e );
                // An encoding failure also falls back to the URL without any token.
                serverTokenUrl = url;
            }

            LOG.debug( "ATS URL : " + url + " -> " + serverTokenUrl );
            url = serverTokenUrl;
        }

        return url;
    }


}
