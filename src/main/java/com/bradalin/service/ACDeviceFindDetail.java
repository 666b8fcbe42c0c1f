/*
 * Extends a found device with link quality, link status and Wi-Fi version. The copy constructor
 * takes only the subdomain id, IP and physical id from its source, so version, LAN mode and
 * security mode start at 0 and must be set again when needed.
 */
package com.bradalin.service;

import java.io.Serializable;

public class ACDeviceFindDetail extends ACDeviceFind implements Serializable {

    protected int linkQuality;                         //链路质量
    protected int linkStatus;                          //链路状态
    protected String wifiVersion;

    public ACDeviceFindDetail(ACDeviceFind deviceFind) {
        super(deviceFind.getSubDomainId(), deviceFind.getIp(), deviceFind.getPhysicalDeviceId());
    }

    public int getLinkQuality() {
        return linkQuality;
    }

    public void setLinkQuality(int linkQuality) {
        this.linkQuality = linkQuality;
    }

    public int getLinkStatus() {
        return linkStatus;
    }

    public void setLinkStatus(int linkStatus) {
        this.linkStatus = linkStatus;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }

    public void setWifiVersion(String wifiVersion) {
        this.wifiVersion = wifiVersion;
    }

    /**
     * Leaves out the inherited version and mode fields, which the parent's toString prints.
     */
    @Override
    public String toString() {
        return "ACDeviceFindDetail{" +
                "subDomainId='" + subDomainId + '\'' +
                ", ip='" + ip + '\'' +
                ", physicalDeviceId='" + physicalDeviceId + '\'' +
                ", linkQuality=" + linkQuality +
                ", linkStatus=" + linkStatus +
                ", wifiVersion='" + wifiVersion + '\'' +
                '}';
    }
}
