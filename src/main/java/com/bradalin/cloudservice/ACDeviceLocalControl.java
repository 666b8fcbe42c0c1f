/*
 * Meant to run on a worker thread: it blocks on one send and one receive on a fresh socket. The
 * handler's what code tells the caller which outcome it got, and try-with-resources closes the
 * socket on every path.
 */
package com.bradalin.cloudservice;

import android.os.Handler;

import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Sends one command to UDP port 9689 of a device, encrypted with the key string's bytes, and waits
 * for the reply (security head, then message head and payload encrypted with the same key). Posts
 * what=1 with the reply ACMessage, or what=0 with an ACException on a timeout or an unreadable
 * reply.
 */
class ACDeviceLocalControl implements Runnable {
    static final int CONTROL_PORT = 9689;
    private ACDeviceFind deviceFind;
    private String aesKey;
    private ACMessage message;
    private int timeout;
    private Handler handler;

    ACDeviceLocalControl(ACDeviceFind deviceFind, String aesKey, ACMessage message, int timeout, Handler handler) {
        this.deviceFind = deviceFind;
        this.aesKey = aesKey;
        this.message = message;
        this.timeout = timeout;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Uses the key string's bytes in the default charset; a null key is passed on as null.
        byte[] key = aesKey == null ? null : aesKey.getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            // A timeout of 0 would make receive wait forever.
            socket.setSoTimeout(timeout);
            // Sets the key on the caller's message object itself, so it stays set after this run.
            message.setAesKey(key);
            byte[] request = message.getBytesWithEncrypt();
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(deviceFind.getIp()), CONTROL_PORT));
            // A reply longer than 2048 bytes is cut to fit the buffer. Only packet.getLength()
            // bytes are decrypted, because the rest of the buffer is unused space.
            byte[] buf = new byte[2048];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            ACMessage decoder = new ACMessage();
            decoder.setAesKey(key);
            ACMessage reply = decoder.getZMessageWithDecrypt(Arrays.copyOf(buf, packet.getLength()));
            if (reply == null) {
                throw new IOException("unreadable reply");
            }
            handler.sendMessage(handler.obtainMessage(1, reply));
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(0, new ACException(ACException.INTERNAL_ERROR, e.toString())));
        }
    }
}
