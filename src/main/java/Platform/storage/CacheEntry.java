/*
 * Holds a named byte payload and the millisecond time it was created.
 */
package Platform.storage;

final class CacheEntry
{
	final String name;
	final byte[] data;
	long timestamp;

	public CacheEntry(String name, byte[] data)
	{
		this.name = name;
		this.data = data;
		this.timestamp = System.currentTimeMillis();
	}
}
