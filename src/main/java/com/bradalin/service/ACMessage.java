/*
 * Builds and parses the binary frames of a local device protocol. An outgoing frame is a 4-byte
 * security head followed by the AES-encrypted join of the 8-byte message head, the encoded option
 * list and the payload; getBytesWithEncrypt writes the encrypted length into the security head
 * before writing that head out, so both the head and the key from setAesKey must be set first.
 * getZMessage parses an unencrypted head-plus-payload buffer and checks the payload's CRC16, while
 * the getZMessageWithDecrypt methods use this instance's key to decrypt a frame and split it into
 * head and payload, returning null on short input.
 */
package com.bradalin.service;

import com.bradalin.utils.AesUtil;
import com.bradalin.utils.Crc16Util;
import com.bradalin.utils.LogUtil;

import java.util.List;

/**
 * 消息结构类
 */
public class ACMessage {

    //THCP security header
    ACSecHead zSecHead;
    //TCHP message Header
    ACMessageHead zMessageHead;
    //Option list
    List<ACMessageOption> zMessageOptionList;
    /**
     * Bytes after the message head; may be null on an outgoing message, and is an empty array, not
     * null, on a decrypted message with no body.
     */
    byte[] msgPayload;
    /**
     * Used by both encryption and decryption; no constructor sets it, so setAesKey must be called
     * before either.
     */
    byte[] aesKey;

    public ACMessage() {
    }

    public ACMessage(ACSecHead secHead, ACMessageHead messageHead, List<ACMessageOption> messageOptionList, byte[] payload) {
        this.zSecHead = secHead;
        this.zMessageHead = messageHead;
        this.msgPayload = payload;
        this.zMessageOptionList = messageOptionList;

    }

    public ACMessage(ACMessageHead messageHead, byte[] payload) {
        this.zMessageHead = messageHead;
        this.msgPayload = payload;
    }

    public void setAesKey(byte[] aesKey) {
        this.aesKey = aesKey;
    }

    /**
     * Joins head and payload with no options and no encryption; the payload must not be null,
     * because byteMerger reads its length.
     */
    public byte[] getBytes() {
        return byteMerger(ACMessageHead.getZMessageHeadBytes(zMessageHead), msgPayload);
    }
    //打包成完整的ZMessage包含安全头和消息头，消息体
    public byte[] getBytesWithEncrypt() {
        // The four branches differ only in whether options and payload are present; the order is
        // always head, then options, then payload.
        byte[] dataMessage = null;
        try {
            if (zMessageOptionList != null) {
                if (msgPayload != null) {
                    dataMessage = AesUtil.encrypt(byte3Merger(ACMessageHead.getZMessageHeadBytes(zMessageHead), ACMessageOption.getZMessageOptionBytes(zMessageOptionList), msgPayload), aesKey);
                }
                else
                    dataMessage = AesUtil.encrypt(byteMerger(ACMessageHead.getZMessageHeadBytes(zMessageHead), ACMessageOption.getZMessageOptionBytes(zMessageOptionList)), aesKey);
            } else {
                if (msgPayload != null)
                    dataMessage = AesUtil.encrypt(byteMerger(ACMessageHead.getZMessageHeadBytes(zMessageHead), msgPayload), aesKey);
                else
                    dataMessage = AesUtil.encrypt(ACMessageHead.getZMessageHeadBytes(zMessageHead), aesKey);
            }
            // Records the ciphertext length, which is how getZMessageWithDecrypt later knows how
            // many bytes after the 4-byte head to decrypt.
            zSecHead.setTotalMsg((short) dataMessage.length);
        } catch (Exception e) {
            LogUtil.d("ACDeviceLocalControl", e.toString());
            // Any exception, including a missing security head, is logged and becomes an empty
            // array instead of propagating.
            return new byte[0];
        }
        return byteMerger(ACSecHead.getZSecHeadBytes(zSecHead), dataMessage);
    }

    //从数据流中解析出消息头
    public static ACMessage getZMessage(byte[] bytes) {
        // Example: a 10-byte buffer whose bytes 4 and 5 are 0x00 0x02 yields a 2-byte payload from
        // offsets 8 and 9; if bytes 6 and 7 do not equal the CRC16 of those two bytes, the result
        // is null.
        if (bytes == null || bytes.length < 8)
            return null;
        byte[] bMessageHead = new byte[8];
        System.arraycopy(bytes, 0, bMessageHead, 0, 8);
        ACMessageHead msgHead = ACMessageHead.getZMessageHead(bMessageHead);
        byte[] payload = new byte[msgHead.getPayloadLen()];
        try {
            // A payload length larger than the bytes after the head raises the exception caught
            // below, while extra trailing bytes are ignored.
            System.arraycopy(bytes, 8, payload, 0, msgHead.getPayloadLen());
        } catch (ArrayIndexOutOfBoundsException e) {
            // 处理数据不够的时候产生的数组溢出问题
            return null;
        }
        // The CRC covers only the payload, not the 8 head bytes.
        if (Crc16Util.GetCrc16(payload, payload.length) == msgHead.getTotalMsgCrc()) {
            return new ACMessage(msgHead, payload);
        } else {
            return null;
        }
    }

    //解析并解密一个完整的ZMessage(包含安全报文头，消息头，消息体)
    public ACMessage getZMessageWithDecrypt(byte[] bytes) throws Exception {
        // Needs at least the 4-byte security head, and its length field must not exceed the bytes
        // after it, otherwise the result is null.
        if (bytes == null || bytes.length < 4)
            return null;
        ACSecHead secHead = ACSecHead.getZSecHead(bytes);
        int length = secHead.getTotalMsg();
        if (length > bytes.length - 4)
            return null;
        byte[] bSecMessage = new byte[length];
        System.arraycopy(bytes, 4, bSecMessage, 0, length);
        // Decrypts exactly TotalMsg bytes: for a 40-byte buffer with TotalMsg 32, bytes 4 to 35
        // are decrypted and the last 4 are ignored. Decryption errors propagate to the caller.
        byte[] bMessage = AesUtil.decrypt(bSecMessage, aesKey);
        // Fewer than 8 bytes cannot hold a message head. Options are not split out: everything
        // after the head, options included, becomes the payload, and the option list is left null.
        if (bMessage.length < 8)
            return null;
        ACMessageHead messageHead = ACMessageHead.getZMessageHead(bMessage);
        byte[] payload;
        if (bMessage.length > 8) {
            payload = new byte[bMessage.length - 8];
            System.arraycopy(bMessage, 8, payload, 0, bMessage.length - 8);
        } else
            payload = new byte[0];
        return new ACMessage(secHead, messageHead, null, payload);
    }

    //解析并解密消息头和消息体
    public ACMessage getZMessageWithDecrypt(ACSecHead zSecHead, byte[] bytes) throws Exception {
        // Same as the one-argument form, for a caller that has already parsed the security head
        // and passes only the encrypted body; the body's length is not checked against that head.
        byte[] bMessage = AesUtil.decrypt(bytes, aesKey);
        if (bMessage.length < 8)
            return null;
        ACMessageHead messageHead = ACMessageHead.getZMessageHead(bMessage);
        byte[] payload;
        if (bMessage.length > 8) {
            payload = new byte[bMessage.length - 8];
            System.arraycopy(bMessage, 8, payload, 0, bMessage.length - 8);
        } else
            payload = new byte[0];
        return new ACMessage(zSecHead, messageHead, null, payload);
    }

    public ACSecHead getSecHead() {
        return zSecHead;
    }

    public void setSecHead(ACSecHead zSecHead) {
        this.zSecHead = zSecHead;
    }

    public ACMessageHead getMessageHead() {
        return zMessageHead;
    }

    public void setMessageHead(ACMessageHead zMessageHead) {
        this.zMessageHead = zMessageHead;
    }

    public byte[] getMsgPayload() {
        return msgPayload;
    }

    public void setMsgPayload(byte[] msgPayload) {
        this.msgPayload = msgPayload;
    }

    /**
     * Both arrays must be non-null; the result is byte_1 followed by byte_2.
     */
    public byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    public byte[] byte3Merger(byte[] byte_1, byte[] byte_2, byte[] byte_3) {
        byte[] byte_4 = new byte[byte_1.length + byte_2.length + byte_3.length];
        System.arraycopy(byte_1, 0, byte_4, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_4, byte_1.length, byte_2.length);
        System.arraycopy(byte_3, 0, byte_4, byte_1.length + byte_2.length, byte_3.length);
        return byte_4;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Options are joined with no separator, and a null or empty list prints as null.
        if (zMessageOptionList != null && zMessageOptionList.size() > 0) {
            for (ACMessageOption zMessageOption : zMessageOptionList) {
                sb.append(zMessageOption.toString());
            }
        } else {
            sb.append("null");
        }
        StringBuilder payload = new StringBuilder();
        if (msgPayload != null && msgPayload.length > 0) {
            payload.append(byteToHexString(msgPayload));
        } else {
            payload.append("null");
        }
        return "ACMessage{" +
                "zSecHead=" + zSecHead +
                ", zMessageHead=" + zMessageHead +
                ", zMessageOptionList=" + sb.toString() +
                ", msgPayload='" + payload + '\'' +
                '}';
    }

    /**
     * Each byte becomes two uppercase hex digits, padded with a leading 0, so the bytes 0x0A and
     * 0xFF give 0AFF.
     */
    public static String byteToHexString(byte[] bArray) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bArray) {
            String sTemp = Integer.toHexString(0xFF & b);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

}
