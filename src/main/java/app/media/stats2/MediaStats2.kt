/*
 * Mutable holder for one snapshot of playback statistics: video and audio format, caption and
 * subtitle settings, transfer counters and dropped frames, filled one field at a time through
 * setters. Four fields are public JVM fields that Java callers can read or write directly. The
 * rest are private and mostly have only setters, so they surface only through equals, hashCode,
 * toString and, for some, describe. equals, hashCode and toString cover all twenty fields, while
 * describe prints a short multi-line summary of a subset.
 */
package app.media.stats2

class MediaStats2 {
    /**
     * No getter or setter is generated for a JvmField, so setVideoVariant does not clash with one,
     * and both write the same field.
     */
    @JvmField var videoVariant: String = ""
    @JvmField var bytesReceived: Long = 0

    private var downloadRate: Long = 0
    /**
     * Audio variant, bitrate, channels, sample rate and language, like the caption and subtitle
     * fields below, are read only by equals, hashCode and toString.
     */
    private var audioVariant: String = ""

    private var audioBitrate:Long = 0

    private var audioChannels: Int = 0
    private var audioSampleRate: Int = 0

    private var audioLanguage: String = ""
    private var audioCodec: String = ""
    @JvmField var videoBitrate:  Long = 0
    private var videoCodec: String = ""
    private var videoFrameRate: Double = 0.0
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var ccLanguage: String = ""
    private var ccType: String = ""
    private var subtitleLanguage: String = ""
    private var subtitleType: String = ""
    /**
     * A public JVM field with a setter but no getter method; it is not part of describe.
     */
    @JvmField var avgVideoBitrate: Long = 0
    private var totalDroppedFrames: Int = 0
    /**
     * Setters store values as given, with no range or emptiness check.
     */
    fun setVideoVariant(videoVariant: String) {
        this.videoVariant = videoVariant
    }

    fun setBytesReceived(bytesReceived: Long) {
        this.bytesReceived = bytesReceived
    }

    fun getDownloadRate(): Long {
        return downloadRate
    }

    fun setDownloadRate(downloadRate: Long) {
        this.downloadRate = downloadRate
    }

    fun setAudioVariant(audioVariant: String) {
        this.audioVariant = audioVariant
    }

    fun setAudioBitrate(audioBitrate: Long) {
        this.audioBitrate = audioBitrate
    }

    fun setAudioChannels(audioChannels: Int) {
        this.audioChannels = audioChannels
    }

    fun setAudioSampleRate(audioSampleRate: Int) {
        this.audioSampleRate = audioSampleRate
    }

    fun setAudioLanguage(audioLanguage: String) {
        this.audioLanguage = audioLanguage
    }

    fun setAudioCodec(audioCodec: String) {
        this.audioCodec = audioCodec
    }

    fun setVideoBitrate(videoBitrate: Long) {
        this.videoBitrate = videoBitrate
    }
     /**
      * Returns the same field that Java callers can also read directly.
      */
     fun getVideoBitrate(): Long {
        return videoBitrate
    }

    fun setVideoCodec(videoCodec: String) {
        this.videoCodec = videoCodec
    }

    fun setVideoFrameRate(videoFrameRate: Double) {
        this.videoFrameRate = videoFrameRate
    }

    fun getVideoFrameRate(): Double {
        return videoFrameRate
    }

    fun setVideoWidth(videoWidth: Int) {
        this.videoWidth = videoWidth
    }

    fun setVideoHeight(videoHeight: Int) {
        this.videoHeight = videoHeight
    }

    fun setCcLanguage(ccLanguage: String) {
        this.ccLanguage = ccLanguage
    }

    fun setCcType(ccType: String) {
        this.ccType = ccType
    }

    fun setSubtitleLanguage(subtitleLanguage: String) {
        this.subtitleLanguage = subtitleLanguage
    }

    fun setSubtitleType(subtitleType: String) {
        this.subtitleType = subtitleType
    }

    fun setAvgVideoBitrate(avgVideoBitrate: Long) {
        this.avgVideoBitrate = avgVideoBitrate
    }

    fun setTotalDroppedFrames(totalDroppedFrames: Int) {
        this.totalDroppedFrames = totalDroppedFrames
    }

    fun getTotalDroppedFrames(): Int {
        return totalDroppedFrames
    }
    /**
     * A bitrate above 1000 is divided by 1000 and shown with two decimals as Mbps, otherwise as an
     * integer in Kbps: 2500 gives "2.50 Mbps" and 1000 gives "1000 Kbps". Download rate and bytes
     * received are printed raw, and String.format uses the default locale, so the decimal
     * separator can vary.
     */
    fun describe(): String {
        return StringBuilder()
            .append("BR: ").append(if (videoBitrate > 1000) String.format("%.2f Mbps", videoBitrate / 1000.0) else String.format("%d Kbps", videoBitrate))
            .append("\nWxH: ").append(videoWidth).append(" x ").append(videoHeight)
            .append("\nDownload Rate: ").append(downloadRate).append("\nTotal Downloaded: ").append(bytesReceived)
            .append("\nVideo format dec:- codec: ").append(videoCodec).append("\nAudio format dec:- codec: ").append(audioCodec)
            .append("\nCurrent frame rate: ").append(videoFrameRate).append("\nCurrent variant: ").append(videoVariant).toString()
    }

    /**
     * Frame rate is compared with compareTo, so two NaN values are equal while 0.0 and -0.0 are
     * not, which matches the Double.hashCode used in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaStats2) return false
        return videoVariant == other.videoVariant && bytesReceived == other.bytesReceived &&
            downloadRate == other.downloadRate && audioVariant == other.audioVariant &&
            audioBitrate == other.audioBitrate && audioChannels == other.audioChannels &&
            audioSampleRate == other.audioSampleRate && audioLanguage == other.audioLanguage &&
            audioCodec == other.audioCodec && videoBitrate == other.videoBitrate &&
            videoCodec == other.videoCodec && videoFrameRate.compareTo(other.videoFrameRate) == 0 &&
            videoWidth == other.videoWidth && videoHeight == other.videoHeight &&
            ccLanguage == other.ccLanguage && ccType == other.ccType &&
            subtitleLanguage == other.subtitleLanguage && subtitleType == other.subtitleType &&
            avgVideoBitrate == other.avgVideoBitrate && totalDroppedFrames == other.totalDroppedFrames
    }

    /**
     * Combines every field in equals order with the 31 multiplier; Int fields are added as they
     * are, and overflow simply wraps. Because every field takes part, changing any field after the
     * object has been used as a hash key changes its hash.
     */
    override fun hashCode(): Int {
        var result = videoVariant.hashCode()
        result = 31 * result + bytesReceived.hashCode()
        result = 31 * result + downloadRate.hashCode()
        result = 31 * result + audioVariant.hashCode()
        result = 31 * result + audioBitrate.hashCode()
        result = 31 * result + audioChannels
        result = 31 * result + audioSampleRate
        result = 31 * result + audioLanguage.hashCode()
        result = 31 * result + audioCodec.hashCode()
        result = 31 * result + videoBitrate.hashCode()
        result = 31 * result + videoCodec.hashCode()
        result = 31 * result + videoFrameRate.hashCode()
        result = 31 * result + videoWidth
        result = 31 * result + videoHeight
        result = 31 * result + ccLanguage.hashCode()
        result = 31 * result + ccType.hashCode()
        result = 31 * result + subtitleLanguage.hashCode()
        result = 31 * result + subtitleType.hashCode()
        result = 31 * result + avgVideoBitrate.hashCode()
        result = 31 * result + totalDroppedFrames
        return result
    }

    /**
     * Lists all twenty fields as name=value pairs, unlike describe, which shows only a subset.
     */
    override fun toString(): String {
        return "MediaStats(videoVariant=$videoVariant, bytesReceived=$bytesReceived, downloadRate=$downloadRate, audioVariant=$audioVariant, audioBitrate=$audioBitrate, audioChannels=$audioChannels, audioSampleRate=$audioSampleRate, audioLanguage=$audioLanguage, audioCodec=$audioCodec, videoBitrate=$videoBitrate, videoCodec=$videoCodec, videoFrameRate=$videoFrameRate, videoWidth=$videoWidth, videoHeight=$videoHeight, ccLanguage=$ccLanguage, ccType=$ccType, subtitleLanguage=$subtitleLanguage, subtitleType=$subtitleType, avgVideoBitrate=$avgVideoBitrate, totalDroppedFrames=$totalDroppedFrames)"

    }
}
