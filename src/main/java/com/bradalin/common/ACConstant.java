/*
 * Shared result codes for network pairing and device discovery, each a distinct int from 0 to 10,
 * plus a static list of found devices that any caller may read or replace.
 */
package com.bradalin.common;

import com.bradalin.service.ACDeviceFind;

import java.util.List;

public class ACConstant {
    public static List<ACDeviceFind> deviceFinds;
    //WifiLink link返回码
    public static final int LINK_ERROR = 0;
    public static final int LINK_SUC = 1;
    public static final int LINK_FINISH = 2;
    public static final int FIND_ERROR = 3;
    public static final int FIND_DEVICE = 4;
    public static final int FIND_DEVICES = 5;

    public static final int FIND_STATUS_ERROR = 6;
    public static final int FIND_STATUS_SUC = 7;

    //ApLink link的返回码
    public static final int AP_LINK_ERROR = 8;
    public static final int AP_LINK_SUC = 9;
    //ApLink 搜索定时
    public static final int AP_LINK_TIMER = 10;
}
