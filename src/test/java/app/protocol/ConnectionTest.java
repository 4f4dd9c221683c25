/*
 * Drives Connection over an in-memory Pipe. server() builds what a server would send: the hello
 * bytes 55 and 15, then one frame. receiveAll() feeds that stream to a Connection with a single
 * Inbox until the input runs out. The tests check that a plain frame and an LzssCodec-packed frame
 * both reach the adapter, and that a frame the client sends reads back once its adapter byte is
 * set to 0. They also check that an adapter byte with no adapter closes the pipe, and that sending
 * with no hello received throws.
 */
package app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.io.CountingInput;
import app.io.DataReader;
import app.io.DataWriter;
import app.io.FormatException;
import app.io.PackedWriter;
import app.message.Node2;
import app.message.value.JsonData;
import app.transport.Transport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ConnectionTest {
  /** The socket ends over byte arrays. */
  static final class Pipe extends Transport {
    /**
     * Collects every byte the Connection writes through the PackedWriter, so sentFrameReadsBack
     * can turn it into input.
     */
    final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    /**
     * disconnect clears this; unknownAdapterResetsTheConnection reads it to see that the pipe was
     * closed.
     */
    boolean open = true;

    Pipe(byte[] fromServer) {
      input = new CountingInput(new ByteArrayInputStream(fromServer));
      output = new PackedWriter(sent);
    }

    @Override
    public boolean isConnected() {
      return open;
    }

    @Override
    public void disconnect() {
      open = false;
    }
  }

  /** An adapter that keeps each message (one Node2 per frame). */
  static final class Inbox extends BaseAdapter {
    final List<Node2> messages = new ArrayList<Node2>();

    @Override
    protected void handleMessage(byte[] data, DataReader reader) throws IOException {
      // The frame's payload is decoded as exactly one Node2 from the reader the Connection hands
      // over.
      messages.add(new Node2(reader));
    }
  }

  /** Tables and body of one message, as the client writes them. */
  static byte[] body(Node2 message) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataWriter w = new DataWriter(out, (byte) 55);
    message.write(w);
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    // The writer's own bytes go ahead of the bytes that reached out, the order the receiving side
    // reads them in.
    all.write(w.toByteArray());
    all.write(out.toByteArray());
    return all.toByteArray();
  }

  /** Hello (55, 15), then one frame: adapter byte, compact length, compressed flag, payload. */
  static byte[] server(int adapter, boolean compressed, byte[] payload) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PackedWriter w = new PackedWriter(out);
    w.writeByte(55);
    w.writeByte(15);
    w.writeByte(adapter);
    // The length counts the compressed-flag byte as well as the payload, hence payload.length + 1.
    w.writeCompactInt(payload.length + 1);
    w.writeByte(compressed ? 1 : 0);
    w.writeBytes(payload);
    w.flush();
    return out.toByteArray();
  }

  static List<Node2> receiveAll(byte[] fromServer) throws IOException {
    Inbox inbox = new Inbox();
    Connection c = new Connection(new Pipe(fromServer), new MessageAdapter[] {inbox});
    try {
      // receive returns only through an exception; the EOFException at the end of the byte array
      // is the normal exit here.
      c.receive();
      fail("receive ends only by an exception");
    } catch (EOFException end) {
      // the stream is over
    }
    // The hello's first byte, 55, is the version the connection then uses.
    assertEquals(55, c.getEffectiveVersion());
    assertTrue(c.isLimitOk());
    return inbox.messages;
  }

  @Test
  public void frameFromServerReachesItsAdapter() throws IOException {
    List<Node2> got = receiveAll(server(0, false, body(new Node2(7, 42, new JsonData("hello")))));
    assertEquals(1, got.size());
    assertEquals(7, got.get(0).kind);
    assertEquals(42, got.get(0).code);
    assertEquals("hello", ((JsonData) got.get(0).payload).text);
  }

  @Test
  public void compressedFrameIsDecompressed() throws IOException {
    String text = "a message long enough to be worth packing, a message long enough to be worth packing";
    byte[] packed = LzssCodec.compress(body(new Node2(3, 4, new JsonData(text))));
    List<Node2> got = receiveAll(server(0, true, packed));
    assertEquals(text, ((JsonData) got.get(0).payload).text);
  }

  @Test
  public void sentFrameReadsBack() throws IOException {
    Pipe pipe = new Pipe(new byte[] {55, 15});
    Inbox client = new Inbox();
    // With two adapters the client Inbox sits at index 1, so its frame starts with adapter byte 1,
    // which is checked below.
    Connection c = new Connection(pipe, new MessageAdapter[] {new Inbox(), client});
    // After this flush the handshake reports done, which send needs, as sendBeforeHandshakeThrows
    // shows.
    c.flush();
    assertTrue(c.isHandshakeDone());
    c.send(client, new Node2(5, 6, new JsonData("up")));
    c.flush();

    byte[] hello = {55, 15};
    byte[] frame = pipe.sent.toByteArray();
    assertEquals(1, frame[0]);
    byte[] echoed = new byte[hello.length + frame.length];
    System.arraycopy(hello, 0, echoed, 0, 2);
    System.arraycopy(frame, 0, echoed, 2, frame.length);
    // Byte 2 is the frame's adapter byte; changing 1 to 0 routes the echoed frame to the single
    // Inbox that receiveAll registers.
    echoed[2] = 0;
    List<Node2> got = receiveAll(echoed);
    assertEquals(6, got.get(0).code);
    assertEquals("up", ((JsonData) got.get(0).payload).text);
  }

  @Test
  public void unknownAdapterResetsTheConnection() throws IOException {
    // Adapter byte 3 while only index 0 exists: receive throws FormatException, the pipe is
    // disconnected and the handshake no longer counts as done.
    Pipe pipe = new Pipe(server(3, false, body(new Node2(1, 1, null))));
    Connection c = new Connection(pipe, new MessageAdapter[] {new Inbox()});
    try {
      c.receive();
      fail();
    } catch (FormatException expected) {
      assertFalse(pipe.open);
      assertFalse(c.isHandshakeDone());
    }
  }

  @Test(expected = NullPointerException.class)
  public void sendBeforeHandshakeThrows() throws IOException {
    Inbox inbox = new Inbox();
    // Empty input means no hello has been read, and send then throws NullPointerException.
    new Connection(new Pipe(new byte[0]), new MessageAdapter[] {inbox}).send(inbox, new Node2(1, 1, null));
  }
}
