/*
 * STAND-IN for devices on the LAN, which can't be had here: plain devices on loopback that speak
 * the SDK's local protocol, for the example and the tests. It answers discovery on UDP 7689 when
 * the request's major domain is its own (once for each of its physical ids), status queries on UDP
 * 6689, commands encrypted with its AES key on UDP 9689, and POST /appGetLanData on HTTP 9200 (the
 * body plain or encrypted with its key; an unreadable body or a wrong CRC gets 400). Each command
 * is answered with its own code and payload. Status, commands and HTTP all reach the one address,
 * so they are answered as one device.
 */
package standin;

import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACSecHead;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.AesUtil;
import com.bradalin.utils.Crc16Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * start binds the three UDP sockets and the HTTP server to fixed loopback ports, so a second
 * running instance fails to bind, and gives each UDP socket a daemon thread that receives a
 * packet, passes a copy of its bytes to that port's handler, and sends every returned reply back
 * to the sender. The handlers read only final fields, so the threads share no changing state.
 * close closes the sockets, which ends their loops, and stops the HTTP server at once.
 */
public class DeviceStandIn implements Closeable {
    public static final int STATUS_PORT = 6689, DISCOVERY_PORT = 7689, CONTROL_PORT = 9689, HTTP_PORT = 9200;
    public static final int LINK_QUALITY = 80, LINK_STATUS = 1;
    public static final String WIFI_VERSION = "1.0.3";
    private final long majorDomainId;
    private final long subDomainId;
    private final byte[] aesKey;
    private final String[] physicalDeviceIds;
    private final List<DatagramSocket> sockets = new ArrayList<>();
    private HttpServer http;

    private interface Answer {
        List<byte[]> to(byte[] request) throws Exception;
    }

    public DeviceStandIn(long majorDomainId, long subDomainId, String aesKey, String... physicalDeviceIds) {
        this.majorDomainId = majorDomainId;
        this.subDomainId = subDomainId;
        this.aesKey = aesKey.getBytes();
        this.physicalDeviceIds = physicalDeviceIds;
    }

    public DeviceStandIn start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serve(new DatagramSocket(DISCOVERY_PORT, loopback), this::discover);
        serve(new DatagramSocket(STATUS_PORT, loopback), this::status);
        serve(new DatagramSocket(CONTROL_PORT, loopback), this::control);
        http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        http.createContext("/appGetLanData", this::lanData);
        http.start();
        return this;
    }

    @Override
    public void close() {
        for (DatagramSocket socket : sockets) {
            socket.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(final DatagramSocket socket, final Answer answer) {
        sockets.add(socket);
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    for (byte[] reply : answer.to(Arrays.copyOf(buf, packet.getLength()))) {
                        socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (Exception e) {
                    // a closed socket ends the loop; a request that can't be read gets no answer
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static ACMessageHead head(int code, byte[] payload) {
        return new ACMessageHead((short) 1, (short) 0, (short) code, (short) 0, payload.length, Crc16Util.GetCrc16(payload, payload.length));
    }

    private List<byte[]> discover(byte[] request) {
        ACMessage message = ACMessage.getZMessage(request);
        List<byte[]> replies = new ArrayList<>();
        if (message == null || message.getMessageHead().getMsgCode() != 0x1e || message.getMsgPayload().length != 8
                || ByteBuffer.wrap(message.getMsgPayload()).getLong() != majorDomainId << 16) {
            return replies;
        }
        for (String physicalDeviceId : physicalDeviceIds) {
            byte[] id = physicalDeviceId.getBytes(StandardCharsets.UTF_8);
            byte[] payload = ByteBuffer.allocate(11 + id.length).putLong(subDomainId)
                    .put((byte) 1).put((byte) ACDeviceFind.UDP_MODE).put((byte) 2).put(id).array();
            replies.add(new ACMessage(head(0x1f, payload), payload).getBytes());
        }
        return replies;
    }

    private List<byte[]> status(byte[] request) throws Exception {
        ACMessage query = new ACMessage().getZMessageWithDecrypt(request);
        if (query == null || query.getMessageHead().getMsgCode() != 3) {
            return Collections.emptyList();
        }
        byte[] version = WIFI_VERSION.getBytes(StandardCharsets.UTF_8);
        byte[] payload = ByteBuffer.allocate(2 + version.length).put((byte) LINK_QUALITY).put((byte) LINK_STATUS).put(version).array();
        ACMessage reply = new ACMessage(new ACSecHead(0, (byte) 0, (byte) 0), head(4, payload), null, payload);
        return Collections.singletonList(reply.getBytesWithEncrypt());
    }

    private List<byte[]> control(byte[] request) throws Exception {
        ACMessage decoder = new ACMessage();
        decoder.setAesKey(aesKey);
        ACMessage command = decoder.getZMessageWithDecrypt(request);
        if (command == null) {
            return Collections.emptyList();
        }
        byte[] payload = command.getMsgPayload();
        ACMessageHead head = command.getMessageHead();
        if (head.getPayloadLen() != payload.length || head.getTotalMsgCrc() != Crc16Util.GetCrc16(payload, payload.length)) {
            return Collections.emptyList();
        }
        ACMessage reply = new ACMessage(new ACSecHead(0, (byte) 2, (byte) 0), head(head.getMsgCode(), payload), null, payload);
        reply.setAesKey(aesKey);
        return Collections.singletonList(reply.getBytesWithEncrypt());
    }

    private void lanData(HttpExchange exchange) throws IOException {
        byte[] body = ACUtils.inToBytes(exchange.getRequestBody());
        try {
            body = AesUtil.decrypt(body, aesKey);
        } catch (Exception e) {
            // sent without a key
        }
        boolean readable = body.length >= 4 && body[0] == 1
                && ((body[2] & 0xff) << 8 | (body[3] & 0xff)) == Crc16Util.GetCrc16(Arrays.copyOfRange(body, 4, body.length), body.length - 4);
        exchange.sendResponseHeaders(readable ? 200 : 400, readable ? body.length : -1);
        if (readable) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
