package tordania.model;

public final class ByteReader {

	public ByteReader() {
	}

	/**
	 * Reads the first two bytes as a big-endian short.
	 */
	public static short toShort(byte[] readed) {
		// Arrays shorter than two bytes pass this check and then fail on index; longer ones are
		// rejected.
		if (readed.length <= 2) {
			return (short) (((readed[0] & 0xFF) << 8) + (readed[1] & 0xFF));
		} else {
			throw new RuntimeException("Array too big to converse it to short!");
		}
	}
}
