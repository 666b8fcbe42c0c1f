/*
 * An immutable pair filled from the listAllOpenIds answer. platform is the string the service
 * sends, such as an ACThirdPlatform name, not the enum itself.
 */
package com.bradalin.service;

/**
 * A third-party open id bound to the user.
 */
public class ACOpenIdInfo {
    private String platform;
    private String openId;

    public ACOpenIdInfo(String platform, String openId) {
        this.platform = platform;
        this.openId = openId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public String toString() {
        return "ACOpenIdInfo{platform='" + platform + "', openId='" + openId + "'}";
    }
}
