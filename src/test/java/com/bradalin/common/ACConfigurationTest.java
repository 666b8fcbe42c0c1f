/*
 * Checks how ACConfiguration builds its router, HTTPS router and gateway addresses from its static
 * mode, router and region settings. Each test sets the mode first, because the settings are static
 * and JUnit fixes no order between tests.
 */
package com.bradalin.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ACConfigurationTest {
    @Test
    public void sandboxAddressesUseTheRouterSetting() {
        ACConfiguration.setMode(0);
        ACConfiguration.setRouterAddr("localhost");
        // In mode 0 the given host gets http with port 5000, https with port 9005, and the gateway
        // port 9001.
        assertEquals("http://localhost:5000", ACConfiguration.getRouterAddr());
        assertEquals("https://localhost:9005", ACConfiguration.getHttpsRouterAddr());
        assertEquals("http://localhost:9001", ACConfiguration.getAppGatewayAddr());
    }

    @Test
    public void onlineAddressesFollowTheRegion() {
        ACConfiguration.setMode(1);
        // In mode 1 the region value picks the hosts, while the ports stay those of mode 0.
        ACConfiguration.setRegional(3);
        assertEquals("http://usrouter.ablecloud.cn:5000", ACConfiguration.getRouterAddr());
        assertEquals("https://usrouter.ablecloud.cn:9005", ACConfiguration.getHttpsRouterAddr());
        assertEquals("http://usws.ablecloud.cn:9001", ACConfiguration.getAppGatewayAddr());
        ACConfiguration.setRegional(2);
        assertEquals("http://router.ablecloud.cn:5000", ACConfiguration.getRouterAddr());
        assertEquals("http://ecws.ablecloud.cn:9001", ACConfiguration.getAppGatewayAddr());
        ACConfiguration.setRegional(0);
        assertEquals("http://ws.ablecloud.cn:9001", ACConfiguration.getAppGatewayAddr());
    }
}
