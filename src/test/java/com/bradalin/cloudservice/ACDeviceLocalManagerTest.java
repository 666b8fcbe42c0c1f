package com.bradalin.cloudservice;

import com.bradalin.common.ACConstant;
import com.bradalin.example.Result;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceFindDetail;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.DeviceStandIn;

import static com.bradalin.example.Result.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ACDeviceLocalManagerTest {
    /**
     * WRONG_KEY is the same length as KEY but differs, so any refusal with it comes from the key's
     * content, not its length.
     */
    private static final String KEY = "0123456789abcdef", WRONG_KEY = "fedcba9876543210";
    private final ACDeviceFind device = new ACDeviceFind(7, "127.0.0.1", "light-01");
    private final ACDeviceMsg switchOn = new ACDeviceMsg(68, "{\"switch\":1}".getBytes());
    private DeviceStandIn devices;

    @Before
    public void start() throws Exception {
        AC.init(RuntimeEnvironment.getApplication(), 1001);
        ACDeviceLocalSend.SERVERIP = "127.0.0.1";
        devices = new DeviceStandIn(1001, 7, KEY, "light-01", "light-02").start();
    }

    @After
    public void stop() {
        devices.close();
    }

    private static List<ACDeviceFind> find() throws Exception {
        Result<List<ACDeviceFind>> found = new Result<>();
        // FIND_DEVICES carries the list in msg.obj and FIND_ERROR carries an ACException. These
        // are the two what values that Result.handler listens for.
        ACDeviceLocalManager.findDevice(800, 300, found.handler(ACConstant.FIND_DEVICES, ACConstant.FIND_ERROR));
        return found.get();
    }

    @Test
    public void findsEachDeviceOfItsMajorDomainOnce() throws Exception {
        List<ACDeviceFind> found = find();
        assertEquals(2, found.size());
        // The returned list is also kept in the static ACConstant.deviceFinds.
        assertEquals(found, ACConstant.deviceFinds);
        assertEquals("light-01", found.get(0).getPhysicalDeviceId());
        assertEquals("light-02", found.get(1).getPhysicalDeviceId());
        assertEquals("127.0.0.1", found.get(0).getIp());
        assertEquals(7, found.get(0).getSubDomainId());

        AC.init(RuntimeEnvironment.getApplication(), 1002);
        assertTrue(find().isEmpty());
    }

    @Test
    public void statusOfADeviceOrErrorWhenNoneAnswers() throws Exception {
        Result<ACDeviceFindDetail> status = new Result<>();
        ACDeviceLocalManager.findDeviceStatus(device, 3000, status.handler(ACConstant.FIND_STATUS_SUC, ACConstant.FIND_STATUS_ERROR));
        ACDeviceFindDetail detail = status.get();
        assertEquals("light-01", detail.getPhysicalDeviceId());
        assertEquals(DeviceStandIn.LINK_QUALITY, detail.getLinkQuality());
        assertEquals(DeviceStandIn.LINK_STATUS, detail.getLinkStatus());
        assertEquals(DeviceStandIn.WIFI_VERSION, detail.getWifiVersion());

        Result<ACDeviceFindDetail> none = new Result<>();
        ACDeviceLocalManager.findDeviceStatus(new ACDeviceFind(7, "127.0.0.2", "gone"), 500,
                none.handler(ACConstant.FIND_STATUS_SUC, ACConstant.FIND_STATUS_ERROR));
        assertThrows(ACException.class, none::get);
    }

    @Test
    public void udpCommandIsAnsweredAndTrackedAWrongKeyEndsInError() throws Exception {
        ACDeviceMsg reply = await(r -> ACDeviceLocalManager.controlDevice(device, KEY, switchOn, 2000, r));
        assertEquals(68, reply.getCode());
        assertEquals("{\"switch\":1}", new String(reply.getContent()));
        // The Inspire stub writes each tracked event to the log under the tag Inspire. The first
        // entry therefore shows that the control call was tracked with its event name, the
        // switchon label and the device id.
        String event = ShadowLog.getLogsForTag("Inspire").get(0).msg;
        assertTrue(event, event.startsWith("device_operate") && event.contains("switchon") && event.contains("light-01"));

        assertThrows(ACException.class, () -> Result.<ACDeviceMsg>await(r -> ACDeviceLocalManager.controlDevice(device, WRONG_KEY, switchOn, 500, r)));
    }

    @Test
    public void httpCommandIsAnsweredANon200EndsInErrorWithItsCode() throws Exception {
        ACDeviceMsg reply = await(r -> ACDeviceLocalManager.controlDeviceByHttp(device, KEY, switchOn, 2000, r));
        assertEquals(68, reply.getCode());
        assertEquals("{\"switch\":1}", new String(reply.getContent()));

        ACException error = assertThrows(ACException.class,
                () -> Result.<ACDeviceMsg>await(r -> ACDeviceLocalManager.controlDeviceByHttp(device, WRONG_KEY, switchOn, 2000, r)));
        // The HTTP status of the refused request becomes the ACException's error code.
        assertEquals(400, error.getErrorCode());
    }
}
