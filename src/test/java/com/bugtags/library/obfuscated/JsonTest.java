/*
 * Tests that JsonWrapper answers missing keys and bad text with empty values instead of throwing,
 * and that BugtagsConfig writes its options as one JSON object through JsonStreamWriter.
 */
package com.bugtags.library.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {

    @Test
    public void missingKeysAndBadTextAnswerEmptyInsteadOfFailing() {
        JsonWrapper init = JsonWrapper.parse("{\"data\":{\"mode\":2}}");
        // A child of a missing key is an empty wrapper, whose reads give "" and 0.
        JsonWrapper missing = init.child("data").child("dp");
        assertEquals(0, missing.length());
        assertFalse(missing.has("p"));
        assertEquals("", missing.optString("avatar"));
        assertEquals(0, missing.optInt("mode"));
        assertEquals(2, init.child("data").optInt("mode"));

        // Malformed text parses to an empty wrapper that prints as "".
        JsonWrapper broken = JsonWrapper.parse("{not json");
        assertEquals(0, broken.length());
        assertEquals("", broken.toString());
    }

    @Test
    public void optionsAreWrittenAsOneJsonObject() throws Exception {
        BugtagsConfig config = new BugtagsConfig.Builder()
                .trackingCrashLog(false)
                .versionName("1.2")
                .versionCode(12)
                .build();
        StringWriter out = new StringWriter();
        JsonStreamWriter writer = new JsonStreamWriter(out);
        config.toStream(writer);
        // Closing the writer before reading the output ensures all of it is in the StringWriter.
        writer.close();
        // Key order is fixed; options left unset are written as true, and version and build come
        // from versionName and versionCode.
        assertEquals("{\"trackingConsoleLog\":true,\"trackingCrashes\":false,\"trackingUserSteps\":true,"
                + "\"trackingUserLocation\":true,\"crashWithScreenshot\":true,\"version\":\"1.2\",\"build\":12}",
                out.toString());
    }
}
