/*
 * Turns a PlaybackRequest into an RxJava stream that emits a PlaybackSessionModel, choosing one
 * branch by the request's media type. A caller fills in a PlaybackRequest, calls build() to get a
 * provider bound to it, and then calls createSessionModel(). The stream lambdas read request
 * fields when they run, so the request is state shared by the whole pipeline. Live requests pair a
 * channel with its program and, when catchupEnabled is set, attach a catchup recording through
 * RecordingSessionMerger, with each step timed on one TimingLogger that TimingDumpAction dumps.
 * VOD, recording and external-URL requests build their content lists from request data or
 * repository lookups.
 */
package app.playback.session;

import android.net.Uri;
import android.util.TimingLogger;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;
import rx.functions.Func2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

import app.analytics.RemoteLogHub;
import app.captions.PlaybackAlerts;
import app.content.WidgetDataCache;
import app.content.util.ContentUtils;
import app.localnow.session.SessionData;
import app.media.session.PlaybackSession;
import app.track.model.StringUtils;
import d.a.a.a.b.epg.ChannelItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.internal.operators.EmptyObservableHolder;
import rx.internal.util.ScalarSynchronousObservable;

/**
 * Takes in a playback request and translates it into a playback session model.
 */
public class PlaybackSessionProvider {

    /**
     * The lambdas in createSessionModel() read this field, including mediaType, only when they
     * run, so changing the request after the call can still change what a later subscription
     * builds.
     */
    public PlaybackRequest request;

    /**
     * Constructs an instance of the class using the provided parameters
     */
    private PlaybackSessionProvider(PlaybackRequest request) {
        // Only reached through PlaybackRequest.build(), so each provider is bound to exactly one
        // request object.
        this.request = request;
    }

    /**
     * Builds a catchup session model from the given recording and the program fetched for the given id.
     */
    public static Single<PlaybackSessionModel> fetchCatchupSession(final String channelId, final Recording recording) {
        // A null recording fails at once with an error Single, and no program lookup is made.
        if (recording == null) {
            return Single.error(new SimpleException("Could not fetch catchup details"));
        } else {
            // The id is passed to getProgramById, and the fetched program is the base for both the
            // merged recording content and programContent.
            return AppManager.coreManager.getPlaybackManager().getProgramById(channelId).map((ProgramData probableStartOverProgram) -> {
                PlaybackSessionModel sessionModel = new PlaybackSessionModel();
                sessionModel.mediaType = MediaConstants.MEDIA_TYPE.RECORDING;
                // The merged content is both the single playlist entry and recordingContent, so
                // with the default index 0, getCurrentContent() and getRecording() both reach the
                // same object.
                ContentData content = ContentUtils.mergeRecordingWithProgram(recording, probableStartOverProgram, true);
                sessionModel.setContentList(Collections.singletonList(content));
                sessionModel.programContent = ContentUtils.programToContentData(probableStartOverProgram);
                sessionModel.recordingContent = content;
                // Makes getPlaybackContent() return programContent instead of the playlist entry.
                sessionModel.fromRecording = true;
                return sessionModel;
            });
        }
    }

    /**
     * Sets the recording on the session model, if there is one.
     */
    public static PlaybackSessionModel attachRecording(TimingLogger logger, PlaybackSessionModel model, Recording recording) {
        // Serves as the combiner behind RecordingSessionMerger; a null recording, from a program
        // without catchup or startover or from a failed lookup, leaves the model unchanged and
        // adds no split.
        if (recording != null) {
            // Merges against getProgramData(), which is null when the model has no program content
            // or that content has no program.
            model.recordingContent = ContentUtils.mergeRecordingWithProgram(recording, model.getProgramData(), true);
            logger.addSplit("set recording on session model");
        }
        return model;
    }

    /**
     * Processes the given playback request and constructs a corresponding session model
     */
    public Observable<PlaybackSessionModel> createSessionModel() {
        // Content id is a foundational parameter. Without it, abort.
        if (StringUtils.isEmpty(request.id)) {
            // The failure is emitted as an error on subscription instead of being thrown, so
            // callers see every failure of this method through onError.
            return Observable.error(new SimpleException(ErrorType.DATA_ERROR));
        }

        // FORK: Media type
        switch (request.mediaType) {
            case LIVE:
                // One logger per live request is shared by the splitters, the merger and
                // TimingDumpAction, so splits collect in pipeline order and are dumped together.
                TimingLogger logger = new TimingLogger("LiveSessionModelFetch", "get live playback session model");
                Observable<PlaybackSessionModel> channelGetter;
                // In the resume path request.id is passed to getProgramById, and the channel is
                // then derived from that program's channel_id; in the other path request.id is
                // passed as a channel id.
                if (request.resumeFromLast) {
                    String programId = request.id;
                    ContentData liveContent = request.liveContent;
                    Observable<ContentData> programGetter = null;
                    // reuse the live content while its program is still on air
                    if (liveContent != null) {
                        // A position lookup with a null session is used as the current time and
                        // compared against the program's start_time and end_time.
                        long now = PlaybackAlerts.getPlaybackPosition((PlaybackSession) null);
                        ProgramData program = liveContent.program;
                        // Both bounds are exclusive: with start 100 and end 200, a time of 150
                        // reuses liveContent, while 100 or 200 falls through to a fresh lookup.
                        if (program.start_time < now && now < program.end_time) {
                            programGetter = ScalarSynchronousObservable.create(liveContent);
                        }
                    }
                    if (programGetter == null) {
                        if (StringUtils.isEmpty(programId)) {
                            programGetter = Observable.error(new SimpleException(ErrorType.DATA_ERROR));
                        } else {
                            programGetter = AppManager.coreManager.getPlaybackManager().getProgramById(programId)
                                    .map((Func1<ProgramData, ContentData>) ContentUtils::programToContentData).toObservable();
                        }
                    }
                    // The flatMap result selector fetches the channel named by each program's
                    // channel_id and combines the pair into a model whose single playlist entry is
                    // the channel and whose programContent is the program.
                    channelGetter = programGetter
                            .flatMap((Func1<ContentData, Observable<ContentData>>) programData -> getChannelContent(programData.program.channel_id),
                                    (Func2<ContentData, ContentData, PlaybackSessionModel>) (program, channel) -> {
                                        PlaybackSessionModel session = new PlaybackSessionModel();
                                        session.mediaType = request.mediaType;
                                        final ArrayList<ContentData> channelList = new ArrayList<>();
                                        channelList.add(channel);
                                        session.setContentList(channelList);
                                        session.programContent = program;
                                        return session;
                                    }).doOnNext(new ProgramSessionSplitter(logger));
                } else {
                    // In this path request.id is the channel id, and the channel and program are
                    // fetched independently and then zipped together.
                    Observable<ContentData> channelContent = getChannelContent(request.id);
                    String channelId = request.id;
                    long now = PlaybackAlerts.getPlaybackPosition((PlaybackSession) null);
                    ContentData liveContent = request.liveContent;
                    Observable<ContentData> programGetter = null;
                    // reuse the live content while its program is still on air
                    if (liveContent != null) {
                        ProgramData program = liveContent.program;
                        if (program.start_time < now && now < program.end_time) {
                            programGetter = ScalarSynchronousObservable.create(liveContent);
                        }
                    }
                    if (programGetter == null) {
                        if (channelId == null) {
                            programGetter = Observable.error(new SimpleException(ErrorType.DATA_ERROR));
                        } else {
                            RemoteLogHub.getInstance().log("GreenDaoLookup", "PlaylistProvider get program data for channel id {}", channelId);
                            // Asks for the program airing on the channel at the same time value
                            // used for the reuse check above.
                            programGetter = AppManager.coreManager.getPlaybackManager().getProgramAt(channelId, now)
                                    .map((Func1<ProgramData, ContentData>) ContentUtils::programToContentData).toObservable();
                        }
                    }
                    // zip combines the first channel with the first program, and an error from
                    // either source fails the whole session.
                    channelGetter = Observable.zip(channelContent, programGetter,
                            (Func2<ContentData, ContentData, PlaybackSessionModel>) (channel, program) -> {
                                logger.addSplit("get channel and program details");
                                PlaybackSessionModel session = new PlaybackSessionModel();
                                session.mediaType = request.mediaType;
                                session.setContentList(Arrays.asList(channel));
                                session.programContent = program;
                                logger.addSplit("create session model object");
                                return session;
                            });
                }

                // When catchupEnabled is set (it defaults to true), each session is followed by a
                // recording lookup; programs with neither catchup nor startover yield a null
                // recording without calling RecordingManager, and RecordingSessionMerger combines
                // session and recording.
                Observable<PlaybackSessionModel> source = request.catchupEnabled ? channelGetter.flatMap((Func1<PlaybackSessionModel, Observable<Recording>>) session -> {
                    ContentData programContent = session.programContent;
                    ProgramData program = programContent.program;
                    if (!program.is_catchup_enabled && !program.is_startover_enabled) {
                        return ScalarSynchronousObservable.create((Recording) null);
                    }
                    // A failed lookup resumes with a null recording, so a missing catchup
                    // recording never fails the live session; the catchup split is added only when
                    // a recording is emitted.
                    return RecordingManager.instance.fetchCatchupRecording(programContent.contentId).toObservable()
                            .doOnNext(new CatchupRecordingSplitter(logger))
                            .onErrorResumeNext(ScalarSynchronousObservable.create((Recording) null));
                }, new RecordingSessionMerger(logger)) : channelGetter;
                // The dump runs after each emitted session, so with catchup on it also includes
                // the recording splits.
                return source.doOnNext(new TimingDumpAction(logger));
            case VOD:
                ContentData current = request.currentContent;
                // The request's currentContent is reused only when its id equals request.id;
                // otherwise the content is requested from the VOD data source by that id.
                Observable contentGetter = current != null && StringUtils.isNotEmpty(current.contentId) && current.contentId.equals(request.id)
                        ? ScalarSynchronousObservable.create(current)
                        : ContentUtils.createDataSource(ContentDataSource.Type.VOD).request(request.id);
                // first() keeps only the first content and errors if the source completes empty;
                // getOtherContent then supplies the rest of the playlist, and the selector puts
                // the first content at index 0.
                return contentGetter
                        .first().flatMap((Func1<ContentData, Observable>) this::getOtherContent,
                                (Func2<ContentData, List<ContentData>, PlaybackSessionModel>) (contentData, contentDataList) -> {
                                    PlaybackSessionModel session = new PlaybackSessionModel();
                                    session.mediaType = request.mediaType;
                                    // A null or empty list is replaced with a new ArrayList so the
                                    // first content can be inserted; placing it at index 0 matches
                                    // the model's default index, making it the current content.
                                    List<ContentData> contentList = StringUtils.isNotEmpty(contentDataList) ? contentDataList : new ArrayList<>();
                                    contentList.add(0, contentData);
                                    session.setContentList(contentList);
                                    session.programContent = contentData;
                                    return session;
                                })
                        .flatMap((Func1<PlaybackSessionModel, Observable>) (session) -> {
                                    List<ContentData> contentList = session.contents;
                                    ContentData firstContent = StringUtils.hasItems(contentList) ? contentList.get(0) : null;
                                    ContentData.ContentType type = firstContent == null ? null : firstContent.contentType;
                                    // Only episodes and segments go on to the series lookup; any
                                    // other type, including a missing first item, emits the
                                    // session unchanged.
                                    if (type != ContentData.ContentType.EPISODE && type != ContentData.ContentType.SEGMENT) {
                                        return ScalarSynchronousObservable.create(session);
                                    }
                                    // A startOverContent with an id serves as the series content;
                                    // otherwise the series is fetched by the first content's
                                    // seriesId and its first content is taken.
                                    ContentData seriesContent = request.startOverContent;
                                    Observable seriesGetter = seriesContent != null && StringUtils.isNotEmpty(seriesContent.contentId)
                                            ? ScalarSynchronousObservable.create(seriesContent)
                                            : firstContent == null
                                                    ? Observable.error(new SimpleException(ErrorType.DATA_ERROR))
                                                    : AppManager.coreManager.getSearchRepository().fetchSeriesById(firstContent.seriesId)
                                                    .flatMap((data) -> ScalarSynchronousObservable.create(data.contents.get(0)));
                                    // Emits the same session once the series source emits, so a
                                    // failed series lookup fails the whole VOD session.
                                    return seriesGetter.flatMap((seasonContent) -> ScalarSynchronousObservable.create(session));
                                }
                        );
            case RECORDING:
                String id = request.id;
                // The recording is looked up by id without a stream; when none is found the error
                // is returned without a fetch, otherwise the full content is fetched by the
                // recording's program_id.
                Recording recording = RecordingManager.instance.getRecordingById(id);
                return recording == null ? Observable.error(
                        new IllegalStateException("No recording found!"))
                        : RecordingManager.instance.fetchIndividualRecording(recording.program_id)
                        .toObservable()
                        .flatMap((Func1<ContentData, Observable<PlaybackSessionModel>>) content -> {
                            // Content, recording and program must all be present; unlike
                            // fetchCatchupSession, fromRecording stays false, so
                            // getPlaybackContent() returns the playlist entry.
                            if (content != null && content.recording != null && content.program != null) {
                                PlaybackSessionModel recordingSession = new PlaybackSessionModel();
                                recordingSession.mediaType = MediaConstants.MEDIA_TYPE.RECORDING;
                                recordingSession.setContentList(Collections.singletonList(content));
                                recordingSession.programContent = ContentUtils.programToContentData(content.program);
                                recordingSession.recordingContent = content;
                                return ScalarSynchronousObservable.create(recordingSession);
                            }
                            return Observable.error(new IllegalStateException("No recording or program" +
                                    "found!"));
                        });
            case EXTERNAL_URL:
                ExternalSessionModel sessionModel = new ExternalSessionModel();
                sessionModel.mediaType = request.mediaType;
                sessionModel.mediaId = request.id;
                // Experience id, network and sku ids come from query parameters of request.uri,
                // and sku_ids is broken into a list by StringUtils.split.
                sessionModel.experienceId = request.uri.getQueryParameter("external_experienceId");
                sessionModel.network = request.uri.getQueryParameter("external_network");
                sessionModel.skuIds = StringUtils.split(request.uri.getQueryParameter("sku_ids"));
                // A cached playlist must exist under request.id, or the session fails with
                // IllegalArgumentException even though the fields above are already filled.
                SessionData playlist = WidgetDataCache.getInstance().getData(request.id);
                if (playlist == null) {
                    return Observable.error(new IllegalArgumentException("No playlist found"));
                }
                sessionModel.setContentList(Collections.singletonList(ContentUtils.externalToContentData(playlist, request.id)));
                // Emitted at once; PlaybackSessionModel.isPlayable() returns false for this media
                // type.
                return ScalarSynchronousObservable.create(sessionModel);
        }

        // Any media type without a case above ends here with an error.
        return Observable.error(new IllegalArgumentException("Unknown media type " + request.mediaType));
    }

    /**
     * Emits the request's content list without the seed content.
     *
     * @param seed The seeding content for fetch other episodes.
     * @return The other contents of the request.
     */
    public final Observable<List<ContentData>> getOtherContent(final ContentData seed) {
        // Starts empty: a non-empty request list is streamed, an empty list with a null seed
        // errors, and an empty list with a seed yields an empty list.
        Observable contentData = Observable.empty();
        if (StringUtils.isNotEmpty(request.contentList)) {
            contentData = Observable.from(request.contentList);
        } else if (seed == null) {
            return Observable.error(new SimpleException(ErrorType.DATA_ERROR));
        }
        // Drops null entries and any with the seed's id so the seed is not listed twice; for list
        // [A, B, C] and seed B this emits [A, C], which becomes [B, A, C] in the VOD session.
        return contentData.filter((Func1<ContentData, Boolean>) c -> c != null && !c.contentId.equals(seed.contentId)).toList();
    }

    /**
     * Attempts to fetch a channel item, either from the request's cached content or from the repository
     *
     * @param channelId The string id of the channel to try to retrieve
     * @return Content object for the channel.
     */
    public final Observable<ContentData> getChannelContent(String channelId) {
        // The request's cached content is reused only when its id equals channelId.
        ContentData knownContent = request.cachedContent;
        if (knownContent != null && StringUtils.isNotEmpty(knownContent.contentId) && knownContent.contentId.equals(channelId)) {
            return ScalarSynchronousObservable.create(knownContent);
        } else {
            ChannelItem channel = AppManager.coreManager.getPlaybackManager().getChannelById(channelId);
            // The channel lookup runs at call time, not on subscription; an unknown channel is
            // emitted as a null item rather than as an error.
            return ScalarSynchronousObservable.create(channel).map(item -> item != null ? ContentUtils.channelToContentData(item) : null);
        }
    }

    /**
     * Holds the details of a playback request.
     */
    public static class PlaybackRequest {
        /**
         * True treats id as a program id in live sessions, false as a channel id.
         */
        public boolean resumeFromLast;
        /**
         * Read only for external-URL sessions, for its query parameters.
         */
        public Uri uri;
        /**
         * Source of the other playlist items in getOtherContent().
         */
        public List<ContentData> contentList;
        /**
         * Reused for VOD sessions when its id equals id.
         */
        public ContentData currentContent;
        /**
         * Used as the series content for episodes and segments when it has an id.
         */
        public ContentData startOverContent;
        /**
         * Reused by getChannelContent() when its id equals the requested channel id.
         */
        public ContentData cachedContent;
        /**
         * Reused for live sessions while its program is still airing.
         */
        public ContentData liveContent;
        /**
         * Enables the catchup recording lookup for live sessions; on by default.
         */
        public boolean catchupEnabled = true;
        /**
         * Must be non-empty, or createSessionModel() emits a data error.
         */
        public String id;
        public MediaConstants.MEDIA_TYPE mediaType;

        /**
         * Minimal constructor for a playback request object.
         */
        public PlaybackRequest(MediaConstants.MEDIA_TYPE type, String id) {
            // Only type and id are set; the other fields keep their defaults, with catchupEnabled
            // true.
            this.id = id;
            mediaType = type;
        }

        public PlaybackSessionProvider build() {
            return new PlaybackSessionProvider(this);
        }

    }

}
