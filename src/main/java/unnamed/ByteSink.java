/*
 * Declares a byte sink that combines RawSink with NIO's WritableByteChannel; nearly every write
 * method returns the sink itself so calls chain, while buffer() and outputStream() expose other
 * views.
 */
package unnamed;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

public interface ByteSink extends RawSink, WritableByteChannel {
    ByteSink appendLong(long value);

    ByteSink writeBytes(ByteSequence bytes);

    ByteSink writeLong(long value);

    OutputStream outputStream();

    SinkBuffer buffer();

    @Override
    void flush();

    ByteSink emitPending();

    long writeAll(ByteSource source);

    ByteSink emit();

    ByteSink writeString(String str);

    ByteSink write(byte[] bytes);

    ByteSink write(byte[] bytes, int offset, int count);

    ByteSink writeByte(int b);

    ByteSink writeInt(int i);

    ByteSink writeShort(int s);
}
