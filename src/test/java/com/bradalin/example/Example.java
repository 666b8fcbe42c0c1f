package com.bradalin.example;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceLocalManager;
import com.bradalin.cloudservice.ACDeviceLocalSend;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACConstant;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceFindDetail;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACOpenIdInfo;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.AccountServiceStandIn;
import standin.DeviceStandIn;

/**
 * The app's part, run on Robolectric as the Android host against the stand-ins on loopback:
 * mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final String AES_KEY = "0123456789abcdef";

    @Test
    public void run() throws Exception {
        AC.init(RuntimeEnvironment.getApplication(), 1001);
        ACDeviceLocalSend.SERVERIP = "127.0.0.1";
        ACConfiguration.setMode(0);
        ACConfiguration.setRouterAddr("localhost");
        try (DeviceStandIn devices = new DeviceStandIn(1001, 7, AES_KEY, "light-01", "light-02").start();
             AccountServiceStandIn accounts = new AccountServiceStandIn(9001).start()) {
            Result<List<ACDeviceFind>> found = new Result<>();
            ACDeviceLocalManager.findDevice(1500, 500, found.handler(ACConstant.FIND_DEVICES, ACConstant.FIND_ERROR));
            System.out.println("found: " + found.get());
            // The first discovered device is used for the rest of the run; an empty list would end
            // the run here with an IndexOutOfBoundsException.
            ACDeviceFind device = found.get().get(0);

            Result<ACDeviceFindDetail> status = new Result<>();
            ACDeviceLocalManager.findDeviceStatus(device, 3000, status.handler(ACConstant.FIND_STATUS_SUC, ACConstant.FIND_STATUS_ERROR));
            System.out.println("status: " + status.get());

            Result<ACDeviceMsg> udp = new Result<>();
            ACDeviceLocalManager.controlDevice(device, AES_KEY, new ACDeviceMsg(68, "{\"switch\":1}".getBytes()), 3000, udp);
            System.out.println("UDP reply: " + udp.get());

            Result<ACDeviceMsg> http = new Result<>();
            ACDeviceLocalManager.controlDeviceByHttp(device, AES_KEY, new ACDeviceMsg(69, "{\"switch\":0}".getBytes()), 3000, http);
            System.out.println("HTTP reply: " + http.get());

            ACAccountMgr accountMgr = AC.accountMgr();
            String phone = "13800000001";
            Result<Void> sent = new Result<>();
            accountMgr.sendVerifyCode(phone, 1, sent);
            sent.get();
            String code = accounts.verifyCode(phone);
            Result<Boolean> valid = new Result<>();
            accountMgr.checkVerifyCode(phone, code, valid);
            System.out.println("verify code " + code + " valid: " + valid.get());
            Result<ACUserInfo> user = new Result<>();
            accountMgr.register(phone, "secret1", "Ann", code, null, user);
            System.out.println("registered: " + user.get());
            Result<Boolean> exist = new Result<>();
            accountMgr.checkExist(phone, exist);
            System.out.println("exists: " + exist.get());
            accountMgr.logout();
            System.out.println("after logout, logged in: " + accountMgr.isLogin());
            Result<ACUserInfo> login = new Result<>();
            accountMgr.login(phone, "secret1", login);
            System.out.println("logged in: " + login.get() + ", user id " + accountMgr.getUserId());
            Result<Void> nickName = new Result<>();
            accountMgr.changeNickName("Annie", nickName);
            nickName.get();
            System.out.println("nickname changed");
            Result<Void> profileSet = new Result<>();
            // setUserProfile replaces the whole stored profile, so getUserProfile gives back
            // exactly these two fields.
            accountMgr.setUserProfile(new ACObject().put("city", "Hangzhou").put("age", 30), profileSet);
            profileSet.get();
            Result<ACObject> profile = new Result<>();
            accountMgr.getUserProfile(profile);
            System.out.println("profile: " + profile.get());
            Result<String> avatar = new Result<>();
            // Result is both a PayloadCallback and a VoidCallback, so the cast decides which form
            // setAvatar receives; the answer is the avatar string.
            accountMgr.setAvatar(new byte[]{1, 2, 3}, (PayloadCallback<String>) avatar);
            System.out.println("avatar: " + avatar.get());
            accountMgr.logout();
            Result<ACUserInfo> openIdUser = new Result<>();
            accountMgr.loginWithOpenId(ACThirdPlatform.WEIXIN, "wx-open-1", "wx-token", openIdUser);
            System.out.println("open id login: " + openIdUser.get());
            Result<List<ACOpenIdInfo>> openIds = new Result<>();
            accountMgr.listAllOpenIds(openIds);
            System.out.println("open ids: " + openIds.get());
            accountMgr.updateAccessToken();
            System.out.println("token refreshed, logged in: " + accountMgr.isLogin());
        }
    }
}
