/*
 * Reads raw ADTS AAC audio. sniff skips any leading ID3 tags, then scans up to 8192 bytes for four
 * consecutive ADTS sync words whose frames total more than 188 bytes. init must run first: it
 * stores the output, creates the reader's tracks and ends track setup. Each read pulls up to 2048
 * bytes into one reused buffer and feeds them to the stream reader. The first read publishes a
 * seek map with an unknown duration. seek resets the reader and stores a new start time, which the
 * next read applies.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

public final class AdtsExtractor implements ContainerExtractor {

    /**
     * Set by init; read dereferences it at once, so reading before init throws
     * NullPointerException.
     */
    public MediaOutput extractorOutput;
    public final AdtsStreamReader adtsReader;
    public final BitReader bitArray;
    /**
     * The offset just past the ID3 tags, recorded only on the first sniff.
     */
    public long firstFramePosition;
    public long timeUs;
    public final ParsableBytes packetBuffer;
    public final ParsableBytes id3HeaderBuffer;
    public boolean timestampSet;
    public boolean outputCreated;

    static {
        Object factory = ExtractorFactories.DEFAULT;
    }

    public AdtsExtractor(int flags) {
        super();
        this.adtsReader = new AdtsStreamReader(0, null, "audio/mp4a-latm", true);
        this.packetBuffer = new ParsableBytes(0x800);
        this.firstFramePosition = -1L;
        this.id3HeaderBuffer = new ParsableBytes(10);
        // Shares id3HeaderBuffer's array, so bit reads see whatever bytes were last peeked into
        // that header buffer.
        this.bitArray = new BitReader(this.id3HeaderBuffer.data, this.id3HeaderBuffer.data.length);
    }

    @Override
    public int read(MediaInput input, SeekPosition seekPosition) throws InterruptedIOException, UnsupportedEncodingException, MediaParserException, InvalidDataException, StreamReadException {
        AdtsStreamReader reader;
        this.extractorOutput.getClass();
        input.getLength();
        ParsableBytes buffer = this.packetBuffer;
        byte[] data = buffer.data;
        int bytesRead = input.read(data, 0, 0x800);
        // A result of -1 signals end of input, and -1 is returned after the seek map has been
        // published.
        boolean endOfInput = bytesRead == -1;
        if(!this.outputCreated) {
            this.extractorOutput.seekMap(new DurationSeekMap(-9223372036854775807L));
            this.outputCreated = true;
        }
        if(endOfInput) {
            return -1;
        }
        buffer.setPosition(0);
        buffer.setLimit(bytesRead);
        reader = this.adtsReader;
        // The start time is applied only once per seek, so later reads keep the reader's running
        // timestamps.
        if(!this.timestampSet) {
            reader.startTimeUs = this.timeUs;
            this.timestampSet = true;
        }
        reader.consume(buffer);
        // A return of 0 tells the caller to keep reading.
        return 0;
    }

    @Override
    public boolean sniff(MediaInput input) {
        int startPosition = 0;
        while(true) {
            ParsableBytes header = this.id3HeaderBuffer;
            input.peekFully(header.data, 0, 10);
            header.setPosition(0);
            // 0x494433 is the "ID3" tag marker; tags are skipped before looking for ADTS frames.
            if(header.readUnsignedInt24() != 0x494433) {
                input.resetPeekPosition();
                input.advancePeekPosition(startPosition);
                if(this.firstFramePosition == -1L) {
                    this.firstFramePosition = (long)startPosition;
                }
                int validFrames = 0;
                int totalFrameSize = 0;
                int position = startPosition;
                do {
                    byte[] data = header.data;
                    DefaultMediaInput defaultInput = (DefaultMediaInput)input;
                    defaultInput.peekFully(data, 0, 2, false);
                    header.setPosition(0);
                    // ADTS sync word
                    if((header.readUnsignedShort() & 0xFFF6) == 65520) {
                        // The count is checked before this frame's size is read; for example,
                        // three frames of 100 bytes make 300, so the fourth sync word returns
                        // true.
                        if(++validFrames >= 4 && totalFrameSize > 188) {
                            return true;
                        }
                        defaultInput.peekFully(header.data, 0, 4, false);
                        BitReader bits = this.bitArray;
                        // These 4 bytes follow the two sync bytes, so bit 14 here is bit 30 of the
                        // ADTS header, where the 13-bit frame length sits.
                        bits.setPosition(14);
                        int frameSize = bits.readBits(13);
                        // The frame length includes the 6 header bytes already peeked, so only the
                        // rest is skipped. A length of 6 or less is rejected and the scan restarts
                        // one byte further on.
                        if(frameSize > 6) {
                            defaultInput.advancePeekPosition(frameSize - 6, false);
                            totalFrameSize += frameSize;
                            continue;
                        }
                        ++position;
                        // Resetting the peek and advancing to position retries from the next byte,
                        // and the frame counters are cleared below.
                        defaultInput.peekBufferPosition = 0;
                        defaultInput.advancePeekPosition(position, false);
                    }
                    else {
                        ++position;
                        defaultInput.peekBufferPosition = 0;
                        defaultInput.advancePeekPosition(position, false);
                    }
                    validFrames = 0;
                    totalFrameSize = 0;
                } while(position - startPosition < 0x2000);
                return false;
            }
            header.skipBytes(3);
            // The synchsafe size excludes the 10-byte header, so both are added before the loop
            // checks for another tag.
            int tagSize = header.readSynchSafeInt();
            startPosition += tagSize + 10;
            input.advancePeekPosition(tagSize);
        }
    }

    @Override
    public void seek(long position, long timeUs) {
        // Clearing this flag makes the next read pass the new timeUs to the reader.
        this.timestampSet = false;
        this.adtsReader.seek();
        this.timeUs = timeUs;
    }

    @Override
    public void init(MediaOutput output) {
        this.extractorOutput = output;
        TrackIdSource trackIds = new TrackIdSource(0, 1);
        this.adtsReader.createTracks(output, trackIds);
        output.endTracks();
    }

    @Override
    public void release() {
    }
}
