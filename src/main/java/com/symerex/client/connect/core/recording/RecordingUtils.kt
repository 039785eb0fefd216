package com.symerex.client.connect.core.recording

import app.base.AppServices
import app.client.connect.core.main.R
import app.datasource.ContentIdList
import d.a.a.a.b.epg.EpgUtils
import app.analytics.RemoteLogHub
import app.captions.PlaybackAlerts
import app.recordings.manage.ProgramRecordingPairer
import app.settings.AppConfigOverrides
import app.episodes.sort.RecordingStartComparator
import app.subscribe.TimeUtil
import app.track.model.CollectionUtils as MobiUtil
import app.content.util.ContentUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.data.Profile
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.DalnoVik
import rx.Observable
import rx.Single
import rx.schedulers.Schedulers
import java.util.Collections
import java.util.LinkedList

/**
 * Helper class for Recording-related operations.
 */
object RecordingUtils {
  /** Java callers reach the object through this field. */
  @JvmField
  val instance: RecordingUtils = this

  private object ProgramStartTimeComparator : Comparator<ProgramData> {
    override fun compare(a: ProgramData, b: ProgramData): Int {
      val aStartTime = a.start_time
      val bStartTime = b.start_time
      return when {
        // Orders by start_time ascending; equal starts compare as 0, so the sort keeps their
        // original order.
        aStartTime < bStartTime -> -1
        aStartTime == bStartTime -> 0
        else -> 1
      }
    }
  }

  private val PROGRAM_START_COMPARATOR: Comparator<ProgramData> = ProgramStartTimeComparator
  val RECORDING_START_COMPARATOR: Comparator<Recording> =
      Comparator { first, second -> first.start_time.compareTo(second.start_time) }
  private val RECORDING_EXPIRY_COMPARATOR: Comparator<Recording> =
      Comparator { first, second -> first.expiry_time.compareTo(second.expiry_time) }

  /**
   * Read from client config on every access, so config changes apply without restarting.
   */
  val recordingDelaySec: Int
    get() = AppServices.getClientConfig().getInt("recording_delay_sec")

  fun getChannelNamesForSeries(seriesId: String): List<String> {
    val seriesRecordings = getSeriesRecordings(seriesId)
    return if (MobiUtil.isEmpty(seriesRecordings)) {
      emptyList()
    } else {
      // Channels missing from the EPG are skipped; the same channel title may appear more than
      // once.
      val channelNames = LinkedList<String>()
      for (sr in seriesRecordings) {
        val ch = AppManager.getModels().channelManager.getChannelById(sr.channel_id)
        if (ch != null) {
          channelNames.add(ch.title)
        }
      }
      channelNames
    }
  }

  fun getProfileNickName(contentData: ContentData): String {
    var profileId = ""
    // Content types are matched by ordinal
    when (contentData.dataType?.ordinal) {
      // Branches are chosen by the enum ordinal, so reordering or inserting ContentData.Type
      // constants changes which branch runs; any other type leaves profileId empty.
      6 -> profileId = contentData.recording.profile_id
      3, 5, 7 -> {
        val firstDalnoVik = getFirstDalnoVik(contentData.seriesId)
        if (firstDalnoVik != null) {
          profileId = firstDalnoVik.profile_id
        }
      }
    }

    var profile: Profile? = null
    if (MobiUtil.isNotEmpty(profileId)) {
      profile = ProfileManager.getInstance().getProfile(profileId)
    }

    return if (profile == null) {
      // Used when no profile id was found or the profile lookup returned null; the admin profile
      // must be loaded, otherwise the non-null assertion throws.
      ProfileManager.getInstance().adminProfile!!.user_nick_name
    } else {
      profile.user_nick_name
    }
  }

  /**
   * Fetches the latest data for the given content.
   *
   * @return an RxJava {@link Single} for fetching the latest data.
   */
  fun getCurrentContentSingle(contentData: ContentData): Single<ContentData> {
    return if (contentData.dataType == ContentData.Type.CHANNEL) {
      // Resolve the channel to the program currently airing on it.
      EpgUtils.fetchProgram(contentData.id).map { program -> ContentUtils.programToContentData(program.program) }
    } else if ("shared_ref" == contentData.refType && MobiUtil.isEmpty(contentData.children)) {
      ContentUtils
          .createDataSource(ContentDataSource.Type.SHARED_REF_DETAILS)
          .request(ContentIdList(contentData.id))
          .toSingle()
    } else {
      Single.just(contentData)
    }
  }

  /**
   * @return <code>null</code> if recordings list is blank, first recording in sorted list otherwise
   */
  fun getFirstRecordingForSharedRef(sharedRefId: String): Recording? {
    val recordings = getRecordingsForSharedRef(sharedRefId)
    // Sorts in place before taking the first element; an empty list returns null.
    Collections.sort(recordings, RecordingStartComparator())
    return if (MobiUtil.hasItems(recordings)) {
      recordings[0]
    } else {
      null
    }
  }

  fun isContentRecorded(contentData: ContentData): Boolean {
    var isRecorded = false

    if (contentData.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
      val recording = contentData.recording
      isRecorded = isActiveRecording(recording)
    } else if (contentData.dataType == ContentData.Type.PROGRAM) {
      val recording = getRecordingByProgramId(contentData.id)
      isRecorded = recording != null && isActiveRecording(recording)
    } else if ("shared_ref" == contentData.refType) {
      val recordings = getRecordingsForSharedRef(contentData.sharedRefId)
      if (MobiUtil.isNotEmpty(recordings)) {
        // A shared ref counts as recorded only if one of its recordings is active now.
        isRecorded = getFirstOnGoingRecording(recordings) != null
      }
    }

    return isRecorded
  }

  fun isContentPlayable(contentData: ContentData): Boolean {
    var isPlayable = false

    when (contentData.dataType) {
      // Only individual recordings and programs can be playable; every other type returns false.
      ContentData.Type.INDIVIDUAL_RECORDING -> isPlayable = isRecordingPlayable(contentData.recording)
      ContentData.Type.PROGRAM -> {
        val recording = getRecordingByProgramId(contentData.id)
        if (recording != null) {
          isPlayable = isRecordingPlayable(recording)
        }
      }
      else -> {}
    }

    return isPlayable
  }

  /**
   * Get recordings for this series id
   *
   * @param seriesId
   * @return list of returned Recording items, empty if none
   */
  fun getRecordingsForSeries(seriesId: String): List<Recording> {
    if (MobiUtil.isEmpty(seriesId)) return emptyList()
    // A null or empty id list gives an empty result; ids that no longer resolve to a recording are
    // dropped.
    val recordingIdList: List<String>? = RecordingManager.recordingStorage.getRecordingIdsForSeries(seriesId)
    if (MobiUtil.isEmpty(recordingIdList)) return emptyList()
    val recordingList = LinkedList<Recording>()
    for (recordingId in recordingIdList.orEmpty()) {
      val recording = RecordingManager.getRecordingById(recordingId)
      if (recording != null) {
        recordingList.add(recording)
      }
    }
    return recordingList
  }

  /**
   * Get recordings for this sharedRefId
   *
   * @param sharedRefId
   * @return list of returned Recording items, empty if none
   */
  fun getRecordingsForSharedRef(sharedRefId: String): List<Recording> {
    if (MobiUtil.isEmpty(sharedRefId)) return emptyList()
    // Same resolution rules as getRecordingsForSeries: unresolved ids are dropped.
    val recordingIdList: List<String>? = RecordingManager.getRecordingIdsBySharedRef(sharedRefId)
    if (MobiUtil.isEmpty(recordingIdList)) return emptyList()
    val recordingList = LinkedList<Recording>()
    for (recordingId in recordingIdList.orEmpty()) {
      val recording = RecordingManager.getRecordingById(recordingId)
      if (recording != null) {
        recordingList.add(recording)
      }
    }
    return recordingList
  }

  /**
   * Check if the rec item is a valid recording (playable or active)
   *
   * @param recording
   * @return true if recording is playable or currently being recorded
   */
  fun isRecordingAvailable(recording: Recording): Boolean {
    return (isRecordingPlayable(recording) || isActiveRecording(recording))
  }

  /**
   * Check if the recording is expired.
   *
   * @param recording
   * @return true if the recording has no expiry or is not yet expired.
   */
  fun isNotExpired(recording: Recording): Boolean {
    // An expiry_time of 0 means no expiry. Expiry equal to now still counts as not expired, e.g.
    // expiry 1000 at now 1000 returns true.
    return !(recording.expiry_time != 0L && recording.expiry_time < TimeUtil.serverNowSeconds())
  }

  fun getRecordingById(recordingId: String): Recording? {
    return RecordingManager.getRecordingById(recordingId)
  }

  fun getSeriesRecordings(seriesId: String): List<DalnoVik> {
    if (MobiUtil.isEmpty(seriesId)) {
      return emptyList()
    }

    val seriesRecordings = RecordingManager.getDalnoVikIds(seriesId)
    if (MobiUtil.isEmpty(seriesRecordings)) {
      return emptyList()
    }

    val s = LinkedList<DalnoVik>()
    // Series recording ids that no longer resolve are skipped, so the result can be shorter than
    // the id list.
    for (id in seriesRecordings.orEmpty()) {
      val series = RecordingManager.getDalnoVik(id)
      if (series != null) {
        s.add(series)
      }
    }
    return s
  }

  fun allowsRepeatRecording(seriesId: String): Boolean {
    val firstDalnoVik = getFirstDalnoVik(seriesId)
    // False when the series has no series recordings; only the first one is consulted.
    return (firstDalnoVik != null && firstDalnoVik.allow_repeat_recording)
  }

  fun getRecordingStatusForProgram(programData: ProgramData?): String {
    var recordingStatus = ""
    programData?.let {
      RecordingManager.getRecording(programData.id)
          ?.let { recordingStatus = it.recording_status }
    }
    return recordingStatus
  }

  /**
   * Returns all upcoming scheduled episode recordings for the given series id.
   *
   * @param seriesId
   * @return list of returned Recording items, empty if none
   * @see .getRecordingsForSeries
   */
  fun getListOfIndividuallyScheduledEpisodeRecordingsForSeries(seriesId: String): List<Recording> {
    val recordingList = getRecordingsForSeries(seriesId)
    if (MobiUtil.isEmpty(recordingList)) {
      return emptyList()
    }

    // Keep scheduled recordings that have not yet started
    val currentTime = TimeUtil.serverNowSeconds()
    return recordingList.asSequence()
        .filter { "scheduled" == it.recording_status }
        .filter { it.start_time > currentTime }
        .toList()
  }

  /** Same as getListOfIndividuallyScheduledEpisodeRecordingsForSeries. */
  fun getScheduledEpisodeRecordings(seriesId: String): List<Recording> =
      getListOfIndividuallyScheduledEpisodeRecordingsForSeries(seriesId)

  /**
   * @return true if the recording status is scheduled
   */
  fun isScheduled(recording: Recording): Boolean {
    return "scheduled".equals(recording.recording_status, ignoreCase = true)
  }

  /**
   *
   * @return list of available Recording items, empty if none
   */
  fun getAvailableRecordingsForSeries(seriesId: String): List<Recording> {
    val recordingList = getRecordingsForSeries(seriesId)
    if (MobiUtil.isEmpty(recordingList)) {
      return emptyList()
    }

    val availableRecordings = LinkedList<Recording>()
    for (rec in recordingList) {
      if (isRecordingAvailable(rec)) {
        availableRecordings.add(rec)
      }
    }
    return availableRecordings
  }

  /**
   * Do a quick sanity check on the data within this Recording instance.
   */
  fun isValidRecording(recording: Recording): Boolean {
    // An ongoing recording may still have recording_end_time 0; either channel id is enough.
    return (
        recording.recording_start_time != 0L
            && (recording.recording_end_time != 0L || "ongoing" == recording.recording_status)
            && MobiUtil.isNotEmpty(recording.sku_id)
            && MobiUtil.isNotEmpty(recording.rec_uid)
            && (MobiUtil.isNotEmpty(recording.backend_channel_id) || MobiUtil.isNotEmpty(recording.channel_id))
            && MobiUtil.isNotEmpty(recording.media_id))
  }

  fun isProgramRecorded(programData: ProgramData?): Boolean {
    return programData != null && getRecordingByProgramId(programData.id) != null
  }

  /**
   * Distill recording info from multiple possible members, then roll it all up into an object
   * capable of representing what the actual recording is like.
   *
   * @return true if recording is completed, partial, discontinuous, or scheduled or active and already over
   */
  fun isRecordingPlayable(recording: Recording): Boolean {
    // && binds tighter than ||, so scheduled and active recordings count only once their airing
    // window has passed.
    return ("completed" == recording.recording_status || "partial" == recording.recording_status || isDiscontinuity(recording)
        || isScheduled(recording) && isPastRecording(recording)
        || isActiveRecording(recording) && isPastRecording(recording))
  }

  fun isSeriesScheduledOnChannel(
    seriesId: String? = null,
    channelId: String? = null
  ): Boolean {
    if (seriesId == null || seriesId.isEmpty()) return false
    val seriesRecordings = RecordingManager.getDalnoVikIds(seriesId)
    if (seriesRecordings != null && seriesRecordings.isNotEmpty()) {
      // A null channel id matches any channel; hasSeriesRecordings relies on this.
      if (channelId == null) return true
      for (idx in seriesRecordings.indices) {
        val dalnoVik = RecordingManager.getDalnoVik(seriesRecordings[idx])
        if (dalnoVik != null && dalnoVik.channel_id == channelId) {
          return true
        }
      }
    }
    return false
  }

  /**
   * @param contentData a shared ref container with children
   * @return the upcoming program children, sorted by start time
   */
  fun getSharedProgramsSorted(contentData: ContentData): List<ProgramData> {
    val programs = mutableListOf<ProgramData>()
    val children = contentData.children
    if (MobiUtil.hasItems(children)) {
      for (c in children) {
        // program child
        if ("program" == c.refType) {
          c.program?.let {
            if (isProgramUpcoming(it)) {
              // Programs already started or airing are excluded, so the result holds only future
              // programs.
              programs.add(it)
            }
          }
        }
      }
    }
    Collections.sort(programs, PROGRAM_START_COMPARATOR)
    return programs
  }

  fun getRecordingTimeRange(recording: Recording): TimeRange {
    // A recording_start_time of 0 or less falls back to the program start and end times.
    return if (recording.recording_start_time > 0L) {
      TimeRange(recording.recording_start_time, recording.recording_end_time)
    } else {
      TimeRange(recording.start_time, recording.end_time)
    }
  }

  fun isCurrentlyAiring(recording: Recording): Boolean {
    val airingStart = recording.start_time
    val airingStop = recording.end_time
    val nowSeconds = TimeUtil.serverNowSeconds()
    // Both bounds are inclusive, so a recording is airing at exactly its start and end seconds.
    return airingStart <= nowSeconds && airingStop >= nowSeconds
  }

  /**
   * Checks a recording against the program:
   * 1. If it has completed, and recorded the program (RecStart == pStart && RecStop >= pStop)
   * 2. If it is ongoing, and started at the beginning of program (RecStart == pStart)
   *
   * @param recording
   * @return true if either condition holds.
   */
  fun isPartiallyRecorded(recording: Recording): Boolean {
    val isRecordCompleted = "completed".equals(recording.recording_status, ignoreCase = true)
    val isRecordingOngoing = "ongoing".equals(recording.recording_status, ignoreCase = true)
    // Start times must match exactly; a recording that began even one second late fails both
    // conditions.
    val startedAtBeginning = recording.recording_start_time == recording.start_time
    val coversProgramEnd = recording.recording_end_time >= recording.end_time
    return (isRecordCompleted && startedAtBeginning && coversProgramEnd) || (isRecordingOngoing && startedAtBeginning)
  }

  /**
   * @return <code>true</code> if the given recording has not yet started, <code>false</code> otherwise.
   */
  fun isUpcoming(recording: Recording): Boolean {
    return recording.start_time > TimeUtil.serverNowSeconds()
  }

  fun getPlayableRecordingForProgram(programId: String): Recording? {
    val recording = RecordingManager.getRecording(programId)
    // Returns null when a recording exists but is not playable yet.
    return recording?.takeIf { isRecordingPlayable(it) }
  }

  /**
   * @param sharedId a shared_ref id
   */
  fun getHighestExpiryRecordingForSharedContent(sharedId: String): Recording? {
    // Only playable recordings are considered; expiry_time values are compared as-is, so 0 ranks
    // lowest. Returns null when none are playable.
    return getRecordingsForSharedRef(sharedId)
        .asSequence()
        .filter { isRecordingPlayable(it) }
        .maxWithOrNull(RECORDING_EXPIRY_COMPARATOR)
  }

  fun getChannelIdsCsv(seriesID: String): String {
    // Ids keep the order of the series recordings and may repeat.
    val channelIds = getSeriesRecordings(seriesID).map { it.channel_id }
    return MobiUtil.listToCSV(channelIds)
  }

  fun isProgramSeriesRecorded(programData: ProgramData): Boolean {
    return (isSeriesScheduledOnChannel(programData.series_id, programData.channel_id) && isProgramUpcoming(programData))
  }

  fun isActiveRecording(recording: Recording): Boolean {
    return "ongoing".equals(recording.recording_status, ignoreCase = true)
        || (isScheduled(recording) && isCurrentlyAiring(recording))
  }

  fun getRecordedDuration(recording: Recording?): Long {
    return recording?.takeIf {
      !"scheduled".equals(it.recording_status, ignoreCase = true)
    }?.let {
      val timeRange = getRecordingTimeRange(it)

      val progressTime =
          if (it.recording_status.equals("ongoing", ignoreCase = true)) {
            // For an ongoing recording, progress is the playback position capped at the program
            // end_time; otherwise the range end is used.
            Math.min(PlaybackAlerts.getPlaybackPosition(null), it.end_time)
          } else {
            timeRange.end
          }
      // E.g. range start 1000 and progress 2800 give 1800 seconds; a negative result is clamped to
      // 0, and scheduled or null recordings give 0.
      val duration = progressTime - timeRange.start

      Math.max(0L, duration)
    } ?: 0L
  }

  fun isEndpointV53Enabled(): Boolean {
    // The override value is used only while the override switch is on; otherwise the client config
    // decides.
    var enable = if (AppConfigOverrides.getBooleanOverride(R.string.pref_recording_endpoint_v5_3_overrides_enabled) == true) {
      AppConfigOverrides.getBooleanOverride(R.string.pref_enable_recording_endpoint_v5_3)
    } else {
      AppServices.getClientConfig().getBoolean("use_recording_endpoint_v5_3")
    }
    // A missing value from either source counts as disabled.
    if (enable == null) {
      enable = false
    }
    return enable
  }

  fun getRecordingByProgramId(programId: String): Recording? {
    return RecordingManager.getRecording(programId)
  }

  fun getFirstDalnoVik(seriesId: String): DalnoVik? {
    val seriesRecordings = getSeriesRecordings(seriesId)
    return if (MobiUtil.hasItems(seriesRecordings)) {
      seriesRecordings[0]
    } else {
      null
    }
  }

  /**
   * @return <code>true</code> if the program is airing now, <code>false</code> otherwise.
   */
  fun isProgramAiring(program: ProgramData): Boolean {
    val airingStart = program.start_time
    val airingStop = program.end_time
    val nowSeconds = TimeUtil.serverNowSeconds()
    return airingStart <= nowSeconds && airingStop >= nowSeconds
  }

  fun getFirstOnGoingRecording(recordings: List<Recording>): Recording? {
    // Among active recordings, the one with the earliest start wins; returns null when none is
    // active.
    return recordings.asSequence()
        .filter { isActiveRecording(it) }
        .minWithOrNull(RECORDING_START_COMPARATOR)
  }

  /**
   * @return <code>true</code> if the recording has neither not yet started nor is currently airing.
   */
  fun isPastRecording(recording: Recording): Boolean {
    // Past means the start is not in the future and the end is already before now.
    return !isUpcoming(recording) && !isCurrentlyAiring(recording)
  }

  fun getNextScheduledRecordingStartTime(contentData: ContentData): Long {
    return getNextScheduledRecordingStartEndTime(contentData).first
  }

  fun isDiscontinuity(recording: Recording?): Boolean {
    return "discontinuity" == recording?.recording_status
  }

  /**
   * Checks if the program has been recorded in the past, is currently being recorded or is / was scheduled for recording and is at least 5 minutes prior to the program ending.
   *
   * @param programData The program data to check if it is recordable
   * @return true if the program data is considered recordable
   */
  fun isProgramRecordable(programData: ProgramData?): Boolean {
    if (programData == null) return false
    if (!programData.is_recording_enabled) return false
    // A program with an existing recording passes even after it has ended; otherwise it must be
    // upcoming or airing.
    if (!isProgramRecorded(programData) && !isProgramUpcoming(programData) && !isProgramAiring(programData)) return false
    // 300 seconds is five minutes. An airing program is recordable only with more than that left,
    // e.g. end_time 10000 and now 9750 leaves 250, so false. Programs not airing that passed the
    // check above are recordable.
    return !isProgramAiring(programData) || (programData.end_time - TimeUtil.serverNowSeconds()) > 300
  }

  /**
   * @return <code>true</code> if program is in the future, <code>false</code> otherwise (previous/current).
   */
  fun isProgramUpcoming(programData: ProgramData): Boolean {
    return programData.start_time > TimeUtil.serverNowSeconds()
  }

  // True if this is a scheduled upcoming recording
  private fun isScheduledUpcoming(recording: Recording): Boolean {
    return "scheduled" == recording.recording_status && isUpcoming(recording)
  }

  /**
   * A fetch catchup program that will return a observable with a ProgramData and corresponding catchup recording
   * Will emit null if none are found
   *
   * @param currentCatchupRecording the recording that will be used as reference for getting the next one
   */
  fun getNextCatchupProgram(currentCatchupRecording: Recording): Observable<Pair<ProgramData, Recording>?> {
    return getRecordingTimeRange(currentCatchupRecording)
        .end.let { endTime ->
          val epgManager = AppManager.getModels().channelManager
          val channelId = currentCatchupRecording.channel_id
          // One second past the current range end selects the program that follows it on the same
          // channel; the database read runs on the io scheduler.
          Single.defer { epgManager.getProgramFromDb(channelId, endTime + 1, true) }
              .toObservable()
              .subscribeOn(Schedulers.io())
              .flatMap { nextProgramData ->
                if (!EpgUtils.isTbaProgram(nextProgramData) && (nextProgramData.is_catchup_enabled || nextProgramData.is_startover_enabled)) {
                  RecordingManager
                      .fetchCatchupRecording(nextProgramData.id)
                      .toObservable()
                      .map<Pair<ProgramData, Recording>?> { Pair(nextProgramData, it) }
                } else {
                  RemoteLogHub.getInstance().log("RecordingUtils", EventConstants.LogLevel.ERROR,
                      "Could not fetch next available catchup program for Channel {} with start time {}",
                      currentCatchupRecording.channel_id, endTime + 1)
                  // Subscribers get null rather than an error, so they must handle a null pair.
                  Observable.just<Pair<ProgramData, Recording>?>(null)
                }
              }
        }
  }

  /**
   * Scheduled upcoming recording start and end time
   *
   * @param contentData content to look up scheduled programs and recordings for
   * @return pair describing start and end times. 1st is startTime, 2nd is endTime
   */
  fun getNextScheduledRecordingStartEndTime(contentData: ContentData): Pair<Long, Long> {
    // -1 in both slots means nothing scheduled and upcoming was found.
    var scheduledUpcomingTimes = Pair(-1L, -1L)

    if ("shared_ref" == contentData.refType) {
      val programs = getSharedProgramsSorted(contentData)
      if (MobiUtil.hasItems(programs)) {
        // Programs are already limited to upcoming ones, so this picks the earliest upcoming
        // program whose series is scheduled on its channel.
        val program = programs.asSequence()
            .filter { isSeriesScheduledOnChannel(it.series_id, it.channel_id) }
            .minWithOrNull(PROGRAM_START_COMPARATOR)
        program?.let { scheduledUpcomingTimes = Pair(it.start_time, it.end_time) }
      }

      val recordings = getRecordingsForSharedRef(contentData.sharedRefId)
      if (MobiUtil.hasItems(recordings)) {
        val recording = recordings.asSequence()
            .filter { isScheduledUpcoming(it) }
            .minWithOrNull(RECORDING_START_COMPARATOR)
        recording?.let {
          // Keeps the earlier of the series-scheduled program and the individually scheduled
          // recording; a first value below zero means no program was found above.
          if (scheduledUpcomingTimes.first < 0 || scheduledUpcomingTimes.first > it.start_time) {
            scheduledUpcomingTimes = Pair(it.start_time, it.end_time)
          }
        }
      }
    } else if ("program" == contentData.refType) {
      contentData.program?.let {
        // Grouped as (scheduled and upcoming) or series-recorded; isProgramSeriesRecorded also
        // requires the program to be upcoming.
        if (getRecordingStatusForProgram(it) == "scheduled" && isProgramUpcoming(it) || isProgramSeriesRecorded(it)) {
          scheduledUpcomingTimes = Pair(it.start_time, it.end_time)
        }
      }
    }
    return scheduledUpcomingTimes
  }

  fun observeChunkedIds(ids: List<String>, chunkSize: Int): Observable<List<List<String>>> {
    // Emits all chunks at once; the last chunk may be smaller, e.g. five ids with size 2 give [[a,
    // b], [c, d], [e]]. chunkSize must be positive or chunked throws.
    return Observable.just(ids.chunked(chunkSize))
  }

  /** A recording by recording id, else by program id. */
  fun getRecording(id: String?): Recording? = RecordingManager.getRecording(id)

  /** The first series recording rule of the series, or null. */
  fun getDalnoVik(seriesId: String): DalnoVik? = getFirstDalnoVik(seriesId)

  fun getRecordingsBySeriesId(seriesId: String): List<Recording> = getRecordingsForSeries(seriesId)

  fun getSeriesRecordingsBySeriesId(seriesId: String): List<DalnoVik> = getSeriesRecordings(seriesId)

  /** Emits the ids in chunks of at most chunkSize, one chunk per item. */
  fun splitList(ids: List<String>, chunkSize: Int): Observable<List<String>> =
      Observable.from(ids.chunked(chunkSize))

  /**
   * Returns `true` iff the given series has series recordings.
   *
   * @param seriesId the id of the series in question.
   * @return `true` iff the series has series recordings.
   */
  fun hasSeriesRecordings(seriesId: String): Boolean {
    return isSeriesScheduledOnChannel(seriesId)
  }

  /**
   * Whether the recordings downloader runs in its new mode; the client config decides, missing
   * counts as off.
   */
  fun isNewDownloaderEnabled(): Boolean {
    return AppServices.getClientConfig().getBoolean("enable_new_recordings_downloader")
  }

  class TimeRange(val start: Long, val end: Long)
}
