/*
 * Options are written one after another with no count or separator, so a reader relies on each
 * length field to find the next option.
 */
package com.bradalin.service;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * A message option: a 2-byte code, a 2-byte length and its data, high byte first.
 */
public class ACMessageOption {
    short code;
    byte[] data;

    public ACMessageOption(short code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public static byte[] getZMessageOptionBytes(List<ACMessageOption> options) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ACMessageOption option : options) {
            // Example: code 0x0102 with 3 data bytes gives 01 02 00 03 followed by the data; an
            // empty list gives an empty array.
            out.write((option.code & 0xff00) >> 8);
            out.write(option.code & 0xff);
            out.write((option.data.length & 0xff00) >> 8);
            out.write(option.data.length & 0xff);
            out.write(option.data, 0, option.data.length);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "ACMessageOption{code=" + code + ", data='" + ACMessage.byteToHexString(data) + "'}";
    }
}
