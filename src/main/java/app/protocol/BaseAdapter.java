package app.protocol;

import app.io.CountingInput;
import app.io.DataReader;
import app.io.PackedWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * This class is responsible for implementing all necessary functions of the
 * adapter except handleMessage().
 * 
 */
public abstract class BaseAdapter implements MessageAdapter {

	private byte adapterId;

	protected Connection xConnection;

	@Override
	public final byte getAdapterId() {
		return adapterId;
	}

	@Override
	public final void attach(Connection xcConnection, byte cAdapterId) {
		xConnection = xcConnection;
		adapterId = cAdapterId;
	}

	protected abstract void handleMessage(byte[] data, DataReader xrRead)
			throws IOException;

	/**
	 * Will be invoked as soon as a message is received. <br>
	 * Will decode the message and delegate all processing to the protected
	 * method 'handleMessage'.
	 */
	@Override
	public final boolean readFrame(CountingInput count) throws IOException {

		int iLen = count.readCompactInt();
		if (iLen < 0) {
			throw new IOException("Invalid frame length: " + iLen);
		}
		int duh = 0;
		ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(
				iLen, 8192));
		byte chunk[] = new byte[Math.min(iLen, 8192)];
		while (duh != iLen) {
			int j = count.readChunk(chunk, 0, Math.min(chunk.length, iLen
					- duh));
			if (j == -1)
				throw new EOFException();
			received.write(chunk, 0, j);
			duh += j;
			int i = iLen - duh;
			try {
				if (i > 3 * 1024) {
					Thread.sleep(100L);
				} else {
					Thread.sleep(10L);
				}
			} catch (InterruptedException _ex) {
				_ex.printStackTrace();
			}

		}
		byte ab[] = received.toByteArray();

		ByteArrayInputStream bais = null;
		try {

			bais = new ByteArrayInputStream(ab);
			DataReader dr = new DataReader(bais, xConnection
					.getEffectiveVersion());

			/**
			 * Check whether the message is compressed. If it is, decode it
			 * before handing it over to handleMessage().
			 */
			if (xConnection.getEffectiveVersion() >= 17) {
				if (dr.readBoolean()) {
					bais.close();
					byte[] uncompressed = new byte[ab.length - 1];
					System.arraycopy(ab, 1, uncompressed, 0,
							uncompressed.length);
					byte[] decompressed;
					try {
						decompressed = LzssCodec.decompress(uncompressed);
					} catch (IndexOutOfBoundsException ex) {
						throw new IOException("Invalid compressed frame", ex);
					} catch (IllegalArgumentException ex) {
						throw new IOException("Invalid compressed frame", ex);
					}
					bais = new ByteArrayInputStream(decompressed);
					dr = new DataReader(bais, xConnection.getEffectiveVersion());
				}
			}

			dr.readTables();

			/**
			 * Pass the message to the appropriate method (the handleMessage()
			 * method of the actual adapter.
			 */
			handleMessage(ab, dr);
		} finally {
			if (bais != null) {
				bais.close();
			}
		}
		return false;

	}

	@Override
	public final boolean accepts(PackedWriter pkdWriter) {
		return false;
	}
}
