/*
 * Runs local-network work with devices: UDP discovery broadcasts, UDP status queries to one
 * device, and control commands sent either through a UDP worker or as an HTTP POST. Each entry
 * point builds a message and hands it to background threads. Those threads report back through
 * Android Handler messages, which the control methods turn into PayloadCallback success or error
 * calls on the main thread. Discovery and status queries each share one socket between a sender
 * thread and a receiver thread. After a successful control reply, a usage event is recorded before
 * the callback runs.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACConstant;
import com.bradalin.inspire.clientservice.Inspire;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACSecHead;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.AesUtil;
import com.bradalin.utils.Crc16Util;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method is static and works through the threads and handlers it
 * creates.
 */
public class ACDeviceLocalManager {

    public static final String TAG = ACDeviceLocalManager.class.getSimpleName();

    /**
     * Broadcasts a discovery message repeatedly and returns the shared socket so the caller can
     * close it, which stops both threads. On setup failure it posts FIND_ERROR with an
     * INTERNAL_ERROR and returns null.
     */
    public static DatagramSocket findDevice(int timeout, int timeInterval, final Handler handler) {
        // The domain id is shifted up 16 bits and written big-endian into the 8-byte payload, so
        // the last two bytes stay zero and the top 16 bits of the id are dropped; for id 5 the
        // payload is 00 00 00 00 00 05 00 00.
        long id = AC.majorDomainId;
        byte[] payload = new byte[8];
        id = (id << 16);
        payload[7] = (byte) (id & 0xFF);
        payload[6] = (byte) ((id >> 8) & 0xFF);
        payload[5] = (byte) ((id >> 16) & 0xFF);
        payload[4] = (byte) ((id >> 24) & 0xFF);
        payload[3] = (byte) ((id >> 32) & 0xFF);
        payload[2] = (byte) ((id >> 40) & 0xFF);
        payload[1] = (byte) ((id >> 48) & 0xFF);
        payload[0] = (byte) ((id >> 56) & 0xFF);
        ACMessageHead messageHead = new ACMessageHead();
        messageHead.setMsgCode((short) 0x1e);
        messageHead.setMsgId((short) 0);
        messageHead.setOptNum((short) 0);
        messageHead.setPayloadLen(payload.length);
        // The CRC covers the payload alone and is stored in the header.
        messageHead.setTotalMsgCrc(Crc16Util.GetCrc16(payload, payload.length));
        ACMessage zMessage = new ACMessage(messageHead, payload);
        try {
            // The socket is created unbound so that address reuse can be enabled before binding to
            // the fixed port 8689, since setReuseAddress only takes effect before bind.
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(8689));
            // The read timeout is the smaller of the total timeout and the resend interval, e.g.
            // timeout 5000 and interval 1000 give 1000 ms, so a blocking receive gives up after at
            // most one interval.
            if (timeout > timeInterval) {
                socket.setSoTimeout(timeInterval);
            } else {
                socket.setSoTimeout(timeout);
            }
            // Receiver and sender share this socket; only the receiver gets the handler, so all
            // results and errors from the search come from it.
            Thread receive = new Thread(new ACDeviceLocalFind(socket, timeout, handler));
            receive.start();
            Thread send = new Thread(new ACDeviceLocalSend(socket, zMessage, timeout, timeInterval));
            send.start();
            return socket;
        } catch (Exception e) {
            // Failures while creating, binding or configuring the socket, or while starting the
            // threads, land here.
            Message msg = handler.obtainMessage();
            msg.what = ACConstant.FIND_ERROR;
            msg.obj = new ACException(ACException.INTERNAL_ERROR, e.toString());
            handler.sendMessage(msg);
            return null;
        }
    }

    /**
     * Sends a status query to a single device IP every 2000 ms. The socket is not returned, so
     * only the worker threads hold it. On setup failure it posts FIND_STATUS_ERROR.
     */
    public static void findDeviceStatus(ACDeviceFind deviceFind, int TimeOut, final Handler handler) {
        // Fixed resend interval for status queries; the read timeout below is the smaller of this
        // and TimeOut, e.g. TimeOut 1500 gives 1500 ms.
        int timeInterval = 2000;
        ACSecHead zSecHead = new ACSecHead();
        zSecHead.setResver((byte) 0);
        zSecHead.setSecType((byte) 0);
        zSecHead.setTotalMsg(8);
        ACMessageHead msgHead = new ACMessageHead();
        msgHead.setMsgCode((short) 3);
        // The status query carries a section header and a message head but a null payload.
        ACMessage zMessage = new ACMessage(zSecHead, msgHead, null, null);
        try {
            // Unlike discovery, this socket binds to any free local port instead of a fixed one.
            DatagramSocket socket = new DatagramSocket();
            if(TimeOut>timeInterval){
                socket.setSoTimeout(timeInterval);
            }else {
                socket.setSoTimeout(TimeOut);
            }
            Thread receive = new Thread(new ACDeviceLocalFindStatus(socket,deviceFind,TimeOut,handler));
            receive.start();
            // The query goes to the single IP taken from the discovery result rather than to a
            // broadcast address.
            Thread send = new Thread(new ACDeviceLocalSendStatus(socket, deviceFind.getIp(), zMessage, TimeOut, timeInterval));
            send.start();
        } catch (Exception e) {
            Message msg = handler.obtainMessage();
            msg.what = ACConstant.FIND_STATUS_ERROR;
            msg.obj = new ACException(ACException.INTERNAL_ERROR, e.toString());
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends deviceMsg to one device through an ACDeviceLocalControl worker and reports the reply
     * to callback. A reply with what 1 carries an ACMessage, whose message code and payload are
     * rewrapped as an ACDeviceMsg; what 0 carries an ACException. The control event is recorded
     * before success is reported. A new main-looper Handler is made per call, so callbacks arrive
     * on the main thread even when this is called from a background thread.
     */
    public static void controlDevice(final ACDeviceFind deviceFind, String aesKey, final ACDeviceMsg deviceMsg, int TimeOut, final PayloadCallback<ACDeviceMsg> callback) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        writeLocalControlEvent(deviceFind.getPhysicalDeviceId(), deviceMsg);
                        ACMessage msgReceive = (ACMessage) msg.obj;
                        LogUtil.d(TAG, msgReceive.toString());
                        ACDeviceMsg content = new ACDeviceMsg(msgReceive.getMessageHead().getMsgCode(), msgReceive.getMsgPayload());
                        callback.success(content);
                        break;
                    case 0:
                        callback.error((ACException) msg.obj);
                        break;
                }
            }
        };
        byte[] payload = deviceMsg.getContent();
        ACSecHead zSecHead = new ACSecHead();
        zSecHead.setResver((byte) 0);
        zSecHead.setSecType((byte) 2);
        // A null payload is sent with length 0 in the message head.
        int payloadLen = 0;
        if (payload != null) {
            payloadLen = payload.length;
        }
        ACMessageHead msgHead = new ACMessageHead((short) 0, (short) 1, (short) deviceMsg.getCode(), (short) 0, payloadLen, Crc16Util.GetCrc16(payload, payloadLen));
        ACMessage zMessage = new ACMessage(zSecHead, msgHead, null, payload);
        Thread deviceControl = new Thread(new ACDeviceLocalControl(deviceFind, aesKey, zMessage, TimeOut, handler));
        deviceControl.start();
    }

    /**
     * Sends deviceMsg as an HTTP POST to port 9200 on the device and reports the reply to callback
     * on the main thread, using the same what 1 and what 0 convention as controlDevice. Here the
     * what 1 message already carries the finished ACDeviceMsg.
     */
    public static void controlDeviceByHttp(final ACDeviceFind deviceFind, final String aesKey, final ACDeviceMsg deviceMsg, final int TimeOut, final PayloadCallback<ACDeviceMsg> callback) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        writeLocalControlEvent(deviceFind.getPhysicalDeviceId(), deviceMsg);
                        callback.success((ACDeviceMsg) msg.obj);
                        break;
                    case 0:
                        callback.error((ACException) msg.obj);
                        break;
                }

            }
        };
        byte[] payload = deviceMsg.getContent();
        int payloadLen = 0;
        if (payload != null) {
            payloadLen = payload.length;
        }
        // Request frame: byte 0 is 1, byte 1 is the low 8 bits of the code, bytes 2 and 3 hold the
        // payload CRC big-endian, and the payload follows. A 3-byte payload with CRC 0xABCD gives
        // a 7-byte frame: 01, code, AB, CD, payload.
        final byte[] bytes = new byte[4 + payloadLen];
        bytes[0] = 1;
        bytes[1] = (byte) deviceMsg.getCode();
        int crc = Crc16Util.GetCrc16(payload, payloadLen);
        bytes[2] = (byte) ((crc & 0xFF00) >> 8);
        bytes[3] = (byte) (crc & 0x00FF);
        if (payload != null) {
            System.arraycopy(payload, 0, bytes, 4, payloadLen);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    // Both the connect and the read use the caller's TimeOut in milliseconds.
                    URL url = new URL("http://" + deviceFind.getIp() + ":9200/appGetLanData");
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setConnectTimeout(TimeOut);
                    httpURLConnection.setReadTimeout(TimeOut);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.connect();
                    OutputStream dos = httpURLConnection.getOutputStream();
                    // With a key, the whole frame, header included, is AES-encrypted using the
                    // bytes of the key string; without one, the frame is sent as plain bytes.
                    if (aesKey != null) {
                        dos.write(AesUtil.encrypt(bytes, aesKey.getBytes()));
                    } else {
                        dos.write(bytes);
                    }
                    dos.flush();
                    dos.close();
                    // Reading the response code finishes the request after the body has been
                    // written and closed.
                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        // The reply mirrors the request frame: one leading byte, the message code,
                        // two CRC bytes, then the content read to the end of the stream.
                        byte version = (byte) inputStream.read();
                        byte msgCode = (byte) inputStream.read();
                        int crc = ((0xFF & inputStream.read()) << 8 | (0xFF & inputStream.read()));
                        byte[] content = ACUtils.inToBytes(inputStream);
                        Message msRead = handler.obtainMessage();
                        msRead.what = 1;
                        msRead.obj = new ACDeviceMsg(msgCode, content);
                        handler.sendMessage(msRead);
                    } else {
                        // A non-200 status becomes an ACException whose code is the HTTP status,
                        // e.g. 404, with the reason phrase as its message.
                        LogUtil.d(TAG, "errorCode:" + httpURLConnection.getResponseCode() + "  errorMessage:" + httpURLConnection.getResponseMessage());
                        Message msRead = handler.obtainMessage();
                        msRead.what = 0;
                        msRead.obj = new ACException(httpURLConnection.getResponseCode(), httpURLConnection.getResponseMessage());
                        handler.sendMessage(msRead);
                    }
                } catch (Exception e) {
                    // Connection, I/O and encryption failures all map to INTERNAL_ERROR.
                    Message msRead = handler.obtainMessage();
                    msRead.what = 0;
                    msRead.obj = new ACException(ACException.INTERNAL_ERROR, e.toString());
                    handler.sendMessage(msRead);
                } finally {
                    // Disconnect runs on every path, including after errors.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Records a device_operate tracking event for a successful local control. The content is
     * decoded as an ACObject. A switch value of 0 or 1 becomes switchoff or switchon; any other
     * value, a missing key or a decode failure gives operation. For example, switch 1 yields cmd
     * switchon.
     */
    private static void writeLocalControlEvent(String physicalDeviceId, ACDeviceMsg deviceMsg) {
        try {
            String opcmd;
            try {
                int value = -1;
                ACObject content = new ACObject();
                ACObjectMarshaller.unmarshal(content, deviceMsg.getContent());
                if (content.contains("switch")) {
                    value = content.getInt("switch");
                }
                switch (value) {
                    case 0:
                        opcmd = "switchoff";
                        break;
                    case 1:
                        opcmd = "switchon";
                        break;
                    default:
                        opcmd = "operation";
                        break;
                }
            } catch (Exception e) {
                opcmd = "operation";
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", physicalDeviceId);
            // uid is the stored user id read from preferences.
            jsonObject.put("uid", PreferencesUtils.getLong(AC.context, ACConfiguration.KEY_USERID));
            JSONObject op = new JSONObject();
            op.put("type", "app");
            op.put("scenario", "local");
            op.put("cmd", opcmd);
            jsonObject.put("op", op);
            // Errors of the three caught kinds are swallowed so that they do not stop the success
            // callback that runs after this call.
            Inspire.getInstance(AC.context).track("device_operate", jsonObject);
        } catch (NoClassDefFoundError | JSONException | NullPointerException e) {
        }
    }

}
