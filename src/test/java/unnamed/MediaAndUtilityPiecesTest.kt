/*
 * Covers small media and utility pieces: an ADTS audio extractor fed synthetic frames, a templated
 * segment index, parcelable round trips, view lookup and redraw, and iterator, reflection, channel
 * and continuation helpers. Samples collects all that the extractor reports, so one object serves
 * as both its output and its only track. The inputs are built in code, bit by bit where needed,
 * rather than read from fixtures.
 */
package unnamed

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Binder
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaAndUtilityPiecesTest {
  /** An ADTS frame of [size] bytes at 44.1 kHz, stereo, without CRC, its payload filled with [fill]. */
  private fun adtsFrame(size: Int, fill: Int) = ByteArray(size) { fill.toByte() }.also {
    // The fields are packed most significant first into one Long using their widths, which sum to
    // 56 bits; the loop then writes them big-endian as the first seven bytes, over the fill. The
    // 13-bit field holds the whole frame size, header included.
    val header = longArrayOf(0xFFF, 0, 0, 1, 1, 4, 0, 2, 0, 0, 0, 0, size.toLong(), 0x7FF, 0)
    val widths = intArrayOf(12, 1, 2, 1, 2, 4, 1, 3, 1, 1, 1, 1, 13, 11, 2)
    var bits = 0L
    header.indices.forEach { i -> bits = (bits shl widths[i]) or header[i] }
    for (i in 0 until 7) it[i] = (bits shr (8 * (6 - i))).toByte()
  }

  private class Samples : MediaOutput, TrackSink {
    val samples = mutableListOf<Pair<Long, ByteArray>>()
    var format: Triple<String, Int, Int>? = null
    var seekMap: DurationSeekMap? = null
    var ended = false

    /**
     * Every track id returns this same object, so all samples land in one list.
     */
    override fun track(id: Int, type: Int) = this
    override fun endTracks() { ended = true }
    override fun seekMap(seekMap: DurationSeekMap) { this.seekMap = seekMap }
    override fun format(mimeType: String, sampleRate: Int, channelCount: Int) { format = Triple(mimeType, sampleRate, channelCount) }
    override fun sample(timeUs: Long, data: ByteArray) { samples.add(timeUs to data) }
  }

  private fun readAll(extractor: AdtsExtractor, bytes: ByteArray) {
    val input = DefaultMediaInput(bytes)
    // The loop keeps reading until the extractor returns -1.
    while (extractor.read(input, SeekPosition(0)) != -1) Unit
  }

  @Test
  fun adtsStreamIsSniffedAndReadIntoTimedSamples() {
    // A 30-byte leading tag placed before the five frames, which sniffing and reading must skip.
    val id3 = byteArrayOf(0x49, 0x44, 0x33, 4, 0, 0, 0, 0, 0, 20) + ByteArray(20)
    val stream = id3 + (1..5).map { adtsFrame(1000, it) }.reduce(ByteArray::plus)
    assertTrue(AdtsExtractor(0).sniff(DefaultMediaInput(stream)))
    // The same length of zeros contains no frame sync, so sniffing fails.
    assertFalse(AdtsExtractor(0).sniff(DefaultMediaInput(ByteArray(9000))))

    // The default factories list the ADTS extractor first.
    val extractor = ExtractorFactories.DEFAULT()[0] as AdtsExtractor
    val output = Samples()
    extractor.init(output)
    // init ends track setup at once, before any bytes are read.
    assertTrue(output.ended)
    readAll(extractor, stream)
    // The reported duration equals Long.MIN_VALUE + 1.
    assertEquals(-9223372036854775807L, output.seekMap!!.durationUs)
    assertEquals(Triple("audio/mp4a-latm", 44100, 2), output.format)
    // The times step by 1024 × 1,000,000 / 44100 ≈ 23219.95 µs and are truncated, so the third
    // frame's 46439.9 becomes 46439.
    assertEquals(listOf(0L, 23219L, 46439L, 69659L, 92879L), output.samples.map { it.first })
    // The third 1000-byte frame loses its 7-byte header, leaving 993 bytes whose first value is
    // the fill value 3.
    assertEquals(993, output.samples[2].second.size)
    assertEquals(3.toByte(), output.samples[2].second[0])

    // After seek with a time of 1,000,000, the next frame read is stamped with exactly that time.
    extractor.seek(0, 1_000_000)
    readAll(extractor, adtsFrame(200, 9))
    assertEquals(1_000_000L, output.samples.last().first)
  }

  @Test
  fun templateIndexCountsSegmentsAndFillsTheirUrls() {
    // Only the last segment number, the timeline and the init template vary between the indexes
    // built here.
    fun index(last: Long, timeline: List<SegmentEntry>?, init: UrlTemplate?) = TemplateSegmentIndex(
      UriRange(0, "plain-init", 100), 1000, 0, 1, last, 4000, timeline, 0, init,
      UrlTemplate("seg-\$RepresentationID\$-\$Number%03d\$-\$Bandwidth\$-\$Time\$-$$.m4s"), 0, 0,
    )
    val representation = SegmentedRepresentation(MediaFormat("v1", 800000))
    // With 10 as the last number the count is 10; with -1 it depends on the duration passed: 3 for
    // 10,000,000 and -1 for Long.MIN_VALUE + 1.
    assertEquals(10L, index(10, null, null).getSegmentCount(-9223372036854775807L))
    assertEquals(3L, index(-1, null, null).getSegmentCount(10_000_000))
    assertEquals(-1L, index(-1, null, null).getSegmentCount(-9223372036854775807L))
    // A timeline with two entries gives two segments.
    assertEquals(2L, index(10, listOf(SegmentEntry(0, 10), SegmentEntry(10, 10)), null).getSegmentCount(0))
    // Segment 4 fills Number as 004 through %03d, Bandwidth as the format's 800000 and Time as
    // 12000, which is (4 − 1) × 4000; $$ becomes one $.
    assertEquals("seg-v1-004-800000-12000-\$.m4s", index(10, null, null).getSegmentUrl(representation, 4).uri)
    assertEquals("plain-init", index(10, null, null).getInitialization(representation)!!.uri)
    // An init template replaces the fixed range with a URL built from the representation id, with
    // length -1.
    assertEquals(UriRange(0, "init-v1.mp4", -1), index(10, null, UrlTemplate("init-\$RepresentationID\$.mp4")).getInitialization(representation))
  }

  private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
    val parcel = Parcel.obtain()
    value.writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    // The parcel is recycled only after the creator has read from it.
    return creator.createFromParcel(parcel).also { parcel.recycle() }
  }

  @Test
  fun parcelablesComeBackEqualThroughTheirCreators() {
    val binder = Binder()
    val holder = MessengerHolder(binder)
    // Holders compare by binder: a round trip keeps equality, a different Binder breaks it, and a
    // string is not equal to a holder.
    assertEquals(holder, roundTrip(holder, MessengerHolder.CREATOR))
    assertNotEquals(holder, MessengerHolder(Binder()))
    assertFalse(holder.equals("not a holder"))

    val response = ResolveAccountResponse(2, binder, ConnectionResult(4, "sign in"), true, false)
    val back = roundTrip(response, ResolveAccountResponse.CREATOR)
    assertEquals(response, back)
    assertEquals(listOf(2, true, false), listOf(back.versionCode, back.saveDefaultAccount, back.fromCrossClientAuth))
    // A null binder and a null message also come back equal.
    assertEquals(ResolveAccountResponse(1, null, ConnectionResult(0, null), false, false), roundTrip(ResolveAccountResponse(1, null, ConnectionResult(0, null), false, false), ResolveAccountResponse.CREATOR))
    // Changing the result code or the binder breaks equality.
    assertNotEquals(response, ResolveAccountResponse(2, binder, ConnectionResult(5, "sign in"), true, false))
    assertNotEquals(response, ResolveAccountResponse(2, Binder(), ConnectionResult(4, "sign in"), true, false))
  }

  @Test
  fun viewsAreFoundByTheirNumberedIdsAndRedrawnOnAnimation() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // The holder's fields are found by the layout's ids, which are checked here as raw values.
    val holder = ItemViewHolder(LayoutInflater.from(activity).inflate(id.pririvan.R.layout.item_view, null))
    assertEquals(0x7F0A00B3, holder.textView.id)
    assertEquals(0x7F0A008B, holder.contentView.id)

    var invalidated = 0
    val parent = object : FrameLayout(activity) {
      override fun invalidate() {
        invalidated++
      }
    }
    val target = View(activity).also { parent.addView(it) }
    // One animation update invalidates the target's parent once, as the overridden invalidate
    // counts.
    AnimationInvalidator(AnimationHost(AnimationState(target)), target).onAnimationUpdate(ValueAnimator())
    assertEquals(1, invalidated)

    // Form 1 walks the view tree parent first, then the child; form 0 yields the values of both
    // maps of the pair in order.
    val walk = sequence<Any?> { ViewTreeWalkCoroutine(1, parent).block(this) }.toList()
    assertEquals(listOf(parent, target), walk)
    assertEquals(listOf(1, 2, 3), sequence<Any?> { ViewTreeWalkCoroutine(0, MapPair(mapOf("a" to 1), mapOf("b" to 2, "c" to 3))).block(this) }.toList())
  }

  @Test
  fun iteratorsReferencesAndCallsGiveWhatTheirCodeComputes() {
    val entries = listOf(RepeatedElement("x", 3), RepeatedElement("y", 1)).iterator()
    val source = object : BaseIterator(0) {
      override fun hasNext() = entries.hasNext()
      override fun next() = entries.next()
    }
    // Each element is repeated its count times: x three times, then y once.
    assertEquals(listOf("x", "x", "x", "y"), RepeatedElementIterator(source).asSequence().toList())
    val iterable = object : IterableSource {
      override fun iterator() = listOf(7).iterator()
    }
    assertEquals(listOf(7), (IteratorReference.INSTANCE.invoke(iterable) as Iterator<*>).asSequence().toList())

    val max = Math::class.java.getMethod("max", Int::class.java, Int::class.java)
    // Math.max is static, so no receiver is counted: two arguments are expected, and a single one
    // is refused with IllegalArgumentException.
    assertEquals(5, ReflectiveMethodInvoker(max, false, 0).call(arrayOf(3, 5)))
    assertThrows(IllegalArgumentException::class.java) { ReflectiveMethodInvoker(max, false, 0).call(arrayOf(3)) }

    assertEquals(ByAddress("a:1"), ByAddress("a:1"))

    val sent = Channel<Event>(2)
    runBlocking {
      // Form 0 wraps a bare payload in a PayloadEvent, and form 1 sends an event as it is, so both
      // arrive as equal events in order.
      ForwardingCoroutine(Forwarder(sent), 0).invoke(Payload(1))
      ForwardingCoroutine(Forwarder(sent), 1).invoke(PayloadEvent(Payload(2)))
    }
    assertEquals(listOf(PayloadEvent(Payload(1)), PayloadEvent(Payload(2))), listOf(sent.tryReceive().getOrNull(), sent.tryReceive().getOrNull()))

    val context = object : CallbackContext {}
    val results = mutableListOf<Any?>()
    val inner = object : ResumeCallback {
      override val context = object : CallbackContext {}
      override fun resumeWith(result: Any?) { results.add(result) }
    }
    // The delegate passes the value through to the inner callback unchanged, and its caller frame
    // is null.
    val delegate = ContinuationDelegate(inner, context)
    delegate.resumeWith("done")
    assertEquals(listOf<Any?>("done"), results)
    assertEquals(null, delegate.callerFrame)
  }
}
