package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * 用户中心接口，管理用户账号信息
 */
public interface ACAccountMgr {
    /**
     * 发送验证码
     * @param account 手机号或者邮箱
     * @param usage 用途
     * @param callback 回调
     */
    void sendVerifyCode(String account,int usage, VoidCallback callback);

    /**
     * 检测验证码是否有效
     * @param account 账号，手机号或者邮箱
     * @param verifyCode 验证码
     * @param callback 回调
     */
    void checkVerifyCode(String account,String verifyCode, PayloadCallback<Boolean> callback);

    /**
     * 注册普通用户
     * @param account 手机号或邮箱
     * @param password 密码
     * @param nickName 用户昵称，用于显示
     * @param verifyCode 验证码，验证手机或邮箱有效性
     * @param tag tag
     * @param callback 回调
     */
    void register(String account, String password, String nickName, String verifyCode, String tag, PayloadCallback<ACUserInfo> callback);

    /**
     * 登录普通用户
     * @param account 手机号或邮箱
     * @param password 密码
     * @param callback 回调
     */
    void login(String account, String password, PayloadCallback<ACUserInfo> callback);


    /**
     * 检测邮箱或手机号是否已注册
     * @param account 手机号或者邮箱
     * @param callback 回调
     */
    void checkExist(String account,PayloadCallback<Boolean> callback);

    /**
     * 修改电话
     * @param password 密码
     * @param newPhone 新电话
     * @param verifyCode 验证码
     * @param callback 回调
     */
    void changePhone(String password, String newPhone, String verifyCode, VoidCallback callback);

    /**
     * 修改邮箱
     * @param password 密码
     * @param newEmail 新email
     * @param verifyCode 验证码
     * @param callback 回调
     */
    void changeEmail(String password, String newEmail, String verifyCode, VoidCallback callback);

    /**
     * 修改昵称
     * @param newNickName 新昵称
     * @param callback 回调
     */
    void changeNickName(String newNickName, VoidCallback callback);

    /**
     * 修改密码
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param callback 回调
     */
    void changePassword(String oldPassword, String newPassword, VoidCallback callback);

    /**
     * 重置密码
     * @param account 邮箱或号码
     * @param newPassword 新密码
     * @param verifyCode 验证码
     * @param callback 回调
     */
    void resetPassword(String account, String newPassword, String verifyCode, PayloadCallback<ACUserInfo> callback);

    /**
     * 登录三方联合登录
     * @param platform 平台
     * @param openId 用户openid
     * @param accessToken 用户accessToken
     * @param callback 回调
     */
    void loginWithOpenId(ACThirdPlatform platform, String openId, String accessToken, PayloadCallback<ACUserInfo> callback);

    /**
     * 绑定账号到已有用户
     * @param platform 平台
     * @param openId openId
     * @param accessToken accessToken
     * @param callback 回调
     */
    void bindWithOpenId(ACThirdPlatform platform, String openId, String accessToken, VoidCallback callback);


    /**
     * 绑定现有账号到已有用户
     * @param platform 平台
     * @param openId openId
     * @param accessToken accessToken
     * @param newOpenId newOpenId
     * @param newAccessToken newAccessToken
     * @param callback 回调
     */
    void bindWithAccount(String platform, String openId, String accessToken, String newOpenId, String newAccessToken, VoidCallback callback);

    /**
     * 列出用户所有OpenId(即列出所有三方平台已绑定信息)
     * @param callback 回调
     */
    void listAllOpenIds(PayloadCallback<List<ACOpenIdInfo>> callback);

    /**
     * 设置用户头像
     * @param avatar 图片字节流
     * @param callback 回调
     */
    void setAvatar(byte[] avatar, VoidCallback callback);

    /**
     * 设置用户头像
     * @param avatar 图片字节流
     * @param callback 回调(返回的头像地址)
     */
    void setAvatar(byte[] avatar, PayloadCallback<String> callback);

    /**
     * 设置用户信息
     * @param userProfile 用户信息，可以自定义字段
     * @param callback 回调
     */
    void setUserProfile(ACObject userProfile, VoidCallback callback);

    /**
     * 获取用户信息
     * @param callback 回调
     */
    void getUserProfile(PayloadCallback<ACObject> callback);

    /**
     * 获取多个用户公共信息
     * @param userIds 需要获取的用户id
     * @param callback 回调
     */
    void getPublicProfiles(List<Long> userIds, PayloadCallback<List<ACObject>> callback);

    /**
     * 获取当前用户id
     * @return 用户id
     */
    long getUserId();

    /**
     * 返回用户是否已经登录
     * @return 用户登录状态
     */
    boolean isLogin();

    /**
     * 登出用户
     */
    void logout();

    /**
     * 更新accessToken
     *
     * @throws ACException 更新失败
     */
    void updateAccessToken() throws ACException;
}
