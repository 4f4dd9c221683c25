/*
 * Keeps Dispatchable values as serialized bytes in a SegmentStore under string keys. save encodes
 * a value with NumberSerializer through a DataWriter tagged with the store's version, and puts the
 * bytes only when encoding succeeded. load reverses this with a DataReader of the same version. It
 * returns null when the key has no bytes or decoding throws. Failures are logged and not rethrown,
 * so callers only see a missing value.
 */
package Platform.storage;

import app.serial.Diagnostics;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.Dispatchable;
import app.message.NumberSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ObjectStore
{
	private final SegmentStore store;
	public final byte key;

	public ObjectStore(String name)
	{
		// The public key field and the version byte handed to the store are both set to 55.
		key = 55;
		this.store = new SegmentStore(name, (byte) 55);
	}

	public final Dispatchable load(String key)
	{
		Dispatchable value = null;
		byte[] data = this.store.get(key);
		if (data != null)
		{
			ByteArrayInputStream stream = null;
			try
			{
				stream = new ByteArrayInputStream(data);
				// Decoding any stored bytes uses the same store version that save writes with.
				value = NumberSerializer.readValue(new DataReader(stream, this.store.version));
			} catch (Exception e)
			{
				Diagnostics.logException(this, e);
			} finally
			{
				if (stream != null)
				{
					try
					{
						stream.close();
					} catch (IOException closeError)
					{
						closeError.printStackTrace();
					}
				}

			}
		}

		return value;
	}

	public final void save(String key, Dispatchable value)
	{
		byte[] data = null;
		ByteArrayOutputStream stream = null;

		try
		{
			stream = new ByteArrayOutputStream();
			NumberSerializer.writeValue(new DataWriter(stream, this.store.version), value);
			stream.flush();
			data = stream.toByteArray();
		} catch (Exception e)
		{
			Diagnostics.logException(this, e);
		} finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				} catch (IOException closeError)
				{
					closeError.printStackTrace();
				}
			}

		}

		// A failed encode leaves data null, so put is skipped for that key.
		if (data != null)
		{
			this.store.put(key, data);
		}

	}

	public final String[] listKeys()
	{
		return this.store.getKeys();
	}

	@Override
	public final String toString()
	{
		return "CLASS{95}";
	}
}
