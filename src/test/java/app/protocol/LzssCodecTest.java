/*
 * Checks LzssCodec from three sides: a repetitive text compresses to under half its size and
 * decompresses back unchanged, damaged or truncated headers are refused with
 * IllegalArgumentException, and a hand-built level 1 block decodes to the expected text.
 */
package app.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LzssCodecTest {

    @Test
    public void compressedDataRoundTrips() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append("window ").append(i % 7).append(" button label; ");
        }
        byte[] original = text.toString().getBytes(StandardCharsets.UTF_8);
        byte[] packed = LzssCodec.compress(original);
        // Each piece such as "window 0 button label; " is 23 bytes, so 200 pieces give 4600 bytes
        // and the packed form must be under 2300.
        assertTrue(packed.length < original.length / 2);
        assertArrayEquals(original, LzssCodec.decompress(packed));
    }

    @Test
    public void corruptHeaderIsRefused() {
        byte[] packed = LzssCodec.compress("abcabcabcabcabcabcabcabc".getBytes(StandardCharsets.UTF_8));
        // Bytes 5 to 8 of the header are overwritten with a large count; only
        // IllegalArgumentException is caught, so any other exception still fails the test.
        packed[5] = (byte) 0xff;
        packed[6] = (byte) 0xff;
        packed[7] = (byte) 0xff;
        packed[8] = (byte) 0x7f;
        try {
            LzssCodec.decompress(packed);
            fail("a block declaring more bytes than it can hold must be refused");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Two bytes are too few to hold a header.
            LzssCodec.decompress(new byte[] {3, 0});
            fail("a truncated header must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void levelOneMatchIsFoundByItsTwelveBitHash() {
        // level 1, long header, 32 bytes in, 20 out; control word: four literals, a match, then literals
        byte[] packed = new byte[32];
        byte[] head = {7, 32, 0, 0, 0, 20, 0, 0, 0, 0x10, 0, 0, (byte) 0x80, 'x', 'a', 'b', 'c', 0x71, 0x45};
        System.arraycopy(head, 0, packed, 0, head.length);
        // The 19-byte head plus these 13 literals fill the 32-byte buffer exactly; the expected
        // output is 4 literals, a 3-byte match and the 13 literals, 20 bytes in all.
        System.arraycopy("0123456789ABC".getBytes(StandardCharsets.UTF_8), 0, packed, head.length, 13);
        // the match's hash of "abc" (at 1) is 0x457, beyond a 1024-entry table
        assertArrayEquals("xabcabc0123456789ABC".getBytes(StandardCharsets.UTF_8), LzssCodec.decompress(packed));
    }
}
