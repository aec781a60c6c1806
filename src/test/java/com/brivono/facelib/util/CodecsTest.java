/*
 * Plain JUnit tests of FaceUtil's byte codecs: endian and BCD integers, hex strings, full stream
 * reads, APDU building, TLV building and searching, and the bounded random integer. The bytes()
 * helper keeps only the low byte of each int, so unsigned values such as 0xFF can be written as
 * they are.
 */
package com.brivono.facelib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brivono.facelib.util.FaceUtil.ApduUtil;
import com.brivono.facelib.util.FaceUtil.BcdUtil;
import com.brivono.facelib.util.FaceUtil.BigEndianBytes;
import com.brivono.facelib.util.FaceUtil.HexUtil;
import com.brivono.facelib.util.FaceUtil.LittleEndianBytes;
import com.brivono.facelib.util.FaceUtil.StreamUtil;
import com.brivono.facelib.util.FaceUtil.TlvUtil;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CodecsTest {

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void endianCodecsWriteAndReadBack() {
        // 0x1234 over two bytes: little-endian puts 0x34 first, big-endian puts 0x12 first.
        assertArrayEquals(bytes(0x34, 0x12), LittleEndianBytes.toBytes(0x1234, 2));
        assertArrayEquals(bytes(0x12, 0x34), BigEndianBytes.toBytes(0x1234, 2));
        byte[] out = new byte[4];
        // writeBytes starts at offset 1 and leaves the bytes around it at zero.
        BigEndianBytes.writeBytes(0x1234, 2, out, 1);
        assertArrayEquals(bytes(0, 0x12, 0x34, 0), out);
        assertEquals(0x1234, LittleEndianBytes.readInt(bytes(0x34, 0x12), 0, 2));
        assertEquals(0x1234, BigEndianBytes.readInt(bytes(0x12, 0x34), 0, 2));
        // A single 0xFF byte reads as 255, not -1, in both byte orders.
        assertEquals(255, LittleEndianBytes.readInt(bytes(0xFF), 0, 1));
        assertEquals(255, BigEndianBytes.readInt(bytes(0xFF), 0, 1));
        // BCD packs two decimal digits into each byte: 0x12 0x34 reads as 1234.
        assertEquals(1234, BcdUtil.bcdToInt(bytes(0x12, 0x34)));
    }

    @Test
    public void hexConversions() {
        assertEquals("00FF1A", HexUtil.toHexString(bytes(0x00, 0xFF, 0x1A)));
        // Offset 1, length 2 selects FF 1A, and the reversed output is "1AFF".
        assertEquals("1AFF", HexUtil.toReversedHexString(bytes(0x00, 0xFF, 0x1A), 1, 2));
        // A null array gives the empty string, while hexToBytes(null) throws.
        assertEquals("", HexUtil.toHexString(null));
        // Spaces between digits are ignored and both letter cases are accepted.
        assertArrayEquals(bytes(0xA0, 0x00, 0x1B), HexUtil.hexToBytes("a0 00 1B"));
        assertThrows(IllegalArgumentException.class, () -> HexUtil.hexToBytes(null));

        byte[] odd = bytes(1, 2, 3);
        // reverse returns a new array and leaves its input as it was, while reverseInPlace changes
        // its argument.
        assertArrayEquals(bytes(3, 2, 1), HexUtil.reverse(odd));
        assertArrayEquals(bytes(1, 2, 3), odd);
        HexUtil.reverseInPlace(odd);
        assertArrayEquals(bytes(3, 2, 1), odd);
    }

    @Test
    public void readFullyLoopsOverShortReadsAndFailsAtAnEarlyEnd() throws IOException {
        // This stream returns at most one byte per read, which shows that readFully keeps reading
        // until the requested count arrives.
        InputStream oneAtATime = new ByteArrayInputStream(bytes(1, 2, 3, 4)) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        byte[] out = new byte[5];
        // Three bytes land from offset 1, so indices 0 and 4 stay zero.
        StreamUtil.readFully(oneAtATime, out, 1, 3);
        assertArrayEquals(bytes(0, 1, 2, 3, 0), out);
        // Only one byte is available for a two-byte read, so the stream ends early and readFully
        // throws IOException.
        assertThrows(IOException.class,
                () -> StreamUtil.readFully(new ByteArrayInputStream(bytes(1)), new byte[2], 0, 2));
    }

    @Test
    public void apduHasHeaderLengthAndData() {
        // The result is the header, then one length byte (2), then the data; without data the
        // length byte is 0 and nothing follows it.
        assertArrayEquals(bytes(0x00, 0xA4, 0x04, 0x00, 0x02, 0xA0, 0x01),
                ApduUtil.buildApdu(bytes(0x00, 0xA4, 0x04, 0x00), bytes(0xA0, 0x01)));
        assertArrayEquals(bytes(0x00, 0xB0, 0x00, 0x00, 0x00), ApduUtil.buildApdu(bytes(0x00, 0xB0, 0x00, 0x00)));
        assertArrayEquals(bytes(0x00, 0xA4, 0x04, 0x00, 0x01, 0x3F),
                ApduUtil.buildApdu("00 A4 04 00", "3F"));
        // A hex header without spaces and null data give the same five-byte form as the byte-array
        // call.
        assertArrayEquals(bytes(0x00, 0xB0, 0x00, 0x00, 0x00), ApduUtil.buildApdu("00B00000", null));
    }

    @Test
    public void tlvBuildPadsHighIntegers() {
        // With tag 0x02, a value whose top bit is set gets a leading 0x00, so 0x80 becomes length
        // 2 with bytes 00 80, while 0x7F stays one byte. Tag 0x04 gets no padding, and offset 1,
        // length 1 picks 0x80 from the source.
        assertArrayEquals(bytes(0x02, 0x02, 0x00, 0x80), TlvUtil.buildTlv((byte) 0x02, bytes(0x80), 0, 1));
        assertArrayEquals(bytes(0x02, 0x01, 0x7F), TlvUtil.buildTlv((byte) 0x02, bytes(0x7F), 0, 1));
        assertArrayEquals(bytes(0x04, 0x01, 0x80), TlvUtil.buildTlv((byte) 0x04, bytes(0x55, 0x80), 1, 1));
    }

    @Test
    public void tlvFindsTheNthMatchAndLongLengths() {
        // The data holds four 0x5A entries: length 1 with 0x11, length 0, the long form 81 81
        // (length 0x81) whose value starts at index 8 with 0x33, and length 1 with 0x44. The total
        // is 3+2+3+129+3 = 140 bytes.
        byte[] data = new byte[3 + 2 + 3 + 0x81 + 3];
        byte[] head = bytes(0x5A, 0x01, 0x11, 0x5A, 0x00, 0x5A, 0x81, 0x81);
        System.arraycopy(head, 0, data, 0, head.length);
        data[8] = 0x33;
        data[data.length - 3] = 0x5A;
        data[data.length - 2] = 0x01;
        data[data.length - 1] = 0x44;

        // The last argument is the occurrence of the tag, counting from 1.
        assertArrayEquals(bytes(0x11), TlvUtil.findTlvValue(data, data.length, (byte) 0x5A, 1));
        assertArrayEquals(new byte[0], TlvUtil.findTlvValue(data, data.length, (byte) 0x5A, 2));
        byte[] long3 = TlvUtil.findTlvValue(data, data.length, (byte) 0x5A, 3);
        assertEquals(0x81, long3.length);
        assertEquals(0x33, long3[0]);
        assertArrayEquals(bytes(0x44), TlvUtil.findTlvValue(data, data.length, (byte) 0x5A, 4));
        // A fifth occurrence, or a tag that is not present, gives null.
        assertNull(TlvUtil.findTlvValue(data, data.length, (byte) 0x5A, 5));
        assertNull(TlvUtil.findTlvValue(data, data.length, (byte) 0x6B, 1));

        // The raw form includes the tag and length bytes: 3 header bytes plus 0x81 value bytes.
        byte[] raw = TlvUtil.findTlvRaw(data, data.length, (byte) 0x5A, 3);
        assertEquals(3 + 0x81, raw.length);
        assertArrayEquals(bytes(0x5A, 0x81, 0x81, 0x33), java.util.Arrays.copyOf(raw, 4));
        assertArrayEquals(bytes(0x5A, 0x01, 0x11), TlvUtil.findTlvRaw(data, data.length, (byte) 0x5A, 1));

        // With the usable length cut to 20, the third entry's value (indices 8 to 136) runs past
        // the end, so the result is null.
        assertNull(TlvUtil.findTlvValue(data, 20, (byte) 0x5A, 3));
        // Length byte 0x82 calls for two more length bytes but only one is present, so the result
        // is null.
        assertNull(TlvUtil.findTlvRaw(bytes(0x5A, 0x82, 0x01), 3, (byte) 0x5A, 1));
        // A declared length of 5 with only one value byte present gives null.
        assertNull(TlvUtil.findTlvValue(bytes(0x5A, 0x05, 0x01), 3, (byte) 0x5A, 1));
    }

    @Test
    public void randomIntStaysInRange() {
        // Every one of 200 draws must fall in 3..5, both ends included.
        for (int i = 0; i < 200; i++) {
            int value = FaceUtil.randomInt(3, 5);
            assertTrue(value >= 3 && value <= 5);
        }
        // A reversed range or a negative lower bound gives -1 rather than a draw.
        assertEquals(-1, FaceUtil.randomInt(5, 3));
        assertEquals(-1, FaceUtil.randomInt(-1, 3));
    }
}
