/*
 * Holds process-wide static settings for reaching the cloud: a run mode and a server region, set
 * through setMode and setRegional, decide which router and gateway URL the getters build. Mode 0
 * selects the sandbox host, which setRouterAddr can replace, for all three URLs; any other mode
 * picks a production host by region, and an unknown region falls back to the China host. The
 * getters read the static fields on every call, so mode, region and sandbox host must be set
 * before URLs are fetched, and setMode also switches debug logging. The other constants are
 * service names with their versions and storage keys for the user's id and tokens.
 */
package com.bradalin.common;

import com.bradalin.utils.LogUtil;

/**
 * All state is static, so one call to a setter changes the result for every caller in the process.
 */
public class ACConfiguration {
    /**
     * 运行模式：0 沙盒环境，1 正式环境
     */
    private static int MODE = 1;
    /**
     * 服务器区域：0 中国，1 东南地区，2 华东地区，3 北美地区，4 欧洲地区
     */
    private static int REGIONAL = 0;

    /**
     * auth timeout 单位为秒,默认5分钟
     */
    public static int AUTH_TIMEOUT = 300;
    /**
     * app网络连接超时，单位为秒,默认5s
     */
    public static int CONNECT_TIMEOUT = 5;
    /**
     * app网络读取超时，单位为秒,默认5s
     */
    public static int READ_TIMEOUT = 5;
    /**
     * 账号服务
     */
    public static final String ACCOUNT_SERVICE_NAME="zc-account";
    public static final int ACCOUNT_SERVICE_VERSION=1;


    /**
     * 绑定服务
     */
    public static final String BIND_SERVICE_NAME="zc-bind";
    public static final int BIND_SERVICE_VERSION=1;

    /**
     * 仓库服务
     */
    public static final String WAREHOUSE_SERVICE_NAME="zc-warehouse";
    public static final int WAREHOUSE_SERVICE_VERSION=1;

    /**
     * 在线升级(ota)服务
     */
    public static final String OTA_SERVICE_NAME="zc-ota";
    public static final int OTA_SERVICE_VERSION=1;

    /**
     * 定时器服务
     */
    public static final String TIMER_SERVICE_NAME="zc-timer-task";
    public static final int TIMER_SERVICE_VERSION=1;

    /**
     * blobstore服务
     */
    public static final String BLOBSTORE_SERVICE_NAME="zc-blobstore";
    public static final int BLOBSTORE_SERVICE_VERSION=1;

    /**
     * feedback服务
     */
    public static final String FEEDBACK_SERVICE_NAME="zc-feedback";
    public static final int FEEDBACK_SERVICE_VERSION=1;

    /**
     * pm25服务
     */
    public static final String PM25_SERVICE_NAME="zc-pm25";
    public static final int PM25_SERVICE_VERSION=1;

    /**
     * 排行榜服务
     */
    public static final String RANKING_SERVICE_NAME="zc-ranking";
    public static final int RANKING_SERVICE_VERSION=1;

    /**
     * 产品服务
     */
    public static final String PRODUCT_SERVICE_NAME="zc-product";
    public static final int PRODUCT_SERVICE_VERSION=1;

    /***
     * 测试环境路由地址，可通过setRouterAddr修改
     */
    private static String SANDBOX_ROUTER_ADDR = "test.ablecloud.cn";

    /***
     * 正式环境路由地址, 默认为中国服务器
     */
    private static final String ONLINE_ROUTER_ADDR_CHINA = "router.ablecloud.cn";
    /**
     * Used only by getRouterAddr and getHttpsRouterAddr for REGIONAL 1, 4 and 3; there is no
     * router entry for region 2, so that region is routed to the China router.
     */
    private static final String ONLINE_ROUTER_ADDR_SOUTHEAST = "earouter.ablecloud.cn";
    private static final String ONLINE_ROUTER_ADDR_CENTERAL_EUPOPE = "eurouter.ablecloud.cn";
    private static final String ONLINE_ROUTER_ADDR_NORTH_AMERICA = "usrouter.ablecloud.cn";

    /***
     * 正式环境网关地址, 默认为中国服务器
     */
    private static final String ONLINE_APP_GATEWAY_ADDR_CHINA = "http://ws.ablecloud.cn:9001";
    /**
     * Unlike the router hosts, which the getters wrap with a scheme and a port, each gateway
     * constant is already a full URL on port 9001 and is returned as is.
     */
    private static final String ONLINE_APP_GATEWAY_ADDR_SOUTHEAST = "http://eaws.ablecloud.cn:9001";
    private static final String ONLINE_APP_GATEWAY_ADDR_EAST_CHINA = "http://ecws.ablecloud.cn:9001";
    private static final String ONLINE_APP_GATEWAY_ADDR_CENTERAL_EUPOPE = "http://euws.ablecloud.cn:9001";
    private static final String ONLINE_APP_GATEWAY_ADDR_NORTH_AMERICA = "http://usws.ablecloud.cn:9001";

    /**
     * userId存储key
     */
    public static final String KEY_USERID = "ablecloud_private_userId";

    /**
     * 用户token
     */
    public static final String KEY_TOKEN= "ablecloud_private_token";

    /**
     * 用户tokenExpire
     */
    public static final String KEY_TOKEN_EXPIRE = "ablecloud_private_token_expire";

    /**
     * 用户refreshToken
     */
    public static final String KEY_REFRESH_TOKEN = "ablecloud_private_refresh_token";

    /**
     * 用户refreshTokenExpire
     */
    public static final String KEY_REFRESH_TOKEN_EXPIRE = "ablecloud_private_fefresh_token_expire";

    /**
     * sharedPreferences store key header
     */
    public static final String KEY_HEAD = "ablecloud_private";


    /**
     * Any value other than 0 counts as production here and in every getter; debug logging is
     * turned on only for 0.
     */
    public static void setMode(int mode) {
        ACConfiguration.MODE = mode;
        // 沙盒环境下打开调试日志
        if(MODE==0) {
            LogUtil.setDebug(true);
        } else {
            LogUtil.setDebug(false);
        }
    }

    /**
     * No range check: a value outside 0 to 4 is stored and makes every getter fall back to the
     * China hosts.
     */
    public static void setRegional(int regional) {
        ACConfiguration.REGIONAL = regional;
    }

    public static int getMode() {
        return MODE;
    }

    public static int getRegional() {
        return REGIONAL;
    }

    /**
     * Replaces only the sandbox host, since the production hosts are constants; pass a bare host
     * name, because the getters add the scheme and port around it.
     */
    public static void setRouterAddr(String routerAddr) {
        ACConfiguration.SANDBOX_ROUTER_ADDR = routerAddr;
    }

    /**
     * Builds a plain HTTP URL on port 5000. Example: mode 1 with region 3 gives the North America
     * router; mode 1 with region 2 gives the China router, since region 2 has no branch of its
     * own.
     */
    public static String getRouterAddr() {
        if (getMode()==0) {
            return "http://"+SANDBOX_ROUTER_ADDR+":5000";
        } else {
            if(getRegional()== 4)
                return "http://" + ONLINE_ROUTER_ADDR_CENTERAL_EUPOPE + ":5000";
            else if (getRegional()==3)
                return "http://"+ONLINE_ROUTER_ADDR_NORTH_AMERICA+":5000";
            else if (getRegional()==1)
                return "http://"+ONLINE_ROUTER_ADDR_SOUTHEAST+":5000";
            else
                return "http://"+ONLINE_ROUTER_ADDR_CHINA+":5000";
        }
    }

    /**
     * Makes the same host choice as getRouterAddr but over HTTPS on port 9005; when a region is
     * added, both branch lists need the same change.
     */
    public static String getHttpsRouterAddr() {
        if (getMode()==0) {
            return "https://"+SANDBOX_ROUTER_ADDR+":9005";
        } else {
            if(getRegional()== 4)
                return "https://" + ONLINE_ROUTER_ADDR_CENTERAL_EUPOPE + ":9005";
            else if (getRegional()==3)
                return "https://"+ONLINE_ROUTER_ADDR_NORTH_AMERICA+":9005";
            else if (getRegional()==1)
                return "https://"+ONLINE_ROUTER_ADDR_SOUTHEAST+":9005";
            else
                return "https://"+ONLINE_ROUTER_ADDR_CHINA+":9005";
        }
    }

    /**
     * Unlike the router getters, this one has a branch for region 2 (east China). In sandbox mode
     * it reuses the sandbox router host on port 9001, the same port as the production gateways.
     */
    public static String getAppGatewayAddr() {
        if (getMode()==0) {
            return "http://"+SANDBOX_ROUTER_ADDR+":9001";
        } else {
            if (getRegional()==1)
                    return ONLINE_APP_GATEWAY_ADDR_SOUTHEAST;
            else if (getRegional()==2)
                    return ONLINE_APP_GATEWAY_ADDR_EAST_CHINA;
            else if (getRegional()==3)
                    return ONLINE_APP_GATEWAY_ADDR_NORTH_AMERICA;
            else if (getRegional()== 4)
                    return ONLINE_APP_GATEWAY_ADDR_CENTERAL_EUPOPE;
            else
                    return ONLINE_APP_GATEWAY_ADDR_CHINA;
        }
    }
}
