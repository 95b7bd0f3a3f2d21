/*
 * Resolves segment URIs for a templated segment index by filling URL templates with a format's id
 * and bitrate, a segment number and a start time. The timeline list, start number, timescale and
 * fixed duration come from the base class and drive both the count and the time math. The segment
 * count is taken from the first source that is set: the timeline list's size, an explicit
 * last-segment number, or the period duration divided by the segment duration.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;

public final class TemplateSegmentIndex extends SegmentIndexBase {

    public final long segmentCount;
    public final UrlTemplate mediaTemplate;
    public final UrlTemplate initTemplate;

    public TemplateSegmentIndex(UriRange initialization, long timescale, long presentationTimeOffset, long startNumber, long segmentCount, long duration, List segmentTimeline, long availabilityTimeOffset, UrlTemplate initTemplate, UrlTemplate mediaTemplate, long timeShiftBufferDepth, long periodStartTime) {
        super(initialization, timescale, presentationTimeOffset, startNumber, duration, segmentTimeline, availabilityTimeOffset, timeShiftBufferDepth, periodStartTime);
        this.initTemplate = initTemplate;
        this.mediaTemplate = mediaTemplate;
        this.segmentCount = segmentCount;
    }

    @Override
    public final UriRange getInitialization(MediaRepresentation representation) {
        // With an init template, the URI is built with segment number 0 and time 0; without one,
        // the stored initialization range is returned unchanged.
        UrlTemplate template = this.initTemplate;
        if(template != null) {
            MediaFormat format = representation.format;
            return new UriRange(0, template.buildUri(format.id, 0, format.bitrate, 0), -1);
        }
        return this.initialization;
    }

    @Override
    public final long getSegmentCount(long periodDurationUs) {
        List list = this.segmentTimeline;
        if(list != null) {
            return list.size();
        }
        long segmentCount = this.segmentCount;
        if(segmentCount != -1L) {
            // segmentCount is treated as an inclusive last number, so start 1 and last 10 give 10
            // segments.
            return segmentCount - this.startNumber + 1L;
        }
        // This value marks an unknown period duration, and with it -1 is returned.
        if(periodDurationUs != -9223372036854775807L) {
            // BigInteger keeps the products from overflowing long; for example, 10,000,000 us at
            // timescale 1000 over a duration of 4000 gives 2.5, which rounds up to 3.
            BigInteger numerator = BigInteger.valueOf(periodDurationUs).multiply(BigInteger.valueOf(this.timescale));
            BigInteger denominator = BigInteger.valueOf(this.duration).multiply(BigInteger.valueOf(1000000L));
            return new BigDecimal(numerator).divide(new BigDecimal(denominator), 0, RoundingMode.CEILING).toBigIntegerExact().longValue();
        }
        return -1L;
    }

    @Override
    public final UriRange getSegmentUrl(SegmentedRepresentation representation, long segmentNumber) {
        long time;
        List list = this.segmentTimeline;
        if(list != null) {
            // The timeline is indexed relative to startNumber, so start 5 and segment 7 read entry
            // 2.
            time = ((SegmentEntry)list.get(((int)(segmentNumber - this.startNumber)))).startTime;
        }
        else {
            // Without a timeline, the time is in timescale units; for example, start 1, segment 4
            // and duration 4000 give 12000.
            time = this.duration * (segmentNumber - this.startNumber);
        }
        MediaFormat format = representation.format;
        return new UriRange(0L, this.mediaTemplate.buildUri(format.id, segmentNumber, format.bitrate, time), -1);
    }
}
