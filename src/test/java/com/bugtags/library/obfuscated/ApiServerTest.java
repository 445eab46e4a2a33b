/*
 * Checks how ApiServer builds endpoint URLs from its host. With a test host, a URL is https, then
 * the host, then the endpoint path, and an endpoint's key puts a leading tag in front of that URL.
 * With an online host, the full URL carries the host's prefix, but getEndpointUrl returns a fixed
 * separate host.
 */
package com.bugtags.library.obfuscated;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {

    @Test
    public void endpointUrlsFollowTheHostAndOnlineUsesTheExclusiveUrl() {
        ApiServer.setHost(new ApiHost("localhost:8443", "test"), RuntimeEnvironment.getApplication());
        assertEquals("https://localhost:8443/api/stat/init", ApiServer.getEndpointUrl(ApiEndpoint.INIT));
        assertEquals("1:https://localhost:8443/api/passport/login", ApiEndpoint.PASSPORT.getKey());

        ApiHost online = new ApiHost("localhost:8443", "online");
        // The prefix goes in front of the host name, which gives m.localhost in the full URL.
        online.setPrefix("m.");
        ApiServer.setHost(online, RuntimeEnvironment.getApplication());
        assertEquals("https://m.localhost:8443/api/members/", ApiEndpoint.MEMBERS.getFullUrl());
        assertEquals("https://exclusive.tracker.example/api/members/", ApiServer.getEndpointUrl(ApiEndpoint.MEMBERS));
    }
}
