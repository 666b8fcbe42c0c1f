/*
 * Models the 4-byte security head in front of an encrypted frame: a big-endian 16-bit length of
 * the data after the head, a security type byte and a reserved byte, with static methods that read
 * it from bytes and write it back.
 */
package com.bradalin.service;

/**
 * THCP安全头信息
 */
public class ACSecHead {

    //报文的长度，指去TCHP安全头后的长度
    int TotalMsg;

    //安全类型
    byte SecType;
    //保留位
    byte Resver;

    public ACSecHead() {
    }

    public ACSecHead(int totalMsg, byte secType, byte resver) {
        TotalMsg = totalMsg;
        SecType = secType;
        Resver = resver;
    }

    //解析出ZSecHead对象
    public static ACSecHead getZSecHead(byte[] bSecHead) {
        // Reads only the first 4 bytes, so the caller must supply at least that many; the length
        // is unsigned, so 0x01 0x00 gives 256.
        int tTotalMsg = (bSecHead[0] & 0xff) << 8 | (bSecHead[1] & 0xff);
        byte tSecType = bSecHead[2];
        byte tResver = bSecHead[3];
        return new ACSecHead(tTotalMsg, tSecType, tResver);
    }

    //从ZSecHead对象获取对应的字节流
    public static byte[] getZSecHeadBytes(ACSecHead zSecHead) {
        byte[] bSecHead = new byte[4];
        // Only the low 16 bits of TotalMsg are written, high byte first.
        int value = zSecHead.getTotalMsg();
        bSecHead[0] = (byte)((value & 0xff00) >> 8);
        bSecHead[1] = (byte)(value & 0xff);
        bSecHead[2] = zSecHead.getSecType();
        bSecHead[3] = zSecHead.getResver();
        return bSecHead;
    }

    public int getTotalMsg() {
        return TotalMsg;
    }

    public void setTotalMsg(int totalMsg) {
        TotalMsg = totalMsg;
    }

    public byte getSecType() {
        return SecType;
    }

    public void setSecType(byte secType) {
        SecType = secType;
    }

    public byte getResver() {
        return Resver;
    }

    public void setResver(byte resver) {
        Resver = resver;
    }

    @Override
    public String toString() {
        return "ZSecHead{" +
                "TotalMsg=" + TotalMsg +
                ", SecType=" + SecType +
                ", Resver=" + Resver +
                '}';
    }
}
