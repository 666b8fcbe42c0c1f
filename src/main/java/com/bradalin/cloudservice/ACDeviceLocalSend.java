/*
 * Repeats one discovery broadcast over a socket it is handed: it sends once right away, then once
 * more after each interval while more than one interval of the timeout remains. With timeout 5000
 * and interval 1000 it sends five times, at 0 through 4000 ms. Any send error, including one from
 * a closed socket, is logged and ends the loop.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACMessage;
import com.bradalin.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ACDeviceLocalSend implements Runnable {
    public static final String TAG = "ACDeviceLocalSend";
    /**
     * Shared by all instances; broadcasts go to this address on port 7689.
     */
    public static String SERVERIP = "255.255.255.255";
    public final int SERVERPORT = 7689;
    private ACMessage zMessage;
    private int timeout;
    private int timeInterval;
    DatagramSocket socket;

    public ACDeviceLocalSend(DatagramSocket socket, ACMessage zMessage, int timeout, int timeInterval) {
        this.socket=socket;
        this.zMessage = zMessage;
        this.timeout = timeout;
        this.timeInterval = timeInterval;
    }

    @Override
    public void run() {
        try {
            byte[] buf = zMessage.getBytes();
            InetAddress serverAddr = InetAddress.getByName(SERVERIP);
            DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, SERVERPORT);
            LogUtil.d(TAG, "C: Send...");
            socket.send(packet);
            while (timeout>timeInterval) {
                Thread.sleep(timeInterval);
                timeout -= timeInterval;
                LogUtil.d(TAG, "C: Send...");
                socket.send(packet);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "C: Error:" + e.toString());
        }
    }
}
