/*
 * What AdtsExtractor reads with: the input it peeks and reads, the bytes and bits it parses, the
 * output its tracks and seek map go to, and the stream reader that splits ADTS AAC into frames.
 *
 * An ADTS frame starts with a 7-byte header (9 with a CRC): 12 sync bits, a layer of 0, the
 * protection-absent bit, the profile, the sampling frequency index, the channel configuration and
 * the 13-bit frame length, which counts the header. Each frame holds 1024 samples.
 */
package unnamed

import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException

/** Bytes read and parsed from [position] up to [limit]. */
class ParsableBytes(capacity: Int) {
    @JvmField var data = ByteArray(capacity)
    var position = 0
    var limit = capacity

    fun bytesLeft() = limit - position

    fun skipBytes(count: Int) {
        position += count
    }

    private fun next() = data[position++].toInt() and 0xFF

    fun readUnsignedShort() = (next() shl 8) or next()

    fun readUnsignedInt24() = (next() shl 16) or (next() shl 8) or next()

    /** A size in four bytes of seven bits each, as ID3 writes it. */
    fun readSynchSafeInt() = (next() shl 21) or (next() shl 14) or (next() shl 7) or next()
}

/** Reads the bits of [data] (its first [limit] bytes), most significant first. */
class BitReader(private val data: ByteArray, private val limit: Int) {
    private var bitPosition = 0

    fun setPosition(position: Int) {
        bitPosition = position
    }

    fun readBits(count: Int): Int {
        var value = 0
        repeat(count) {
            require(bitPosition < limit * 8) { "Read past the end of the bits" }
            val bit = (data[bitPosition / 8].toInt() shr (7 - bitPosition % 8)) and 1
            value = (value shl 1) or bit
            bitPosition++
        }
        return value
    }
}

/** Media bytes: read in order, or peeked ahead of the read position without being consumed. */
interface MediaInput {
    /** The length of the input, or -1 when it is unknown. */
    fun getLength(): Long

    /** Reads up to [length] bytes; -1 at the end of the input. */
    fun read(target: ByteArray, offset: Int, length: Int): Int

    fun peekFully(target: ByteArray, offset: Int, length: Int)

    fun resetPeekPosition()

    fun advancePeekPosition(length: Int)
}

/** Media bytes held in memory. */
class DefaultMediaInput(private val bytes: ByteArray) : MediaInput {
    private var position = 0

    /** How far peeking has gone past the read position. */
    @JvmField var peekBufferPosition = 0

    override fun getLength() = bytes.size.toLong()

    override fun read(target: ByteArray, offset: Int, length: Int): Int {
        if (position == bytes.size) return -1
        val count = minOf(length, bytes.size - position)
        System.arraycopy(bytes, position, target, offset, count)
        position += count
        peekBufferPosition = maxOf(0, peekBufferPosition - count)
        return count
    }

    /** Peeks [length] bytes; false at the end of the input when [allowEndOfInput], else EOFException. */
    fun peekFully(target: ByteArray, offset: Int, length: Int, allowEndOfInput: Boolean): Boolean {
        if (!advancePeekPosition(length, allowEndOfInput)) return false
        System.arraycopy(bytes, position + peekBufferPosition - length, target, offset, length)
        return true
    }

    fun advancePeekPosition(length: Int, allowEndOfInput: Boolean): Boolean {
        if (position + peekBufferPosition + length > bytes.size) {
            if (allowEndOfInput) return false
            throw EOFException()
        }
        peekBufferPosition += length
        return true
    }

    override fun peekFully(target: ByteArray, offset: Int, length: Int) {
        peekFully(target, offset, length, false)
    }

    override fun resetPeekPosition() {
        peekBufferPosition = 0
    }

    override fun advancePeekPosition(length: Int) {
        advancePeekPosition(length, false)
    }
}

/** Where a read asks the caller to continue from, when it seeks. */
class SeekPosition(@JvmField var position: Long)

/** A seek map that cannot seek, of [durationUs] (C.TIME_UNSET when unknown). */
class DurationSeekMap(val durationUs: Long)

/** Takes the samples of one track. */
interface TrackSink {
    fun format(mimeType: String, sampleRate: Int, channelCount: Int)

    fun sample(timeUs: Long, data: ByteArray)
}

/** Where an extractor puts its tracks and seek map. */
interface MediaOutput {
    fun track(id: Int, type: Int): TrackSink

    fun endTracks()

    fun seekMap(seekMap: DurationSeekMap)
}

/** Track ids from [first], each [step] past the last. */
class TrackIdSource(first: Int, private val step: Int) {
    private var next = first

    fun generateNewId() = next.also { next += step }
}

/** Reads a container's media into an output. */
interface ContainerExtractor {
    fun sniff(input: MediaInput): Boolean

    fun init(output: MediaOutput)

    /** Reads some input: 0 to go on, -1 at the end. */
    @Throws(IOException::class)
    fun read(input: MediaInput, seekPosition: SeekPosition): Int

    fun seek(position: Long, timeUs: Long)

    fun release()
}

object ExtractorFactories {
    /** Makes the extractors this app has. */
    @JvmField val DEFAULT: () -> Array<ContainerExtractor> = { arrayOf(AdtsExtractor(0)) }
}

open class MediaParserException(message: String) : IOException(message)

class InvalidDataException(message: String) : MediaParserException(message)

class StreamReadException(message: String) : IOException(message)

/**
 * Splits ADTS AAC into frames: each frame's payload goes to the audio track as a sample, timed from
 * [startTimeUs]. The track's format is given from the first header when [outputsFormat].
 */
class AdtsStreamReader(
    private val roleFlags: Int,
    private val language: String?,
    private val mimeType: String,
    private val outputsFormat: Boolean,
) {
    @JvmField var startTimeUs = 0L

    private lateinit var track: TrackSink
    private val pending = ByteArrayOutputStream()
    private var framesSinceSeek = 0L
    private var formatGiven = false

    fun createTracks(output: MediaOutput, ids: TrackIdSource) {
        track = output.track(ids.generateNewId(), TRACK_TYPE_AUDIO)
    }

    /** Forgets a partly read frame; the next frame is timed from a new start. */
    fun seek() {
        pending.reset()
        framesSinceSeek = 0
    }

    fun consume(buffer: ParsableBytes) {
        pending.write(buffer.data, buffer.position, buffer.bytesLeft())
        buffer.position = buffer.limit
        val bytes = pending.toByteArray()
        var offset = 0
        while (true) {
            // Find the next sync word with layer 0.
            while (offset + 1 < bytes.size && !isSync(bytes, offset)) offset++
            if (offset + HEADER_SIZE > bytes.size) break
            val bits = BitReader(bytes.copyOfRange(offset, offset + HEADER_SIZE), HEADER_SIZE)
            bits.setPosition(15)
            val headerSize = if (bits.readBits(1) == 1) HEADER_SIZE else HEADER_SIZE + 2
            bits.readBits(2) // profile
            val sampleRate = SAMPLE_RATES.getOrNull(bits.readBits(4)) ?: 0
            bits.readBits(1)
            val channels = bits.readBits(3)
            bits.readBits(4)
            val frameSize = bits.readBits(13)
            if (frameSize <= headerSize || sampleRate == 0) {
                offset++ // not a frame after all
                continue
            }
            if (offset + frameSize > bytes.size) break
            if (outputsFormat && !formatGiven) {
                track.format(mimeType, sampleRate, channels)
                formatGiven = true
            }
            val timeUs = startTimeUs + framesSinceSeek * SAMPLES_PER_FRAME * 1_000_000L / sampleRate
            track.sample(timeUs, bytes.copyOfRange(offset + headerSize, offset + frameSize))
            framesSinceSeek++
            offset += frameSize
        }
        pending.reset()
        pending.write(bytes, offset, bytes.size - offset)
    }

    private fun isSync(bytes: ByteArray, offset: Int) =
        bytes[offset].toInt() and 0xFF == 0xFF && bytes[offset + 1].toInt() and 0xF6 == 0xF0

    private companion object {
        const val HEADER_SIZE = 7
        const val SAMPLES_PER_FRAME = 1024
        const val TRACK_TYPE_AUDIO = 1
        val SAMPLE_RATES = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
    }
}
