/*
 * Sends one encrypted status query to a single device on UDP port 6689, once right away and then
 * after each interval while more than one interval of the timeout remains. With timeout 6000 and
 * interval 2000 it sends three times, at 0, 2000 and 4000 ms. A SocketException, such as one
 * raised when the shared socket is closed, is logged as a close; any other error is logged as
 * well, and either one ends the loop.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACMessage;
import com.bradalin.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

class ACDeviceLocalSendStatus implements Runnable {
    public static final String TAG = "ACDeviceLocalSendStatus";
    private static final int FIND_STATUS_PORT = 6689;
    private String ip;
    private ACMessage zMessage;
    private int timeout;
    private int timeInterval;
    /**
     * Counts sends for the log only; each send made by run adds one.
     */
    private int times = 0;
    DatagramSocket socket;

    ACDeviceLocalSendStatus(DatagramSocket socket, String ip, ACMessage zMessage, int timeout, int timeInterval) {
        this.socket = socket;
        this.ip = ip;
        this.zMessage = zMessage;
        this.timeout = timeout;
        this.timeInterval = timeInterval;
    }

    @Override
    public void run() {
        try {
            InetAddress serverAddr = InetAddress.getByName(ip);
            LogUtil.d(TAG, "C: Connecting...");
            byte[] buf = zMessage.getBytesWithEncrypt();
            DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, FIND_STATUS_PORT);

            LogUtil.d(TAG, "C: Send to ip[" + ip + "] " + (++times) + " times");
            socket.send(packet);
            while (timeout > timeInterval) {
                Thread.sleep(timeInterval);
                timeout -= timeInterval;
                LogUtil.d(TAG, "C: Send to ip[" + ip + "] " + (++times) + " times");
                socket.send(packet);
            }
        } catch (SocketException e) {
            LogUtil.d(TAG, "C: socket close");
        } catch (Exception e) {
            LogUtil.d(TAG, "C: Error:" + e.toString());
        }
    }
}
