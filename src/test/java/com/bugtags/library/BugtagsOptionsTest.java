/*
 * Tests BugtagsOptions from several sides. Builder values must be read back through
 * PlatformConfiguration and through the agent and UI configurations the core forms. Options
 * written as JSON and parsed back must keep their values, and absent keys must take defaults.
 * extraOptions must reject unknown keys and non-positive values.
 */
package com.bugtags.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bugtags.library.obfuscated.FeatureConfig;
import com.bugtags.library.obfuscated.JsonStreamWriter;
import com.bugtags.library.obfuscated.JsonWrapper;
import com.bugtags.library.obfuscated.PlatformConfiguration;

import io.bugtags.agent.AgentConfiguration;

import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BugtagsOptionsTest {

    @Test
    public void builderOptionsReachTheConfigurationsTheCoreReads() {
        BugtagsOptions options = new BugtagsOptions.Builder()
                .trackingCrashLog(false)
                .trackingAnr(true)
                .uploadDataOnlyViaWiFi(true)
                .trackingNetworkURLFilter(".*api.*")
                .enableCapturePlus(true)
                .enableUserSignIn(false)
                .extraOptions("BTGNetworkLogCapacityKey", 5)
                .build();

        PlatformConfiguration configuration =
                new PlatformConfiguration(RuntimeEnvironment.getApplication(), "key", 2, options);
        assertFalse(configuration.isTrackingCrashLog());
        assertTrue(configuration.isTrackingAnr());
        assertTrue(configuration.isUploadDataOnlyViaWiFi());
        assertEquals(2, configuration.getInvocationEvent());

        AgentConfiguration agent = BugtagsOptions.formAgentConfiguration(options);
        assertEquals(".*api.*", agent.getTrackingNetworkURLFilter());
        // The network-log capacity extra option, set to 5, comes out as the agent's transaction
        // limit.
        assertEquals(5, agent.getTransactionLimit());

        FeatureConfig ui = BugtagsOptions.formUiConfiguration(options);
        assertTrue(ui.isEnableCapturePlus());
        assertFalse(ui.isEnableUserSignIn());
        // The user-step capacity was never set, yet the extras hold 1000 for it, so build fills in
        // that default.
        assertEquals(Integer.valueOf(1000), options.getExtraOptions().get("BTGUserStepLogCapacityKey"));
    }

    @Test
    public void writtenKeysSurviveParseAndMissingKeysTakeTheDocumentedDefaults() throws Exception {
        BugtagsOptions written = new BugtagsOptions.Builder()
                .trackingUserSteps(false)
                .channel("beta")
                .trackingNetworkURLFilter(".*shop.*")
                .build();
        StringWriter out = new StringWriter();
        JsonStreamWriter writer = new JsonStreamWriter(out);
        written.toStream(writer);
        writer.close();

        // This object starts with sign-in off, yet it reads as on after parsing, so parse replaces
        // builder values with the written ones.
        BugtagsOptions read = new BugtagsOptions.Builder().enableUserSignIn(false).build();
        read.parse(JsonWrapper.parse(out.toString()));
        assertFalse(read.isTrackingUserSteps());
        // Console logging was never set on the written options but reads as true here, while the
        // empty document below gives false. So the written JSON carries the builder's default, and
        // a missing key falls to false.
        assertTrue(read.isTrackingConsoleLog());
        assertEquals("beta", read.getChannel());
        assertEquals(".*shop.*", read.getTrackingNetworkURLFilter());
        assertTrue(read.isEnableUserSignIn());

        BugtagsOptions empty = new BugtagsOptions.Builder().versionName("9").build();
        // Parsing an empty object resets console logging and sign-in to false and the URL filter
        // to null, while the builder's version name survives.
        empty.parse(JsonWrapper.parse("{}"));
        assertFalse(empty.isTrackingConsoleLog());
        assertFalse(empty.isEnableUserSignIn());
        assertEquals("9", empty.getVersionName());
        assertNull(empty.getTrackingNetworkURLFilter());
    }

    @Test
    public void extraOptionsRefuseUnknownKeysAndNonPositiveValues() {
        BugtagsOptions.Builder builder = new BugtagsOptions.Builder();
        try {
            builder.extraOptions("BTGUnknownKey", 10);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("illegal key: BTGUnknownKey", expected.getMessage());
        }
        try {
            // Zero counts as non-positive, so a capacity must be at least 1.
            builder.extraOptions("BTGConsoleLogCapacityKey", 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
