/*
 * Models the fixed 8-byte message head and converts it to and from bytes: one byte each for
 * version, message id, code and option count, then a big-endian 16-bit payload length and a
 * big-endian 16-bit CRC. getZMessageHead and getZMessageHeadBytes undo each other for values in
 * range, so ACMessage can read a head from a received buffer and write one in front of the
 * payload.
 */
package com.bradalin.service;

/**
 * 消息头类
 */
public class ACMessageHead {
    //版本号
    short Version;
    //消息Id
    short MsgId;
    //消息的代码
    short MsgCode;
    //消息的选项个数
    short OptNum;
    //所有选项+消息体的数据长度
    int PayloadLen;
    //校验码
    int TotalMsgCrc;

    public ACMessageHead() {
    }

    public ACMessageHead(short version, short msgId, short msgCode, short optNum, int payloadLen, int totalMsgCrc) {
        Version = version;
        MsgId = msgId;
        MsgCode = msgCode;
        OptNum = optNum;
        PayloadLen = payloadLen;
        TotalMsgCrc = totalMsgCrc;
    }


    /**
     * Reads only the first 8 bytes and needs at least that many, or ArrayIndexOutOfBoundsException
     * is thrown. Masking with 0xff makes each byte unsigned, so 0xFF reads as 255, not -1.
     */
    public static ACMessageHead getZMessageHead(byte[] buf) {
        short version = (short) (buf[0] & 0xff);
        short msgId = (short) (buf[1] & 0xff);
        short msgCode = (short) (buf[2] & 0xff);
        short optNum = (short) (buf[3] & 0xff);
        // Example: bytes 4 and 5 of 0x01 0x2C give 0x012C, a payload length of 300.
        int payloadLen = (buf[4] & 0xff) << 8 | (buf[5] & 0xff);
        int totalMsgCrc = (buf[6] & 0xff) << 8 | (buf[7] & 0xff);
        return new ACMessageHead(version, msgId, msgCode, optNum, payloadLen, totalMsgCrc);
    }

    //从ZMessageHead对象获取对应的字节流
    public static byte[] getZMessageHeadBytes(ACMessageHead zMessageHead) {
        byte[] head = new byte[8];
        // Only the low 8 bits of each short are kept, so a value of 256 is written as 0.
        int value = zMessageHead.getVersion() & 0xff;
        head[0] = (byte) value;

        value = zMessageHead.getMsgId() & 0xff;
        head[1] = (byte) value;

        value = zMessageHead.getMsgCode() & 0xff;
        head[2] = (byte) value;

        value = zMessageHead.getOptNum() & 0xff;
        head[3] = (byte) value;

        // Only the low 16 bits of the length and the CRC are written, high byte first; a length of
        // 70000 would be written as 4464.
        value = zMessageHead.getPayloadLen();
        head[4] = (byte) ((value & 0xff00)>>8);
        head[5] = (byte)(value & 0xff);

        value = zMessageHead.getTotalMsgCrc();
        head[6] = (byte) ((value & 0xff00)>>8);
        head[7] = (byte)(value & 0xff);
        return head;
    }

    public short getVersion() {
        return Version;
    }

    public void setVersion(short version) {
        Version = version;
    }

    public short getMsgId() {
        return MsgId;
    }

    public void setMsgId(short msgId) {
        MsgId = msgId;
    }

    public short getMsgCode() {
        return MsgCode;
    }

    public void setMsgCode(short msgCode) {
        MsgCode = msgCode;
    }

    public short getOptNum() {
        return OptNum;
    }

    public void setOptNum(short optNum) {
        OptNum = optNum;
    }

    public int getPayloadLen() {
        return PayloadLen;
    }

    public void setPayloadLen(int payloadLen) {
        PayloadLen = payloadLen;
    }

    public int getTotalMsgCrc() {
        return TotalMsgCrc;
    }

    public void setTotalMsgCrc(int totalMsgCrc) {
        TotalMsgCrc = totalMsgCrc;
    }

    @Override
    public String toString() {
        return "ACMessageHead{" +
                "Version=" + Version +
                ", MsgId=" + MsgId +
                ", MsgCode=" + MsgCode +
                ", OptNum=" + OptNum +
                ", PayloadLen=" + PayloadLen +
                ", TotalMsgCrc=" + TotalMsgCrc +
                '}';
    }
}
