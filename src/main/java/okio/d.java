/*
 * Declares a Sink subtype whose methods mostly return d itself, so calls can be chained. The
 * exceptions are b(), which returns a Buffer, a(Source), which returns a long, and c(), which
 * returns an OutputStream. Every method except b() and c() declares EOFException,
 * InterruptedIOException and ProtocolException.
 */
package okio;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ProtocolException;

public interface d extends Sink {
  Buffer b();

  d b(String string) throws EOFException, InterruptedIOException, ProtocolException;

  d b(ByteString byteString) throws EOFException, InterruptedIOException, ProtocolException;

  d b(byte[] source) throws EOFException, InterruptedIOException, ProtocolException;

  d c(byte[] source, int offset, int byteCount) throws EOFException, InterruptedIOException, ProtocolException;

  long a(Source source) throws EOFException, InterruptedIOException, ProtocolException;

  d d() throws EOFException, InterruptedIOException, ProtocolException;

  d f(int b) throws EOFException, InterruptedIOException, ProtocolException;

  d g(int s) throws EOFException, InterruptedIOException, ProtocolException;

  d h(int i) throws EOFException, InterruptedIOException, ProtocolException;

  d i(long v) throws EOFException, InterruptedIOException, ProtocolException;

  d j(long v) throws EOFException, InterruptedIOException, ProtocolException;

  /**
   * f calls this after appending each deflated chunk to the Buffer returned by b().
   */
  d s() throws EOFException, InterruptedIOException, ProtocolException;

  OutputStream c();
}
