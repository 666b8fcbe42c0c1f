/*
 * Describes one device found on the local network: its subdomain id, IP address and physical id,
 * plus protocol version, LAN mode and security mode that are set after construction. Equality
 * needs the exact class ACDeviceFind with the same subdomain id and physical id, while the hash
 * uses the physical id alone, so equal objects always hash alike and the type can serve as a set
 * or map key. The IP and the modes take no part in equality.
 */
package com.bradalin.service;

import java.io.Serializable;

public class ACDeviceFind implements Serializable {
    private static final long serialVersionUID = 0x01000010L;
    /**
     * Candidate values for lanMode; nothing in this class checks lanMode against them.
     */
    public static final int TCP_MODE = 0;
    public static final int UDP_MODE = 1;
    public static final int HTTP_MODE = 2;

    protected int version;                         //协议版本号
    protected long subDomainId;                    //设备所属子域id
    protected String ip;                           //设备ip
    protected String physicalDeviceId;             //设备物理id
    protected int lanMode;                         //局域网模式
    protected int securityMode;                    //安全模式

    public ACDeviceFind() {
    }

    public ACDeviceFind(long subDomainId, String ip, String physicalDeviceId) {
        this.subDomainId = subDomainId;
        this.ip = ip;
        this.physicalDeviceId = physicalDeviceId;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setLanMode(int lanMode) {
        this.lanMode = lanMode;
    }

    public int getLanMode() {
        return lanMode;
    }

    public void setSecurityMode(int securityMode) {
        this.securityMode = securityMode;
    }

    public int getSecurityMode() {
        return securityMode;
    }

    @Override
    public int hashCode() {
        // A device made with the no-argument constructor has a null physicalDeviceId, so hashing
        // it throws NullPointerException.
        return this.physicalDeviceId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() instead of using instanceof means an ACDeviceFindDetail is never
        // equal to an ACDeviceFind with the same ids.
        if (o != null && o.getClass() == ACDeviceFind.class) {
            ACDeviceFind deviceFind = (ACDeviceFind) o;
            return deviceFind.subDomainId == subDomainId && deviceFind.physicalDeviceId.equals(physicalDeviceId);
        }
        return false;
    }

    @Override
    public String toString() {
        return "ACDeviceFind{" +
                "version=" + version +
                ", subDomainId=" + subDomainId +
                ", ip='" + ip + '\'' +
                ", physicalDeviceId='" + physicalDeviceId + '\'' +
                ", lanMode=" + lanMode +
                ", securityMode=" + securityMode +
                '}';
    }
}
