/*
 * A segment index of a media presentation and the URL templates its segments are named by: a
 * template holds $RepresentationID$, $Number$, $Bandwidth$ and $Time$ (each optionally with a
 * width, as $Number%05d$) and $$ for a dollar sign.
 */
package unnamed

/** A byte range of the resource at [uri]: [length] -1 runs to its end. */
data class UriRange(val start: Long, val uri: String, val length: Long)

/** A format of a representation: its id and bitrate. */
class MediaFormat(@JvmField val id: String, @JvmField val bitrate: Int)

open class MediaRepresentation(@JvmField val format: MediaFormat)

class SegmentedRepresentation(format: MediaFormat) : MediaRepresentation(format)

/** A segment of a timeline: where it starts and how long it runs, in timescale units. */
class SegmentEntry(@JvmField val startTime: Long, @JvmField val duration: Long)

abstract class SegmentIndexBase(
    @JvmField val initialization: UriRange?,
    @JvmField val timescale: Long,
    @JvmField val presentationTimeOffset: Long,
    @JvmField val startNumber: Long,
    @JvmField val duration: Long,
    @JvmField val segmentTimeline: List<*>?,
    @JvmField val availabilityTimeOffset: Long,
    @JvmField val timeShiftBufferDepth: Long,
    @JvmField val periodStartTime: Long,
) {
    abstract fun getInitialization(representation: MediaRepresentation): UriRange?

    /** How many segments a period of [periodDurationUs] has; -1 when unknown. */
    abstract fun getSegmentCount(periodDurationUs: Long): Long

    abstract fun getSegmentUrl(representation: SegmentedRepresentation, segmentNumber: Long): UriRange
}

class UrlTemplate(private val template: String) {
    fun buildUri(id: String, number: Long, bitrate: Int, time: Long): String =
        PATTERN.replace(template) { match ->
            val value: Any = when (match.groupValues[1]) {
                "" -> return@replace "$"
                "RepresentationID" -> return@replace id
                "Number" -> number
                "Bandwidth" -> bitrate
                else -> time
            }
            val width = match.groupValues[2]
            if (width.isEmpty()) value.toString() else String.format("%0${width}d", value)
        }

    private companion object {
        val PATTERN = Regex("\\$(RepresentationID|Number|Bandwidth|Time|)(?:%0(\\d+)d)?\\$")
    }
}
