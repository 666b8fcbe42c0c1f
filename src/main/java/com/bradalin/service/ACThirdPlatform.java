/*
 * Each constant's name() is the platform string sent to the service.
 */
package com.bradalin.service;

/**
 * The third-party platforms whose open ids an account can use.
 */
public enum ACThirdPlatform {
    QQ, WEIXIN, WEIBO, FACEBOOK, TWITTER
}
