/*
 * Declares a Source subtype whose methods return a Buffer, primitive values, byte arrays, a
 * ByteString, an InputStream, a String or nothing. All methods except b(), f() and p() declare
 * EOFException, InterruptedIOException and ProtocolException.
 */
package okio;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

public interface e extends Source {

  Buffer b();

  /**
   * e() and e(long) share a name but have different return types, which Java allows because
   * overloads are told apart by parameter list alone; f() and f(long), and a(long) and a(byte),
   * work the same way.
   */
  boolean e() throws EOFException, InterruptedIOException, ProtocolException;

  void a(long byteCount) throws EOFException, InterruptedIOException, ProtocolException;

  byte g() throws EOFException, InterruptedIOException, ProtocolException;

  ByteString c(long byteCount) throws EOFException, InterruptedIOException, ProtocolException;

  byte[] e(long byteCount) throws EOFException, InterruptedIOException, ProtocolException;

  byte[] q() throws EOFException, InterruptedIOException, ProtocolException;

  short h() throws EOFException, InterruptedIOException, ProtocolException;

  int i() throws EOFException, InterruptedIOException, ProtocolException;

  short j() throws EOFException, InterruptedIOException, ProtocolException;

  int k() throws EOFException, InterruptedIOException, ProtocolException;

  long l() throws EOFException, InterruptedIOException, ProtocolException;

  long m() throws EOFException, InterruptedIOException, ProtocolException;

  void f(long byteCount) throws EOFException, InterruptedIOException, ProtocolException;

  InputStream f();

  String p();

  long a(byte b) throws EOFException, InterruptedIOException, ProtocolException;
}
