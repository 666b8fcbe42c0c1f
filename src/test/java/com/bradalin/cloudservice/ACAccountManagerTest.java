/*
 * Drives the account manager end to end against a local account service on port 9001 under
 * Robolectric, turning each callback into a blocking await. Each test starts a fresh service and
 * closes it afterwards. The manager comes from AC, so each test signs up or logs in before any
 * call that needs a session.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACConfiguration;
import com.bradalin.example.Result;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACOpenIdInfo;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AccountServiceStandIn;

import static com.bradalin.example.Result.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ACAccountManagerTest {
    private static final String PHONE = "13800000001", PHONE2 = "13800000002", EMAIL = "ann@example.com";
    private AccountServiceStandIn service;
    private ACAccountMgr accountMgr;

    @Before
    public void start() throws Exception {
        // init must run before accountMgr is used, since the manager reads AC.context for its
        // preferences.
        AC.init(RuntimeEnvironment.getApplication(), 1001);
        ACConfiguration.setMode(0);
        ACConfiguration.setRouterAddr("localhost");
        service = new AccountServiceStandIn(9001).start();
        accountMgr = AC.accountMgr();
    }

    @After
    public void stop() {
        service.close();
    }

    /**
     * Asks for a code, then reads back the code the service issued for that account.
     */
    private String code(String account) throws Exception {
        await(r -> accountMgr.sendVerifyCode(account, 1, r));
        return service.verifyCode(account);
    }

    private ACUserInfo signUp() throws Exception {
        String code = code(PHONE);
        return await(r -> accountMgr.register(PHONE, "pw1", "Ann", code, null, r));
    }

    /**
     * Fails unless the call ends in an ACException, and returns that exception's code for
     * comparison.
     */
    private <T> int errorCode(Result.Call<T> call) {
        return assertThrows(ACException.class, () -> await(call)).getErrorCode();
    }

    @Test
    public void signUpAndSignIn() throws Exception {
        String code = code(PHONE);
        // A wrong code yields false rather than an error.
        assertFalse(await(r -> accountMgr.checkVerifyCode(PHONE, "x" + code, r)));
        assertTrue(await(r -> accountMgr.checkVerifyCode(PHONE, code, r)));
        ACUserInfo user = await(r -> accountMgr.register(PHONE, "pw1", "Ann", code, null, r));
        assertEquals("Ann", user.getNickName());
        // register signs the user in, so the stored id matches the one in the answer.
        assertEquals(user.getUserId(), accountMgr.getUserId());
        assertTrue(accountMgr.isLogin());
        assertTrue(await(r -> accountMgr.checkExist(PHONE, r)));
        assertFalse(await(r -> accountMgr.checkExist(PHONE2, r)));

        accountMgr.logout();
        assertFalse(accountMgr.isLogin());
        assertEquals(0, accountMgr.getUserId());
        // A wrong password is an error and stores nothing, so the user stays logged out.
        assertEquals(AccountServiceStandIn.WRONG_PASSWORD, errorCode((Result<ACUserInfo> r) -> accountMgr.login(PHONE, "pw2", r)));
        assertFalse(accountMgr.isLogin());
        assertEquals(user.getUserId(), Result.<ACUserInfo>await(r -> accountMgr.login(PHONE, "pw1", r)).getUserId());
        assertTrue(accountMgr.isLogin());
    }

    @Test
    public void accountChanges() throws Exception {
        signUp();
        String phoneCode = code(PHONE2);
        await(r -> accountMgr.changePhone("pw1", PHONE2, phoneCode, r));
        String emailCode = code(EMAIL);
        await(r -> accountMgr.changeEmail("pw1", EMAIL, emailCode, r));
        await(r -> accountMgr.changeNickName("Annie", r));
        await(r -> accountMgr.changePassword("pw1", "pw2", r));
        accountMgr.logout();
        // Logging in with the new email shows that the phone and nickname changes were kept by the
        // service.
        ACUserInfo user = await(r -> accountMgr.login(EMAIL, "pw2", r));
        assertEquals(PHONE2, user.getPhone());
        assertEquals("Annie", user.getNickName());

        accountMgr.logout();
        String resetCode = code(PHONE2);
        // resetPassword signs the user in too, so isLogin is true without a separate login call.
        Result.<ACUserInfo>await(r -> accountMgr.resetPassword(PHONE2, "pw3", resetCode, r));
        assertTrue(accountMgr.isLogin());
        accountMgr.logout();
        Result.<ACUserInfo>await(r -> accountMgr.login(PHONE2, "pw3", r));
    }

    @Test
    public void openIds() throws Exception {
        ACUserInfo user = await(r -> accountMgr.loginWithOpenId(ACThirdPlatform.WEIXIN, "wx-1", "t1", r));
        await(r -> accountMgr.bindWithOpenId(ACThirdPlatform.QQ, "qq-1", "t2", r));
        // Afterwards qq-2 is listed alongside qq-1.
        await(r -> accountMgr.bindWithAccount("QQ", "qq-1", "t2", "qq-2", "t3", r));
        List<ACOpenIdInfo> openIds = await(r -> accountMgr.listAllOpenIds(r));
        List<String> names = new ArrayList<>();
        for (ACOpenIdInfo openId : openIds) {
            names.add(openId.getPlatform() + ":" + openId.getOpenId());
        }
        // The asserted order is the order of binding, because listAllOpenIds keeps the answer's
        // order.
        assertEquals(Arrays.asList("WEIXIN:wx-1", "QQ:qq-1", "QQ:qq-2"), names);

        accountMgr.logout();
        // Logging in with any bound id reaches the same user.
        assertEquals(user.getUserId(), Result.<ACUserInfo>await(r -> accountMgr.loginWithOpenId(ACThirdPlatform.QQ, "qq-2", "t4", r)).getUserId());
    }

    @Test
    public void profileAndAvatar() throws Exception {
        ACUserInfo user = signUp();
        await(r -> accountMgr.setUserProfile(new ACObject().put("city", "Hangzhou").put("age", 30), r));
        ACObject profile = await(r -> accountMgr.getUserProfile(r));
        assertEquals("Hangzhou", profile.get("city"));
        assertEquals(30, profile.getInt("age"));
        // The cast selects the setAvatar overload that returns the stored avatar string.
        String avatar = await(r -> accountMgr.setAvatar(new byte[]{1, 2, 3}, (PayloadCallback<String>) r));

        // Only one profile comes back for the two ids, so id 99 gives no profile.
        List<ACObject> profiles = await(r -> accountMgr.getPublicProfiles(Arrays.asList(user.getUserId(), 99L), r));
        assertEquals(1, profiles.size());
        assertEquals("Ann", profiles.get(0).get("nickName"));
        assertEquals(avatar, profiles.get(0).get("avatar"));
    }

    @Test
    public void tokenRefreshAndCallsOutOfSession() throws Exception {
        signUp();
        String token = PreferencesUtils.getString(RuntimeEnvironment.getApplication(), ACConfiguration.KEY_TOKEN);
        // Called directly on the test thread, because updateAccessToken blocks instead of using a
        // callback.
        accountMgr.updateAccessToken();
        assertNotEquals(token, PreferencesUtils.getString(RuntimeEnvironment.getApplication(), ACConfiguration.KEY_TOKEN));
        // A call made with the new token still succeeds.
        await(r -> accountMgr.changeNickName("Annie", r));

        accountMgr.logout();
        // After logout no userId or token headers are sent, so the service refuses the call.
        assertEquals(AccountServiceStandIn.NOT_LOGGED_IN, errorCode(r -> accountMgr.changeNickName("Bob", r)));
        // With no refresh token stored, the refresh request fails as well, and the error is thrown
        // directly.
        assertEquals(AccountServiceStandIn.NOT_LOGGED_IN, assertThrows(ACException.class, accountMgr::updateAccessToken).getErrorCode());
    }
}
