/*
 * Checks the byte framing of ACMessage: the CRC-16 helper, a plain frame of an 8-byte head
 * followed by the payload, and a frame encrypted with the key from setAesKey and led by an
 * ACSecHead. Each frame must parse back to its code and payload. A damaged plain frame or a wrong
 * key must be refused.
 */
package com.bradalin.service;

import com.bradalin.utils.Crc16Util;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ACMessageTest {
    private final byte[] payload = "{\"switch\":1}".getBytes();
    private final ACMessageHead head = new ACMessageHead((short) 1, (short) 2, (short) 68, (short) 0, payload.length,
            Crc16Util.GetCrc16(payload, payload.length));

    @Test
    public void crcIsCcittFromZero() {
        // 0x31C3 is the standard check value of CRC-16 with polynomial 0x1021 starting from 0,
        // taken over the bytes of 123456789. Empty input leaves the start value, 0.
        assertEquals(0x31C3, Crc16Util.GetCrc16("123456789".getBytes(), 9));
        assertEquals(0, Crc16Util.GetCrc16(null, 0));
    }

    @Test
    public void plainMessageParsesBackAndABadCrcOrShortDataIsRefused() {
        byte[] bytes = new ACMessage(head, payload).getBytes();
        assertEquals(8 + payload.length, bytes.length);
        ACMessage parsed = ACMessage.getZMessage(bytes);
        assertEquals(68, parsed.getMessageHead().getMsgCode());
        assertEquals(2, parsed.getMessageHead().getMsgId());
        assertArrayEquals(payload, parsed.getMsgPayload());
        assertTrue(parsed.toString().startsWith("ACMessage{zSecHead=null, zMessageHead=ACMessageHead{"));

        assertNull(ACMessage.getZMessage(Arrays.copyOf(bytes, bytes.length - 1)));
        // Index 9 is the payload's second byte, so flipping one bit there no longer matches the
        // CRC stored in the head, and parsing gives null.
        bytes[9] ^= 1;
        assertNull(ACMessage.getZMessage(bytes));
    }

    @Test
    public void encryptedMessageParsesBackWithItsKeyOnly() throws Exception {
        ACMessage message = new ACMessage(new ACSecHead(0, (byte) 2, (byte) 0), head, null, payload);
        message.setAesKey("0123456789abcdef".getBytes());
        byte[] bytes = message.getBytesWithEncrypt();
        // The security head's total is the frame length less 4, and its type is the 2 it was built
        // with.
        assertEquals(bytes.length - 4, ACSecHead.getZSecHead(bytes).getTotalMsg());
        assertEquals(2, ACSecHead.getZSecHead(bytes).getSecType());

        ACMessage decoder = new ACMessage();
        decoder.setAesKey("0123456789abcdef".getBytes());
        ACMessage parsed = decoder.getZMessageWithDecrypt(bytes);
        assertEquals(68, parsed.getMessageHead().getMsgCode());
        assertArrayEquals(payload, parsed.getMsgPayload());

        decoder.setAesKey("fedcba9876543210".getBytes());
        // With a different key, decryption or parsing fails; the test accepts any exception.
        assertThrows(Exception.class, () -> decoder.getZMessageWithDecrypt(bytes));
    }
}
