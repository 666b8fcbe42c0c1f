/*
 * Like ACDeviceLocalFind, it takes over a socket already used to send, shares its receiveBefore
 * deadline loop, and closes the socket on every path. Unlike it, the first matching reply ends the
 * wait.
 */
package com.bradalin.cloudservice;

import android.os.Handler;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceFindDetail;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Waits for one device's answer to ACDeviceLocalSendStatus's query, then closes the shared socket.
 * The answer is a security head (security type 0, no key) and a message of code 4 whose payload is
 * the link quality and link status (1 byte each), then the wifi version in UTF-8. Posts
 * FIND_STATUS_SUC with an ACDeviceFindDetail, or FIND_STATUS_ERROR when the timeout passes.
 */
class ACDeviceLocalFindStatus implements Runnable {
    static final short STATUS_REPLY_CODE = 4;
    private DatagramSocket socket;
    private ACDeviceFind deviceFind;
    private int timeout;
    private Handler handler;

    ACDeviceLocalFindStatus(DatagramSocket socket, ACDeviceFind deviceFind, int timeout, Handler handler) {
        this.socket = socket;
        this.deviceFind = deviceFind;
        this.timeout = timeout;
        this.handler = handler;
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + timeout;
        byte[] buf = new byte[1024];
        try {
            DatagramPacket packet;
            // Unreadable packets and packets with other codes are skipped until the deadline
            // passes.
            while ((packet = ACDeviceLocalFind.receiveBefore(socket, buf, end)) != null) {
                ACMessage reply = new ACMessage().getZMessageWithDecrypt(Arrays.copyOf(buf, packet.getLength()));
                // Two bytes are enough, because the wifi version may be empty.
                if (reply == null || reply.getMessageHead().getMsgCode() != STATUS_REPLY_CODE || reply.getMsgPayload().length < 2) {
                    continue;
                }
                byte[] payload = reply.getMsgPayload();
                ACDeviceFindDetail detail = new ACDeviceFindDetail(deviceFind);
                // Masked to 0..255, so a byte of 0xff gives 255 rather than -1.
                detail.setLinkQuality(payload[0] & 0xff);
                detail.setLinkStatus(payload[1] & 0xff);
                detail.setWifiVersion(new String(payload, 2, payload.length - 2, "UTF-8"));
                handler.sendMessage(handler.obtainMessage(ACConstant.FIND_STATUS_SUC, detail));
                return;
            }
            // Turning the timeout into an exception lets the single catch post FIND_STATUS_ERROR
            // for timeouts and failures alike.
            throw new SocketTimeoutException("no status from " + deviceFind.getIp());
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(ACConstant.FIND_STATUS_ERROR, new ACException(ACException.INTERNAL_ERROR, e.toString())));
        } finally {
            socket.close();
        }
    }
}
