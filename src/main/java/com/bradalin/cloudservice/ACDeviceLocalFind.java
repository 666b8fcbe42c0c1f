/*
 * Runs on a worker thread against a socket ACDeviceLocalSend has already used for its broadcast,
 * and owns that socket from then on, closing it when done. One deadline bounds the whole listen.
 * Each reply is parsed, filtered and kept once, and the final list is also stored in
 * ACConstant.deviceFinds before FIND_DEVICES is posted.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Message;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.utils.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives the replies to ACDeviceLocalSend's discovery broadcast until the whole timeout has
 * passed, then closes the shared socket. A reply is a plain message (head and payload, CRC checked)
 * of code 0x1f whose payload is the device's sub-domain id (8 bytes, high byte first), its
 * protocol version, LAN mode and security mode (1 byte each), then its physical id in UTF-8.
 * Posts FIND_DEVICE with each new device, then FIND_DEVICES with all of them, or FIND_ERROR.
 */
class ACDeviceLocalFind implements Runnable {
    public static final String TAG = "ACDeviceLocalFind";
    static final short FIND_REPLY_CODE = 0x1f;
    private DatagramSocket socket;
    private int timeout;
    private Handler handler;

    ACDeviceLocalFind(DatagramSocket socket, int timeout, Handler handler) {
        this.socket = socket;
        this.timeout = timeout;
        this.handler = handler;
    }

    @Override
    public void run() {
        List<ACDeviceFind> deviceFinds = new ArrayList<>();
        // The deadline is fixed once, so stray or bad packets cannot stretch the total wait.
        long end = System.currentTimeMillis() + timeout;
        byte[] buf = new byte[1024];
        try {
            DatagramPacket packet;
            while ((packet = receiveBefore(socket, buf, end)) != null) {
                ACMessage reply = ACMessage.getZMessage(Arrays.copyOf(buf, packet.getLength()));
                // Skips unreadable packets, other codes, and payloads under 11 bytes (8 + 1 + 1 +
                // 1) without ending the loop.
                if (reply == null || reply.getMessageHead().getMsgCode() != FIND_REPLY_CODE || reply.getMsgPayload().length < 11) {
                    continue;
                }
                ByteBuffer payload = ByteBuffer.wrap(reply.getMsgPayload());
                long subDomainId = payload.getLong();
                // These three bytes follow the 8-byte id, which leaves the read position at offset
                // 11.
                int version = payload.get(), lanMode = payload.get(), securityMode = payload.get();
                // The physical id is everything after byte 11. A 20-byte payload gives a 9-byte
                // id, and an 11-byte payload gives an empty id.
                String physicalDeviceId = new String(payload.array(), 11, payload.remaining(), "UTF-8");
                ACDeviceFind deviceFind = new ACDeviceFind(subDomainId, packet.getAddress().getHostAddress(), physicalDeviceId);
                deviceFind.setVersion(version);
                deviceFind.setLanMode(lanMode);
                deviceFind.setSecurityMode(securityMode);
                // contains relies on ACDeviceFind's equals, so a device that answers twice is
                // posted once.
                if (!deviceFinds.contains(deviceFind)) {
                    LogUtil.d(TAG, "found " + deviceFind);
                    deviceFinds.add(deviceFind);
                    handler.sendMessage(handler.obtainMessage(ACConstant.FIND_DEVICE, deviceFind));
                }
            }
            ACConstant.deviceFinds = deviceFinds;
            handler.sendMessage(handler.obtainMessage(ACConstant.FIND_DEVICES, deviceFinds));
        } catch (IOException e) {
            handler.sendMessage(handler.obtainMessage(ACConstant.FIND_ERROR, new ACException(ACException.INTERNAL_ERROR, e.toString())));
        } finally {
            socket.close();
        }
    }

    /**
     * Receives one packet before the end time, whatever the socket's own timeout; null when none
     * came.
     */
    static DatagramPacket receiveBefore(DatagramSocket socket, byte[] buf, long end) throws IOException {
        // Example: with a 3000 ms timeout and a packet arriving at 1000 ms, the next wait gets
        // 2000 ms.
        long left = end - System.currentTimeMillis();
        // Returns before setSoTimeout, because a timeout of 0 would mean waiting forever.
        if (left <= 0) {
            return null;
        }
        socket.setSoTimeout((int) left);
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try {
            socket.receive(packet);
            return packet;
        } catch (SocketTimeoutException e) {
            return null;
        }
    }
}
