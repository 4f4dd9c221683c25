package Platform.storage;

/** Where one key's bytes lie in a segment store's data file; flag 0 marks a removed or replaced entry. */
final class SegmentRecord {
	private final String key;
	private final int offset;
	private final int size;
	private int flag;

	SegmentRecord(String key, int offset, int size, int flag) {
		this.key = key;
		this.offset = offset;
		this.size = size;
		this.flag = flag;
	}

	String getKey() {
		return key;
	}

	int getOffset() {
		return offset;
	}

	int getSize() {
		return size;
	}

	int getFlag() {
		return flag;
	}

	/**
	 * Only the flag changes; key, offset and size stay, so a cleared record still points at its
	 * old bytes.
	 */
	void clear() {
		flag = 0;
	}
}
