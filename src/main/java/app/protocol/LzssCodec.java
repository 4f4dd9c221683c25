/*
 * Packs byte arrays with an LZSS scheme and unpacks them again; Connection.send can call compress
 * for frames over 70 bytes, and BaseAdapter.readFrame runs decompress on frames flagged as
 * compressed, wrapping IllegalArgumentException and IndexOutOfBoundsException into IOException.
 * Output starts with a 9-byte header (flags, total output size, original size). After it come
 * 4-byte control words, each governing up to 31 tokens, where a token is one literal byte or a
 * back-reference of 1 to 4 bytes. compress finds back-references through a hash table of earlier
 * 3-byte prefixes and emits the final bytes as literals. decompress reads the same layout and also
 * accepts a level-1 variant and a 3-byte header.
 */
package app.protocol;

/**
 * This class is responsible for the De- / Compression via LZSS.
 * 
 */
public final class LzssCodec {

	/**
	 * Assembles count bytes starting at offset, lowest byte first; masking with 0xff stops
	 * negative bytes from sign-extending, so bytes {0x34, 0x12} give 0x1234.
	 */
	private static long readLittleEndian(byte data[], int offset, int count) {
		long value = 0;
		for (int i = 0; i < count; i++) {
			value |= ((long) data[offset + i] & 0xff) << (8 * i);
		}
		return value;
	}

	/**
	 * Stores the low count bytes of value, lowest first; higher bits of value are dropped.
	 */
	private static void writeLittleEndian(byte data[], int offset,
			long value, int count) {
		for (int i = 0; i < count; i++) {
			data[offset + i] = (byte) (value >>> (8 * i));
		}
	}

	private static void writeHeader(byte result[],
			boolean isCompressed, int originalLength, int compressedLength) {
		// Bit 0 marks compressed data, bit 1 selects the 9-byte header that headerLength checks,
		// and bits 2-3 hold level 3, which decompress requires to be 1 or 3.
		result[0] = (byte) (isCompressed ? 1 : 0);
		result[0] |= 1 << 1;
		result[0] |= 3 << 2;
		result[0] |= 0 << 4;
		result[0] |= 1 << 6;

		// The compressed length is the size of the whole output, this header included.
		writeLittleEndian(result, 1, compressedLength, 4);
		writeLittleEndian(result, 5, originalLength, 4);
	}

	/**
	 * This method compresses data using the LZSS Algorithm.
	 * 
	 * @param originalBytes
	 *            the original data to compress
	 * @return the compressed data
	 */
	public static byte[] compress(byte[] originalBytes) {

		// The top bit is a sentinel; each token shifts it right one place, so it reaches bit 0
		// after 31 tokens, which means the word is full.
		long controlBits = 0x80000000L;
		int index = 0; // index of the original bytes
		// Bytes 0-8 are the header and 9-12 the first control word, whose position itControlBit
		// tracks.
		int out = 13; // position in the compressed bytes
		int itControlBit = 9;

		int i, j, k, n; // i is the length of a match, k the hash slot
		byte q;
		int windowStart = 0, firstChar, stringStart = 0;
		int match_length = 0;
		int currentWindowSize;
		// stores the compressed byte code
		// will return this array later with final size
		byte[] compressedBytes = new byte[originalBytes.length + 400];

		// 1024 hash slots, each remembering up to 16 earlier positions; a slot's byte count wraps
		// past 127 to negative, which the search loop treats as all 16 filled.
		byte charHashCount[] = new byte[1024];
		int charHashIndex[][] = new int[16][1024];

		// Empty input yields an empty array with no header, which decompress rejects.
		if (originalBytes.length == 0) {
			return new byte[0];
		}

		// The last 11 bytes are never searched, which keeps 3-byte reads and match extension
		// inside the array; the tail loop emits them as literals.
		int maxlevel1 = originalBytes.length - 6 - 4 - 1;
		int charhash = -1;

		for (index = 0; index <= maxlevel1;) {

			// write control bytes
			currentWindowSize = out;
			if ((controlBits & 0x1) == 1) {
				// At each control-word boundary past three quarters of the input, if the output
				// exceeds the input minus 1/32, the stored form is returned instead; with 1000
				// input bytes at index 760, an output over 737 bytes triggers it.
				if (index > (originalBytes.length >> 2) * 3
						&& out > index - (index >> 5)) {
					// past 3/4 of the input and barely any gain: store the
					// data uncompressed
					byte[] badCompressedBytes = new byte[originalBytes.length + 9];
					writeHeader(badCompressedBytes, false, originalBytes.length,
							badCompressedBytes.length);
					System.arraycopy(originalBytes, 0, badCompressedBytes, 9,
							originalBytes.length);
					return badCompressedBytes;
				}
				// Moves the 31 flags down so the first token's flag is bit 0 and sets bit 31 as
				// the reader's sentinel, then reserves 4 bytes for the next word.
				writeLittleEndian(compressedBytes, itControlBit,
						(controlBits >>> 1) | 2147483648L, 4);
				itControlBit = out;
				currentWindowSize = out + 4;
				controlBits = 0x80000000L;
			}

			charhash = (int) readLittleEndian(originalBytes, index, 3);
			// n caps a match at 255 bytes and at the bytes left before the last four of the input.
			n = (originalBytes.length - 4 - index + 1 - 1) > 255 ? 255
					: (originalBytes.length - 4 - index + 1 - 1);

			// start searching original bytes
			// to find a matched string
			// to be compressed
			j = (charhash >>> 12 ^ charhash) & 1023;
			q = charHashCount[j];
			match_length = 0;

			// Tries each remembered position whose first three bytes equal the current ones and
			// that lies at least 3 bytes back, extending up to n bytes; the longest match wins,
			// and on a tie the later, nearer start wins.
			for (k = 0; k < 16 && (q > k || q < 0); k++) {
				stringStart = charHashIndex[k][j];

				if ((byte) charhash == originalBytes[stringStart]
						&& (byte) (charhash >>> 8) == originalBytes[stringStart + 1]
						&& (byte) (charhash >>> 16) == originalBytes[stringStart + 2]) {

					// found a string
					if (stringStart < index - 2) {
						i = 3;
						while (originalBytes[stringStart + i] == originalBytes[index
								+ i]) {
							if (i < n) {
								i++;
								continue;
							} else
								break;
						}

						if (i > match_length) {
							match_length = i;
							windowStart = stringStart;
						} else if (i == match_length && stringStart > windowStart) {
							match_length = i;
							windowStart = stringStart;
						}
					}
				}
			}

			// Records the current position in slot j, overwriting the oldest of its 16 entries
			// round-robin.
			q = charHashCount[j]++;
			charHashIndex[q & 15][j] = index;

			// now we found the longest match so far
			// or we got nothing
			if (match_length >= 3 && (index - windowStart) < 131071) {
				firstChar = index - windowStart;
				// Positions inside the match are hashed too, so later searches can refer back into
				// it.
				for (i = 1; i < match_length; i++) {
					charhash = (int) readLittleEndian(originalBytes, index + i, 3);
					j = (charhash ^ charhash >>> 12) & 1023;
					q = charHashCount[j]++;
					charHashIndex[q & 15][j] = index + i;
				}
				index += (match_length);

				// set the current control bit to 1
				// to allow decompressing it
				controlBits = controlBits >>> 1 | 2147483648L;

				// write distance and length to compressed bytes
				if (match_length == 3 && firstChar <= 63) {
					// Encodings are told apart by their low bits: 00 is one byte for length 3 and
					// distance up to 63, 01 is two bytes for length 3, 10 is two bytes for length
					// up to 18 and distance up to 1023, and 11 is three or four bytes. For length
					// 3 at distance 10 the single byte is 40.
					writeLittleEndian(compressedBytes, currentWindowSize,
							firstChar << 2, 1);
					currentWindowSize++;
				} else if (match_length == 3 && firstChar <= 16383) {
					writeLittleEndian(compressedBytes, currentWindowSize,
							(firstChar << 2) | 1, 2);
					currentWindowSize += 2;
				} else if (match_length <= 18 && firstChar <= 1023) {
					writeLittleEndian(compressedBytes, currentWindowSize,
							(match_length - 3 << 2) | (firstChar << 6) | 2, 2);
					currentWindowSize += 2;
				} else if (match_length <= 33) {
					// Here length minus 2 is at least 1, so the low seven bits never equal 3, the
					// value that marks the four-byte form below with its 8-bit length and 17-bit
					// distance.
					writeLittleEndian(compressedBytes, currentWindowSize,
							(match_length - 2 << 2) | (firstChar << 7) | 3, 3);
					currentWindowSize += 3;
				} else {
					writeLittleEndian(compressedBytes, currentWindowSize,
							(match_length - 3 << 7) | (firstChar << 15) | 3, 4);
					currentWindowSize += 4;
				}
			} else {
				compressedBytes[currentWindowSize] = originalBytes[index++];
				controlBits >>>= 1;
				currentWindowSize++;
			}
			out = currentWindowSize;
		}

		// Remaining bytes go out as literals, still starting a new control word after every 31
		// tokens.
		while (index <= originalBytes.length - 1) {

			// check for the next control bit
			if ((controlBits & 0x1) == 1) {
				writeLittleEndian(compressedBytes, itControlBit, (controlBits >>> 1)
						| 2147483648L, 4);
				controlBits = 2147483648L;
				itControlBit = out;
				out += 4;
			}
			// write the rest to compressed bytes
			compressedBytes[out] = originalBytes[index++];
			out++;
			controlBits >>>= 1;
		}

		// Shifts the last, partly filled word until its sentinel reaches bit 0, so its flags line
		// up as they would in a full word.
		while ((controlBits & 0x1) != 1)
			controlBits >>>= 1;

		writeLittleEndian(compressedBytes, itControlBit, (controlBits >>> 1)
				| 2147483648L, 4);
		// The header is written last because only now is the final size known.
		writeHeader(compressedBytes, true, originalBytes.length, out);

		// trim to the final size
		byte result[] = new byte[out];
		System.arraycopy(compressedBytes, 0, result, 0, out);
		return result;
	}

	/**
	 * This method decompresses an LZSS compressed array of bytes.
	 * 
	 * @param compressedBytes
	 *            a compressed array of bytes
	 * @return the decompressed array of bytes
	 */
	public static byte[] decompress(byte[] compressedBytes) {

		int decompressedIndex = 0;
		int compressedIndex;
		long controlBits;
		int j;
		byte[] temporaryStorage;
		int k;
		int matchLength;


		// headerLength reads byte 0, so the empty check has to come first.
		if (compressedBytes.length == 0
				|| compressedBytes.length < headerLength(compressedBytes)) {
			throw new IllegalArgumentException("Truncated header");
		}

		// The original size comes from bytes 5-8 with the long header, or from byte 2 with the
		// short one.
		long declaredLength = headerLength(compressedBytes) == 9 ? readLittleEndian(
				compressedBytes, 5, 4)
				: readLittleEndian(compressedBytes, 2, 1);
		// Bounds the declared size before allocating: for compressed data it may not exceed 258
		// times the input length, and stored data must fit in the bytes after the header.
		long maxLength = (compressedBytes[0] & 1) == 1 ? (long) compressedBytes.length * 258L
				: compressedBytes.length - headerLength(compressedBytes);
		if (declaredLength < 0 || declaredLength > maxLength) {
			throw new IllegalArgumentException("Invalid length: "
					+ declaredLength);
		}
		int arrayLength = (int) declaredLength;

		temporaryStorage = new byte[arrayLength];
		controlBits = 1L;
		compressedIndex = headerLength(compressedBytes);

		int offsets[] = new int[0x1000];
		byte count[] = new byte[0x1000];
		byte compressionLevel;
		int distance;
		// Mirrors the compressor's final 11 bytes: past this index every token is a literal and
		// control words are skipped unread.
		int maxDecompressedIndex = arrayLength - 6 - 4 - 1;
		int indexGet = -1;
		int control = 0;
		compressionLevel = (byte) ((compressedBytes[0] >>> 2) & 3);
		if (compressionLevel == 1 || compressionLevel == 3) {

			if ((compressedBytes[0] & 1) == 1) {
				do {
					// A control word equal to 1 holds only the sentinel, so the next 4-byte word
					// is loaded and control is preloaded with the bytes after it.
					if (controlBits == 1L) {
						controlBits = readLittleEndian(compressedBytes,
								compressedIndex, 4);
						compressedIndex += 4;
						if (decompressedIndex <= maxDecompressedIndex) {
							if (compressionLevel == 1) {
								control = (int) readLittleEndian(
										compressedBytes, compressedIndex, 3);
							} else {
								control = (int) readLittleEndian(
										compressedBytes, compressedIndex, 4);
							}
						}
					}

					// A set flag means a back-reference. Level 3 decodes the formats compress
					// writes from the low bits of control; level 1 looks up the source position in
					// offsets by a 12-bit hash.
					if ((controlBits & 1L) == 1L) {
						controlBits >>>= 1;

						// Get the decompressed index by looking into the table.
						if (compressionLevel == 1) {
							j = offsets[(control >>> 4) & 0xFFF];
							/** see what type of compressed bytes it is */
							if ((control & 0xF) != 0) {
								matchLength = (control & 0xF) + 2;
								compressedIndex += 2;
							} else {
								matchLength = compressedBytes[compressedIndex + 2] & 0xFF;
								compressedIndex += 3;
							}
						} else {
							if ((control & 3) == 0) {
								distance = ((control & 255) >>> 2);
								matchLength = 3;
								compressedIndex++;
							} else if ((control & 2) == 0) {
								distance = ((control & 65535) >>> 2);
								matchLength = 3;
								compressedIndex += 2;
							} else if ((control & 1) == 0) {
								distance = ((control & 65535) >>> 6);
								matchLength = ((control >>> 2) & 15) + 3;
								compressedIndex += 2;
							} else if ((control & 127) != 3) {
								distance = ((control >>> 7) & 131071);
								matchLength = ((control >>> 2) & 31) + 2;
								compressedIndex += 3;
							} else {
								distance = (control >>> 15);
								matchLength = ((control >>> 7) & 255) + 3;
								compressedIndex += 4;
							}
							j = decompressedIndex - distance;
						}

						// Copies one byte at a time going forward, so a match longer than its
						// distance repeats bytes it has just written; distance 3 with length 9
						// writes the same three bytes three times.
						temporaryStorage[0 + decompressedIndex] = temporaryStorage[j + 0];
						temporaryStorage[1 + decompressedIndex] = temporaryStorage[j + 1];
						temporaryStorage[2 + decompressedIndex] = temporaryStorage[j + 2];
						for (k = 3; k < matchLength; k++)
							temporaryStorage[k + decompressedIndex] = temporaryStorage[j
									+ k];

						decompressedIndex += matchLength;

						if (compressionLevel == 1) {
							int hash = (int) readLittleEndian(temporaryStorage,
									indexGet + 1, 3);
							while (indexGet < (decompressedIndex - matchLength)) {
								indexGet++;
								int hashvalue = ((hash >>> 12 ^ hash) & 4095);
								offsets[hashvalue] = indexGet;
								count[hashvalue] = 1;
								hash = (hash >>> 8) & 65535
										| ((temporaryStorage[(indexGet + 3)] & 255) << 16);
							}

							control = (int) readLittleEndian(compressedBytes,
									compressedIndex, 3);
						} else {
							control = (int) readLittleEndian(compressedBytes,
									compressedIndex, 4);
						}

						indexGet = decompressedIndex - 1;
					} else {
						if (decompressedIndex <= maxDecompressedIndex) {
							/** just copy the bytes */
							temporaryStorage[decompressedIndex] = compressedBytes[compressedIndex];
							decompressedIndex++;
							compressedIndex++;

							controlBits >>>= 1;
							if (compressionLevel == 1) {
								for (; indexGet < (decompressedIndex - 3); indexGet++) {
									int hash = (int) readLittleEndian(
											temporaryStorage, indexGet + 1, 3);
									int hashvalue = (hash ^ (hash >>> 12)) & 4095;
									offsets[hashvalue] = indexGet + 1;
									count[hashvalue] = 1;
								}

								// Slides the 4-byte window in control forward one byte after a
								// literal, so the window always starts at compressedIndex.
								control = ((control >> 8) & 65535)
										| (((compressedBytes[(compressedIndex + 2)] & 255) << 16));
							} else {
								control = ((control >> 8) & 65535)
										| (((compressedBytes[(compressedIndex + 2)] & 255) << 16))
										| (((compressedBytes[(compressedIndex + 3)] & 255) << 24));
							}
						} else {
							// The rest of the output is all literals; after each 31 of them the
							// next control word is skipped and the counter restarted, matching the
							// writer.
							for (; decompressedIndex <= arrayLength - 1;) {
								if (controlBits == 1L) {
									compressedIndex += 4;
									controlBits = 2147483648L;
								}

								temporaryStorage[decompressedIndex] = compressedBytes[compressedIndex];
								decompressedIndex++;
								compressedIndex++;
								controlBits >>>= 1;
							}

							return temporaryStorage;
						}
					}
				} while (true);
			} else {
				// Stored form: the bytes after the header are the data itself.
				temporaryStorage = new byte[arrayLength];
				System.arraycopy(compressedBytes, headerLength(compressedBytes),
						temporaryStorage, 0, arrayLength);
			}

			return temporaryStorage;
		} else {
			throw new RuntimeException(
					"Java version only supports level 1 and 3");
		}
	}

	/**
	 * Returns the size of the header: 9 if the long header flag is set,
	 * otherwise 3.
	 */
	private static int headerLength(byte[] compressedBytes) {
		return (compressedBytes[0] & 2) == 2 ? 9 : 3;
	}

}
