/*
 * Checksum over a prefix of a byte array.
 */
package com.bradalin.utils;

/**
 * CRC-16 (polynomial 0x1021, initial value 0) over the first len bytes; no bytes give 0.
 */
public class Crc16Util {
    public static int GetCrc16(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            // Example: the single byte 0x01 shifts up to 0x8000, then the last bit xors in the
            // polynomial, giving 0x1021 after the final mask.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
