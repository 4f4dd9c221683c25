package app.protocol;

import app.serial.SampleBuffer;
import app.io.DataWriter;
import app.io.FormatException;
import app.main.GameController;
import app.message.Node2;
import app.transport.Transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class is responsible for sending and receiving messages. <br>
 * It also handles the initial exchange of the protocol information between the
 * client and server.
 * 
 */
public final class Connection {

	private byte state;

	private byte peerVersion;

	private byte peerLimit;

	private MessageAdapter[] adapters;

	private final SampleBuffer buffer;

	private int timeout;

	public int protocolVersion;

	byte messageType;

	private final Object lock;

	private ByteArrayOutputStream pendingBytes;

	private DataWriter pendingWriter;

	Object writeLock;

	private final boolean compressionEnabled;

	private Transport transport;

	public Connection(Transport xioTransport, MessageAdapter[] axcAdapters) {
		state = 0;
		peerVersion = 0;
		peerLimit = 0;
		adapters = null;
		buffer = new SampleBuffer();
		timeout = 180000;
		protocolVersion = -1;
		messageType = -1;
		lock = new Object();
		pendingBytes = null;
		pendingWriter = null;
		writeLock = new Object();
		compressionEnabled = false;

		if (xioTransport == null) {
			throw new IllegalArgumentException("xcInOut==null");
		}
		if (axcAdapters == null) {
			throw new IllegalArgumentException("xcAdapters==null");
		}
		transport = xioTransport;
		adapters = axcAdapters;

		for (int i = 0; i < adapters.length; i++) {
			if (adapters[i] == null) {
				throw new IllegalArgumentException("cAdapters[" + i + "]=null");
			}
			adapters[i].attach(this, (byte) i);
		}
	}

	/**
	 * Resets the protocol state and the transport.
	 */
	private void reset() {
		try {
			messageType = -1;
			state = 0;
			buffer.reset();
			if (transport != null)
				transport.disconnect();
		} catch (Exception _ex) {
			_ex.printStackTrace();
		}
	}

	/**
	 * Performs the actual handshake between the Server and the Client. <br>
	 * This method will get called several times!
	 */
	private boolean advanceHandshake() throws IOException {
		boolean result = true;
		synchronized (lock) {
			if (state < 3) {
				if (state == 0) {
					transport.output.writeBytes(new byte[] {});
					transport.output.flush();
					state += 1;
				}
				if (state == 1 && transport.input.available() > 0) {
					peerVersion = transport.input.readByte();
					state += 1;
				}
				if (state == 2 && transport.input.available() > 0) {
					peerLimit = transport.input.readByte();
					state += 1;
				}
				if (state != 3) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Performs the actual handshake between the Server and the Client. <br>
	 * 
	 * Used by 'receive()'; blocks until both protocol bytes are read.
	 */
	private boolean completeHandshake() throws IOException {
		synchronized (lock) {
			if (state < 3) {
				if (state == 0) {
					transport.output.writeBytes(new byte[] {});
					transport.output.flush();
					peerVersion = 55;
					peerLimit = 15;
					state += 3;
					Thread.yield();
					peerVersion = transport.input.readByte();
					peerLimit = transport.input.readByte();
				}
				if (state != 3) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Sends a message to the remote Server/Client.
	 * 
	 */
	public final void send(MessageAdapter adapt, Node2 node)
			throws IOException {
		if (state != 3)
			throw new NullPointerException("Protocol=??????");

		ByteArrayOutputStream stream = null;

		try {
			stream = new ByteArrayOutputStream();
			DataWriter xwOutput = new DataWriter(stream, getEffectiveVersion());
			xwOutput.protocolVersion = protocolVersion;

			/**
			 * Serialize the Message.
			 */
			node.write(xwOutput);
			byte[] tables = xwOutput.toByteArray();
			byte[] data = stream.toByteArray();

			if (pendingBytes == null) {
				pendingBytes = new ByteArrayOutputStream();
				synchronized (writeLock) {
					pendingWriter = new DataWriter(pendingBytes,
							getEffectiveVersion());
					pendingWriter.protocolVersion = protocolVersion;
				}
			}
			try {
				int messageLength = data.length + ((tables != null) ? tables.length : 0);

				if (compressionEnabled && getEffectiveVersion() >= 17
						&& messageLength > 70) {

					/**
					 * Combine table stream and message stream
					 */
					if (tables != null) {
						byte[] tmp = new byte[messageLength];
						System.arraycopy(tables, 0, tmp, 0, tables.length);
						System.arraycopy(data, 0, tmp, tables.length, data.length);
						data = tmp;
					}

					/**
					 * Compress the combined stream
					 */
					byte[] compressedData = LzssCodec.compress(data);

					/**
					 * Use the compressed stream only if it is more than 10
					 * bytes smaller than the uncompressed one
					 */
					if (compressedData.length + 10 < data.length) {
						synchronized (writeLock) {
							pendingWriter.writeByte(adapt.getAdapterId());
							pendingWriter.writeCompactInt(compressedData.length
											+ 1);
							pendingWriter.writeBoolean(true);
							pendingWriter.writeBytes(compressedData);
						}
					} else {
						synchronized (writeLock) {
							pendingWriter.writeByte(adapt.getAdapterId());
							pendingWriter.writeCompactInt(data.length + 1);
							pendingWriter.writeBoolean(false);
							pendingWriter.writeBytes(data);
						}
					}
				} else if (getEffectiveVersion() < 17) {
					synchronized (writeLock) {
						pendingWriter.writeByte(adapt.getAdapterId());
						pendingWriter.writeCompactInt(messageLength);
						pendingWriter.writeBytes(data);
					}
				} else {
					synchronized (writeLock) {
						pendingWriter.writeByte(adapt.getAdapterId());
						pendingWriter.writeCompactInt(messageLength + 1);
						pendingWriter.writeBoolean(false);
						if (tables != null) {
							pendingWriter.writeBytes(tables);
						}
						pendingWriter.writeBytes(data);
					}
				}
			} catch (IOException ex) {
				synchronized (writeLock) {
					pendingBytes.reset();
				}
				reset();
				throw ex;
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex1) {
					ex1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Will be true in case the Protocol of Client and Server is the same or
	 * lower than the Servers
	 */
	public final boolean isLimitOk() {
		return peerLimit <= 55;
	}

	public final byte getEffectiveVersion() {
		return peerVersion <= 55 ? peerVersion : (byte) 55;
	}

	public final boolean isConnected() {

		return transport != null && transport.isConnected();
	}

	public final void resetState() {
		messageType = -1;
		state = 0;
		buffer.reset();
	}

	public final boolean isHandshakeDone() {
		return state == 3;
	}

	/**
	 * Writes out all outgoing messages. On error, the connection will be
	 * reset.
	 */
	public final void flush() throws IOException {
		try {
			if (!isConnected())
				return;

			if (!advanceHandshake()) {
				return;
			}

			boolean hasToFlush = false;
			synchronized (writeLock) {
				if (pendingWriter != null && pendingBytes.size() > 0) {
					transport.output.writeBytes(pendingBytes.toByteArray());
					pendingBytes.reset();
					hasToFlush = true;
				}
			}

			for (int i = 0; i < adapters.length; i++) {
				while (adapters[i].accepts(transport.output)) {
					/**
					 * Record the time of the last activity, if tracked.
					 */
					if (GameController.idleSince != -1) {
						GameController.idleSince = System.currentTimeMillis();
					}

					hasToFlush = true;
				}
			}

			if (hasToFlush) {
				transport.output.flush();
				buffer.reset();

				/**
				 * Record the time of the last activity, if tracked.
				 */

				if (GameController.idleSince != -1) {
					GameController.idleSince = System.currentTimeMillis();
				}
			} else {
				if (buffer.elapsed() > timeout) {
					transport.output.writeEnd();
					transport.output.flush();
					buffer.reset();
				}
			}
		} catch (IOException ex) {
			reset();
			throw ex;
		}
	}

	/**
	 * Will be invoked and constantly receive messages from the Client or server
	 * (depending on where this method will be invoked).
	 * 
	 * On error, the connection will be reset.
	 */
	public final void receive() throws IOException {
		if (adapters != null) {
			try {
				if (isConnected()) {
					if (completeHandshake()) {
						do {
							if (messageType < 0) {
								messageType = transport.input.readByte();
								if (GameController.idleSince != -1) {
									GameController.idleSince = System.currentTimeMillis();
								}

								if (messageType < -1) {
									throw new FormatException(
											"Invalid message header. Type="
													+ messageType);
								}
								if (messageType >= adapters.length) {
									throw new FormatException(
											"Invalid message header. Type="
													+ messageType);
								}
							}
							if (messageType >= 0) {
								adapters[messageType].readFrame(transport.input);
							}
							messageType = -1;
							buffer.reset();
						} while (true);
					}
				}
			} catch (IOException ex) {
				reset();
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	@Override
	public final String toString() {
		return "CLASS{9}";
	}

}
