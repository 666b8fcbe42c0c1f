/*
 * Holds the content array as given, without copying it. toString decodes the content in the
 * default charset, so binary content prints as unreadable text.
 */
package com.bradalin.service;

/**
 * A command to a device, or its reply: the message code and its content.
 */
public class ACDeviceMsg {
    private int code;
    private byte[] content;

    public ACDeviceMsg(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "ACDeviceMsg{code=" + code + ", content='" + (content == null ? "null" : new String(content)) + "'}";
    }
}
