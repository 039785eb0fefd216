/*
 * Reduces the default ExoPlayer decoder list to its software-only entries and keeps their order.
 */
package app.player.exo2;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers only software decoders, for sessions whose config turns the hardware decoder off.
 */
public final class SoftwareCodecSelector implements MediaCodecSelector {
    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> software = new ArrayList<>();
        // The secure and tunneling requirements go unchanged into the default query. A stream
        // needing a secure decoder with no software one therefore gets an empty list.
        for (MediaCodecInfo info : MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)) {
            if (info.softwareOnly) {
                software.add(info);
            }
        }
        return software;
    }
}
