/*
 * STAND-IN for the cloud's account service, a sign-in service that can't be had here: a plain
 * HTTP server on loopback that keeps its users in memory and answers each method that the SDK's
 * ACAccountManager calls (POST /zc-account/v1/{method}, JSON in and out). Verify codes are made up
 * per account and read with verifyCode(account), as a text message would bring them. Third-party
 * access tokens can't be checked here: any one that isn't empty is taken.
 */
package standin;

import com.bradalin.utils.ACUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServiceStandIn implements Closeable {
    public static final int BAD_REQUEST = 3001, NOT_LOGGED_IN = 3002, WRONG_PASSWORD = 3003,
            WRONG_VERIFY_CODE = 3004, ACCOUNT_EXISTS = 3005, NO_SUCH_ACCOUNT = 3006, NO_SUCH_OPEN_ID = 3007;
    private static final long TOKEN_LIFE = 3600_000L, REFRESH_TOKEN_LIFE = 30 * 24 * 3600_000L;
    private final int port;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private HttpServer server;

    private static class User {
        long id;
        String phone, email, password, nickName, token, refreshToken, avatar;
        long tokenExpire, refreshTokenExpire;
        JSONObject profile = new JSONObject();
        Map<String, String> openIds = new LinkedHashMap<>(); // open id -> platform
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public AccountServiceStandIn(int port) {
        this.port = port;
    }

    public AccountServiceStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/zc-account/v1/", this::handle);
        server.start();
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The last verify code sent to the account, as its owner would read it. */
    public synchronized String verifyCode(String account) {
        return verifyCodes.get(account);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(ACUtils.inToBytes(exchange.getRequestBody()), "UTF-8"));
            answer = answer(path.substring(path.lastIndexOf('/') + 1), request, exchange);
        } catch (Failure e) {
            status = 400;
            answer = error(e.code, e.getMessage());
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = error(BAD_REQUEST, e.toString());
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("errorCode", code).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(String method, JSONObject q, HttpExchange exchange) throws Failure, JSONException {
        JSONObject a = new JSONObject();
        switch (method) {
            case "sendVerifyCode":
                verifyCodes.put(q.getString("account"), String.format("%06d", random.nextInt(1000000)));
                return a;
            case "checkVerifyCode":
                return a.put("valid", q.getString("verifyCode").equals(verifyCodes.get(q.getString("account"))));
            case "checkExist":
                return a.put("exist", find(q.getString("account")) != null);
            case "register": {
                String account = q.getString("account");
                checkCode(account, q.getString("verifyCode"));
                if (find(account) != null) {
                    throw new Failure(ACCOUNT_EXISTS, "account exists: " + account);
                }
                User user = newUser(q.optString("nickName", account));
                setAccount(user, account);
                user.password = q.getString("password");
                return signIn(user);
            }
            case "login":
                return signIn(checkPassword(find(q.getString("account")), q.getString("password")));
            case "resetPassword": {
                User user = find(q.getString("account"));
                if (user == null) {
                    throw new Failure(NO_SUCH_ACCOUNT, "no such account");
                }
                checkCode(q.getString("account"), q.getString("verifyCode"));
                user.password = q.getString("password");
                return signIn(user);
            }
            case "loginWithOpenId": {
                User user = withOpenId(q.getString("platform"), q.getString("openId"), q.getString("accessToken"));
                if (user == null) {
                    user = newUser(q.getString("openId"));
                    user.openIds.put(q.getString("openId"), q.getString("platform"));
                }
                return signIn(user);
            }
            case "updateAccessToken": {
                User user = user(exchange);
                if (user == null || !q.getString("refreshToken").equals(user.refreshToken) || user.refreshTokenExpire < System.currentTimeMillis()) {
                    throw new Failure(NOT_LOGGED_IN, "bad refresh token");
                }
                user.token = UUID.randomUUID().toString();
                user.tokenExpire = System.currentTimeMillis() + TOKEN_LIFE;
                return a.put("token", user.token).put("tokenExpire", user.tokenExpire);
            }
            case "getPublicProfiles": {
                JSONArray ids = q.getJSONArray("userIds"), profiles = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    User user = users.get(ids.getLong(i));
                    if (user != null) {
                        profiles.put(new JSONObject().put("userId", user.id).put("nickName", user.nickName).putOpt("avatar", user.avatar));
                    }
                }
                return a.put("profiles", profiles);
            }
        }
        User user = signedIn(exchange);
        switch (method) {
            case "changePhone":
            case "changeEmail": {
                String account = q.getString(method.equals("changePhone") ? "phone" : "email");
                checkPassword(user, q.getString("password"));
                checkCode(account, q.getString("verifyCode"));
                if (find(account) != null) {
                    throw new Failure(ACCOUNT_EXISTS, "account exists: " + account);
                }
                setAccount(user, account);
                return a;
            }
            case "changeNickName":
                user.nickName = q.getString("nickName");
                return a;
            case "changePassword":
                checkPassword(user, q.getString("oldPassword")).password = q.getString("newPassword");
                return a;
            case "bindWithOpenId":
                bind(user, q.getString("platform"), q.getString("openId"), q.getString("accessToken"));
                return a;
            case "bindWithAccount":
                // the user proves one open id of the platform and binds another one of it
                if (withOpenId(q.getString("platform"), q.getString("openId"), q.getString("accessToken")) != user) {
                    throw new Failure(NO_SUCH_OPEN_ID, "open id not bound to this user");
                }
                bind(user, q.getString("platform"), q.getString("newOpenId"), q.getString("newAccessToken"));
                return a;
            case "listAllOpenIds": {
                JSONArray openIds = new JSONArray();
                for (Map.Entry<String, String> openId : user.openIds.entrySet()) {
                    openIds.put(new JSONObject().put("platform", openId.getValue()).put("openId", openId.getKey()));
                }
                return a.put("openIds", openIds);
            }
            case "setAvatar":
                Base64.getDecoder().decode(q.getString("avatar"));
                user.avatar = "http://localhost:" + port + "/zc-account/v1/avatar/" + user.id;
                return a.put("avatar", user.avatar);
            case "setUserProfile":
                user.profile = q.getJSONObject("profile");
                return a;
            case "getUserProfile":
                return a.put("profile", user.profile);
            default:
                throw new Failure(BAD_REQUEST, "no such method: " + method);
        }
    }

    private User newUser(String nickName) {
        User user = new User();
        user.id = users.size() + 1;
        user.nickName = nickName;
        users.put(user.id, user);
        return user;
    }

    private static void setAccount(User user, String account) {
        if (account.contains("@")) {
            user.email = account;
        } else {
            user.phone = account;
        }
    }

    private User find(String account) {
        for (User user : users.values()) {
            if (account.equals(user.phone) || account.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    private User withOpenId(String platform, String openId, String accessToken) throws Failure {
        if (accessToken.isEmpty()) {
            throw new Failure(NOT_LOGGED_IN, "no access token");
        }
        for (User user : users.values()) {
            if (platform.equals(user.openIds.get(openId))) {
                return user;
            }
        }
        return null;
    }

    private void bind(User user, String platform, String openId, String accessToken) throws Failure {
        User holder = withOpenId(platform, openId, accessToken);
        if (holder != null) {
            holder.openIds.remove(openId);
        }
        user.openIds.put(openId, platform);
    }

    private void checkCode(String account, String verifyCode) throws Failure {
        if (!verifyCode.equals(verifyCodes.get(account))) {
            throw new Failure(WRONG_VERIFY_CODE, "wrong verify code");
        }
        verifyCodes.remove(account);
    }

    private static User checkPassword(User user, String password) throws Failure {
        if (user == null) {
            throw new Failure(NO_SUCH_ACCOUNT, "no such account");
        }
        if (!password.equals(user.password)) {
            throw new Failure(WRONG_PASSWORD, "wrong password");
        }
        return user;
    }

    private User user(HttpExchange exchange) {
        String userId = exchange.getRequestHeaders().getFirst("userId");
        return userId == null ? null : users.get(Long.parseLong(userId));
    }

    private User signedIn(HttpExchange exchange) throws Failure {
        User user = user(exchange);
        if (user == null || !user.token.equals(exchange.getRequestHeaders().getFirst("token")) || user.tokenExpire < System.currentTimeMillis()) {
            throw new Failure(NOT_LOGGED_IN, "not logged in");
        }
        return user;
    }

    private JSONObject signIn(User user) throws JSONException {
        long now = System.currentTimeMillis();
        user.token = UUID.randomUUID().toString();
        user.tokenExpire = now + TOKEN_LIFE;
        user.refreshToken = UUID.randomUUID().toString();
        user.refreshTokenExpire = now + REFRESH_TOKEN_LIFE;
        return new JSONObject().put("userId", user.id).put("nickName", user.nickName).putOpt("phone", user.phone).putOpt("email", user.email)
                .put("token", user.token).put("tokenExpire", user.tokenExpire)
                .put("refreshToken", user.refreshToken).put("refreshTokenExpire", user.refreshTokenExpire);
    }
}
