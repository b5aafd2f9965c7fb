/*
 * Compresses bytes written to it with a Deflater and passes the output to a buffered sink built
 * from the delegate through Okio.buffer. write hands each source segment to the deflater and
 * drains the output after every segment. flush drains with SYNC_FLUSH before flushing the sink.
 * close finishes the stream, ends the deflater and closes the sink, doing this only once.
 */
package okio;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.zip.Deflater;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

public final class f implements Sink {

  private final d a;
  private final Deflater b;
  private boolean c;

  public f(Sink delegate, Deflater deflater) {
      this(Okio.buffer(delegate), deflater);
  }

  private f(d sink, Deflater deflater) {
    if (sink == null) throw new IllegalArgumentException("source == null");
    if (deflater == null) throw new IllegalArgumentException("inflater == null");
    this.a = sink;
    this.b = deflater;
  }

  @Override public final void write(Buffer source, long byteCount)
      throws EOFException, InterruptedIOException, ProtocolException {
    Util.checkOffsetAndCount(source.b, 0, byteCount);

    while (byteCount > 0) {
      // Share bytes from the head segment of 'source' with the deflater.
      Segment head = source.a;
      // With byteCount 3000 and a head holding bytes 100 to 2048, 1948 bytes go now and the loop
      // takes the remaining 1052 from the next segment.
      int toDeflate = (int) Math.min(byteCount, head.c - head.b);
      b.setInput(head.a, head.b, toDeflate);

      // Deflate those bytes into sink.
      a(false);

      // Mark those bytes as read.
      source.b -= toDeflate;
      head.b += toDeflate;
      // A fully consumed head is replaced by head.a() and returned to SegmentPool.
      if (head.b == head.c) {
        source.a = head.a();
        SegmentPool.recycle(head);
      }

      byteCount -= toDeflate;
    }
  }

  @IgnoreJRERequirement
  private void a(boolean syncFlush) throws EOFException, InterruptedIOException, ProtocolException {
    Buffer buffer = a.b();
    while (true) {
      Segment s = buffer.e(1);

      // Output fills s.a from offset s.c up to index 2048, and SYNC_FLUSH makes the deflater emit
      // all of its pending output.
      int deflated = syncFlush
          ?  b.deflate(s.a, s.c, 2048 - s.c, Deflater.SYNC_FLUSH)
          :  b.deflate(s.a, s.c, 2048 - s.c);

      if (deflated > 0) {
        s.c += deflated;
        buffer.b += deflated;
        a.s();
      } else if (b.needsInput()) {
        if (s.b == s.c) {
          buffer.a = s.a();
          SegmentPool.recycle(s);
        }
        return;
      }
    }
  }

  @Override public final void flush() throws EOFException, InterruptedIOException, ProtocolException {
    a(true);
    a.flush();
  }

  @Override public final void close() {
    if (c) return;

    // Emit anything pending by finishing the deflate stream.
    Throwable thrown = null;
    try {
      b.finish();
      a(false);
    } catch (Throwable e) {
      thrown = e;
    }

    try {
      b.end();
    } catch (Throwable e) {
      if (thrown == null) thrown = e;
    }

    try {
      a.close();
    } catch (Throwable e) {
      if (thrown == null) thrown = e;
    }

    // The flag is set before rethrowing so that a later close returns at once, and only the first
    // failure is passed to Util.sneakyRethrow.
    c = true;

    if (thrown != null) Util.sneakyRethrow(thrown);
  }

  @Override public final Timeout timeout() {
    return a.timeout();
  }

  @Override public final String toString() {
    return "DeflaterSink(" + a + ")";
  }
}
