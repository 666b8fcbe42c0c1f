/*
 * Turns each account operation into a named request body, runs it through call on a new thread,
 * and lets send do the blocking HTTP round trip, with a Parser turning the answer into the
 * callback's result. Sign-in answers pass through signIn, which stores the user id and tokens in
 * the SDK preferences. send reads them back to add the userId and token headers, isLogin and
 * getUserId read them, and logout removes them. updateAccessToken alone uses send on the caller's
 * own thread.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACOpenIdInfo;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.bradalin.common.ACConfiguration.KEY_REFRESH_TOKEN;
import static com.bradalin.common.ACConfiguration.KEY_REFRESH_TOKEN_EXPIRE;
import static com.bradalin.common.ACConfiguration.KEY_TOKEN;
import static com.bradalin.common.ACConfiguration.KEY_TOKEN_EXPIRE;
import static com.bradalin.common.ACConfiguration.KEY_USERID;

/**
 * ACAccountMgr over the cloud's account service. Each call POSTs a JSON object to
 * {gateway}/{service name}/v{service version}/{method}, with the signed-in user's id and token in
 * the headers userId and token. A 200 answer is a JSON object; any other answer is a JSON object
 * with the service's errorCode and error. Callbacks run on the main looper.
 */
class ACAccountManager implements ACAccountMgr {
    /**
     * Built on the main looper, so every callback posted through it runs on the UI thread
     * whichever worker thread call used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Turns a 200 answer into a callback's result. Any exception it throws, such as a
     * JSONException for a missing field, reaches the callback as INTERNAL_ERROR.
     */
    private interface Parser<T> {
        T parse(JSONObject answer) throws Exception;
    }

    @Override
    public void sendVerifyCode(String account, int usage, VoidCallback callback) {
        call("sendVerifyCode", json("account", account, "usage", usage), callback);
    }

    @Override
    public void checkVerifyCode(String account, String verifyCode, PayloadCallback<Boolean> callback) {
        // A wrong code is a success with false, not an error, since the answer only carries the
        // valid flag.
        call("checkVerifyCode", json("account", account, "verifyCode", verifyCode), answer -> answer.getBoolean("valid"), callback);
    }

    @Override
    public void register(String account, String password, String nickName, String verifyCode, String tag, PayloadCallback<ACUserInfo> callback) {
        // signIn stores the session on the worker thread before the callback is posted, so isLogin
        // is already true when success runs. A null tag leaves its key out of the body.
        call("register", json("account", account, "password", password, "nickName", nickName, "verifyCode", verifyCode, "tag", tag), this::signIn, callback);
    }

    @Override
    public void login(String account, String password, PayloadCallback<ACUserInfo> callback) {
        call("login", json("account", account, "password", password), this::signIn, callback);
    }

    @Override
    public void checkExist(String account, PayloadCallback<Boolean> callback) {
        call("checkExist", json("account", account), answer -> answer.getBoolean("exist"), callback);
    }

    @Override
    public void changePhone(String password, String newPhone, String verifyCode, VoidCallback callback) {
        call("changePhone", json("password", password, "phone", newPhone, "verifyCode", verifyCode), callback);
    }

    @Override
    public void changeEmail(String password, String newEmail, String verifyCode, VoidCallback callback) {
        call("changeEmail", json("password", password, "email", newEmail, "verifyCode", verifyCode), callback);
    }

    @Override
    public void changeNickName(String newNickName, VoidCallback callback) {
        call("changeNickName", json("nickName", newNickName), callback);
    }

    @Override
    public void changePassword(String oldPassword, String newPassword, VoidCallback callback) {
        call("changePassword", json("oldPassword", oldPassword, "newPassword", newPassword), callback);
    }

    @Override
    public void resetPassword(String account, String newPassword, String verifyCode, PayloadCallback<ACUserInfo> callback) {
        // A reset also signs the user in through signIn, so no separate login is needed
        // afterwards.
        call("resetPassword", json("account", account, "password", newPassword, "verifyCode", verifyCode), this::signIn, callback);
    }

    @Override
    public void loginWithOpenId(ACThirdPlatform platform, String openId, String accessToken, PayloadCallback<ACUserInfo> callback) {
        // The enum constant's name, for example WEIXIN, is the platform string sent.
        call("loginWithOpenId", json("platform", platform.name(), "openId", openId, "accessToken", accessToken), this::signIn, callback);
    }

    @Override
    public void bindWithOpenId(ACThirdPlatform platform, String openId, String accessToken, VoidCallback callback) {
        call("bindWithOpenId", json("platform", platform.name(), "openId", openId, "accessToken", accessToken), callback);
    }

    @Override
    public void bindWithAccount(String platform, String openId, String accessToken, String newOpenId, String newAccessToken, VoidCallback callback) {
        // Unlike bindWithOpenId, the platform here is a free string; the tests pass "QQ", the enum
        // name.
        call("bindWithAccount", json("platform", platform, "openId", openId, "accessToken", accessToken,
                "newOpenId", newOpenId, "newAccessToken", newAccessToken), callback);
    }

    @Override
    public void listAllOpenIds(PayloadCallback<List<ACOpenIdInfo>> callback) {
        // Keeps the answer array's order; a missing platform or openId field in any entry fails
        // the whole call.
        call("listAllOpenIds", json(), answer -> {
            JSONArray openIds = answer.getJSONArray("openIds");
            List<ACOpenIdInfo> list = new ArrayList<>();
            for (int i = 0; i < openIds.length(); i++) {
                JSONObject openId = openIds.getJSONObject(i);
                list.add(new ACOpenIdInfo(openId.getString("platform"), openId.getString("openId")));
            }
            return list;
        }, callback);
    }

    @Override
    public void setAvatar(byte[] avatar, VoidCallback callback) {
        // NO_WRAP keeps line breaks out of the Base64 text. This overload and the next send the
        // same request and differ only in whether the answer's avatar string is handed back.
        call("setAvatar", json("avatar", Base64.encodeToString(avatar, Base64.NO_WRAP)), callback);
    }

    @Override
    public void setAvatar(byte[] avatar, PayloadCallback<String> callback) {
        call("setAvatar", json("avatar", Base64.encodeToString(avatar, Base64.NO_WRAP)), answer -> answer.getString("avatar"), callback);
    }

    @Override
    public void setUserProfile(ACObject userProfile, VoidCallback callback) {
        try {
            // toJson can throw before any request is made; the error then reaches the callback at
            // once on the calling thread, not through the main looper.
            call("setUserProfile", json("profile", ACObjectMarshaller.toJson(userProfile)), callback);
        } catch (JSONException e) {
            callback.error(new ACException(ACException.INTERNAL_ERROR, e.toString()));
        }
    }

    @Override
    public void getUserProfile(PayloadCallback<ACObject> callback) {
        // Fills a fresh ACObject with the top-level keys of the answer's profile object.
        call("getUserProfile", json(), answer -> ACObjectMarshaller.fromJson(new ACObject(), answer.getJSONObject("profile")), callback);
    }

    @Override
    public void getPublicProfiles(List<Long> userIds, PayloadCallback<List<ACObject>> callback) {
        // new JSONArray copies the ids in list order. The answer may hold fewer profiles than ids
        // asked for.
        call("getPublicProfiles", json("userIds", new JSONArray(userIds)), answer -> {
            JSONArray profiles = answer.getJSONArray("profiles");
            List<ACObject> list = new ArrayList<>();
            for (int i = 0; i < profiles.length(); i++) {
                list.add(ACObjectMarshaller.fromJson(new ACObject(), profiles.getJSONObject(i)));
            }
            return list;
        }, callback);
    }

    @Override
    public long getUserId() {
        // Gives 0 when no user is stored, since PreferencesUtils.getLong defaults to 0.
        return PreferencesUtils.getLong(AC.context, KEY_USERID);
    }

    @Override
    public boolean isLogin() {
        // Both the id and the token must be stored. send uses this to decide whether to add the
        // auth headers.
        return getUserId() != 0 && PreferencesUtils.getString(AC.context, KEY_TOKEN) != null;
    }

    @Override
    public void logout() {
        // Only local state changes: no request is sent, and later calls simply go out without
        // userId and token headers.
        PreferencesUtils.remove(AC.context, KEY_USERID, KEY_TOKEN, KEY_TOKEN_EXPIRE, KEY_REFRESH_TOKEN, KEY_REFRESH_TOKEN_EXPIRE);
    }

    /**
     * Trades the refresh token for a new access token on the calling thread.
     */
    @Override
    public void updateAccessToken() throws ACException {
        // Blocks, so it must not run on the main thread. After logout the refresh token is null,
        // its key drops out of the body, and the service's refusal comes back as the ACException.
        JSONObject answer = send("updateAccessToken", json("refreshToken", PreferencesUtils.getString(AC.context, KEY_REFRESH_TOKEN)));
        try {
            // Only the access token and its expiry change; the stored refresh token is kept.
            PreferencesUtils.putString(AC.context, KEY_TOKEN, answer.getString("token"));
            PreferencesUtils.putLong(AC.context, KEY_TOKEN_EXPIRE, answer.getLong("tokenExpire"));
        } catch (JSONException e) {
            throw new ACException(ACException.INTERNAL_ERROR, e.toString());
        }
    }

    /**
     * Keeps the user id and tokens of an answer that logs a user in.
     */
    private ACUserInfo signIn(JSONObject answer) throws JSONException {
        // userId, the tokens and their expiries are required. A missing one throws JSONException
        // after the earlier puts have run, and the caller gets INTERNAL_ERROR.
        long userId = answer.getLong("userId");
        PreferencesUtils.putLong(AC.context, KEY_USERID, userId);
        PreferencesUtils.putString(AC.context, KEY_TOKEN, answer.getString("token"));
        PreferencesUtils.putLong(AC.context, KEY_TOKEN_EXPIRE, answer.getLong("tokenExpire"));
        PreferencesUtils.putString(AC.context, KEY_REFRESH_TOKEN, answer.getString("refreshToken"));
        PreferencesUtils.putLong(AC.context, KEY_REFRESH_TOKEN_EXPIRE, answer.getLong("refreshTokenExpire"));
        // optString with a null fallback gives null, not an empty string, for an absent field.
        return new ACUserInfo(userId, answer.optString("nickName", null), answer.optString("phone", null), answer.optString("email", null));
    }

    /**
     * Keys and values alternate: json("account", a, "usage", 1) gives {"account":a,"usage":1}. A
     * null value leaves its key out, because JSONObject.put removes the key. Every key must be a
     * String, or the cast fails.
     */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // Unchecked, so the many call sites need no try block. JSONObject.put throws
            // JSONException for a null key or for NaN and infinite numbers.
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private void call(String method, JSONObject body, final VoidCallback callback) {
        // Adapts a VoidCallback: the parser yields null and success drops it, so only the arrival
        // of a 200 answer matters.
        call(method, body, answer -> null, new PayloadCallback<Object>() {
            @Override
            public void success(Object result) {
                callback.success();
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
    }

    /**
     * Sends the request on a thread of its own and hands the parsed answer, or the error, to the
     * callback on the main looper.
     */
    private <T> void call(final String method, final JSONObject body, final Parser<T> parser, final PayloadCallback<T> callback) {
        // Starts one new thread per call, with no pool and no cancel, so concurrent calls may
        // finish in any order.
        new Thread(() -> {
            try {
                T result = parser.parse(send(method, body));
                mainHandler.post(() -> callback.success(result));
            } catch (Exception e) {
                // An ACException from send keeps its service code. Anything else, including a
                // parser failure, becomes INTERNAL_ERROR with the exception's text.
                ACException error = e instanceof ACException ? (ACException) e : new ACException(ACException.INTERNAL_ERROR, e.toString());
                mainHandler.post(() -> callback.error(error));
            }
        }).start();
    }

    private JSONObject send(String method, JSONObject body) throws ACException {
        HttpURLConnection connection = null;
        try {
            // Built on every request from ACConfiguration; for method "login" the path ends in
            // /login after the service name and version.
            URL url = new URL(ACConfiguration.getAppGatewayAddr() + "/" + ACConfiguration.ACCOUNT_SERVICE_NAME
                    + "/v" + ACConfiguration.ACCOUNT_SERVICE_VERSION + "/" + method);
            connection = (HttpURLConnection) url.openConnection();
            // The configured timeouts are multiplied by 1000 because the connection takes
            // milliseconds.
            connection.setConnectTimeout(ACConfiguration.CONNECT_TIMEOUT * 1000);
            connection.setReadTimeout(ACConfiguration.READ_TIMEOUT * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Calls made before sign-in, such as login or sendVerifyCode, go out without the
            // userId and token headers.
            if (isLogin()) {
                connection.setRequestProperty("userId", String.valueOf(getUserId()));
                connection.setRequestProperty("token", PreferencesUtils.getString(AC.context, KEY_TOKEN));
            }
            OutputStream out = connection.getOutputStream();
            // The body must be written before getResponseCode, which sends the request and waits
            // for the status.
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // On a non-200 status getInputStream would throw, so the error stream is read instead.
            // It can be null when the answer has no body, and an empty object is parsed in that
            // case.
            InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            JSONObject answer = new JSONObject(in == null ? "{}" : new String(ACUtils.inToBytes(in), "UTF-8"));
            if (status != HttpURLConnection.HTTP_OK) {
                // A body's own errorCode and error win. For example, a 401 whose body lacks both
                // becomes ACException(401, the status line's reason phrase).
                throw new ACException(answer.optInt("errorCode", status), answer.optString("error", connection.getResponseMessage()));
            }
            return answer;
        } catch (ACException e) {
            throw e;
        } catch (Exception e) {
            throw new ACException(ACException.INTERNAL_ERROR, e.toString());
        } finally {
            if (connection != null) {
                // Runs on every path, whether the request succeeded or failed.
                connection.disconnect();
            }
        }
    }
}
