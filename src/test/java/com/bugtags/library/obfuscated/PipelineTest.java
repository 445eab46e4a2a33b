/*
 * Robolectric tests that drive the library's issue path against a local HTTPS tracker. Before each
 * test, a fresh server from Tracker.start is set as BugtagsCore.serverConfig, the core is
 * installed with an app key and default options, and the agent is read from CoreService. Most
 * tests send feedback or exceptions through that agent. They then check the JSON issues and
 * uploaded files the server recorded, and the files left in CacheManager's issue directory. One
 * test instead feeds the job queue and the relay IssueQueue with work that never reports back, to
 * check that only one item runs at a time.
 */
package com.bugtags.library.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bugtags.library.BugtagsOptions;
import com.bugtags.library.Tracker;
import com.bugtags.library.issue.pipeline.IssueCreateStep;
import com.bugtags.library.issue.pipeline.PipelineStep;
import com.bugtags.library.issue.pipeline.PipelineTask;
import com.bugtags.library.issue.pipeline.StepCallback;
import com.bugtags.library.issue.relay.IssueQueue;
import com.bugtags.library.utils.CacheManager;
import com.bugtags.stub.TrackerServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.bugtags.platform.PlatformCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PipelineTest {
    /**
     * Reassigned in aFailedSend... after the first server is stopped, so stop() closes whichever
     * server the field holds last.
     */
    private TrackerServer server;
    private Application app;
    /**
     * Read from CoreService only after install in start(), so each test gets the agent of the core
     * installed for it.
     */
    private PlatformApi core;

    @Before
    public void start() throws Exception {
        server = Tracker.start();
        // Set before install, and getHost yields "localhost:" plus the port this test's server
        // bound.
        BugtagsCore.serverConfig = new ApiHost(server.getHost(), "local");
        app = RuntimeEnvironment.getApplication();
        BugtagsCore.install(app, "app-key", 0, new BugtagsOptions.Builder().build());
        core = CoreService.getAgent();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void feedbackWithAnImageUploadsTheFileThenCreatesTheIssue() throws Exception {
        // Logged before the feedback, so the issue's btg_log is expected to end with this line.
        core.log("before feedback");
        // Three image bytes that the test expects to be uploaded as a file, with the issue then
        // pointing at that upload.
        core.sendFeedback("the button is grey", new ByteArrayInputStream(new byte[]{1, 2, 3}));

        Tracker.await(() -> server.issues().size() == 1);
        JSONObject issue = server.issues().get(0);
        assertEquals("the button is grey", issue.getString("des"));
        assertEquals(4, issue.getInt("type"));
        // The value under image.url is passed straight to server.file, so the test expects the
        // upload's key there; getting three bytes back means the whole stream was uploaded.
        String key = issue.getJSONObject("image").getString("url");
        assertEquals(3, server.file(key).length);
        JSONObject log = issue.getJSONObject("log");
        assertTrue(log.getString("btg_log").endsWith(": before feedback"));
        // After a successful send the stored copy must be removed, which leaves the issue
        // directory empty.
        Tracker.await(() -> new File(CacheManager.getIssueDir()).list().length == 0);
    }

    @Test
    public void anExceptionIsSentWithItsStack() throws Exception {
        core.sendException(new IllegalArgumentException("bad input"));
        Tracker.await(() -> server.issues().size() == 1);
        // The crash details sit under log.crash_log, with the exception's class as name and its
        // message inside the stack text.
        JSONObject crash = server.issues().get(0).getJSONObject("log").getJSONObject("crash_log");
        assertEquals("java.lang.IllegalArgumentException", crash.getString("name"));
        assertTrue(crash.getString("stack").contains("bad input"));
        assertEquals(1, server.issues().get(0).getInt("sub_type"));
        assertEquals(GlobalConfig.getSdkVersion(), server.issues().get(0).getString("sdk_version"));
    }

    @Test
    public void issuesWaitWhileUploadsAreNotAllowedAndAreSentOnFlush() throws Exception {
        // The shadow makes a connected mobile network, not Wi-Fi, the active one.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // With Wi-Fi only on and a mobile network active, the issue is expected to be stored and
        // not sent.
        core.setUploadDataOnlyViaWiFi(true);
        core.sendFeedback("on mobile data", null);
        // Waits until the issue exists as one stored file before flushing, so the flush has
        // something to hold back.
        Tracker.await(() -> new File(CacheManager.getIssueDir()).list().length == 1);
        core.flushUploads();
        // A fixed pause gives the flush time to send; no issue arriving within 300 ms is taken as
        // the flush being held back.
        Thread.sleep(300);
        assertEquals(0, server.issues().size());

        // Lifting the restriction and flushing again must deliver the stored issue.
        core.setUploadDataOnlyViaWiFi(false);
        core.flushUploads();
        Tracker.await(() -> server.issues().size() == 1);
        assertEquals("on mobile data", server.issues().get(0).getString("des"));
    }

    @Test
    public void aFailedSendStaysStoredAndTheSentCallbackRunsDespiteAThrowingCreateCallback() throws Exception {
        // Counts runs of the sent callback and is read by the await below.
        final AtomicInteger sent = new AtomicInteger();
        // This create callback throws, so the test checks that the send and the sent callback
        // still complete.
        core.setIssueCreateCallback(new PlatformCallback() {
            @Override
            public void run() {
                throw new IllegalStateException("host app bug");
            }
        });
        core.setIssueSentCallback(new PlatformCallback() {
            @Override
            public void run() {
                sent.incrementAndGet();
            }
        });
        // With the server down, the first send can only fail.
        server.stop();
        // A sticky battery broadcast of level 85 out of scale 100; the issue's
        // env.device.battery_level is then expected to be 85 / 100 = 0.85.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 85).putExtra("scale", 100));
        core.sendFeedback("while the server is down", null);
        Tracker.await(PipelineTest::oneIssueStoredAsFailed);

        // A fresh server replaces the stopped one, and the field is reassigned so that stop()
        // closes it and the assertions read its issues.
        server = Tracker.start();
        core.flushUploads();
        // The sent callback must run once even though the create callback threw.
        Tracker.await(() -> sent.get() == 1);
        assertEquals("while the server is down", server.issues().get(0).getString("des"));
        assertEquals(0.85, server.issues().get(0).getJSONObject("env").getJSONObject("device").getDouble("battery_level"), 0.001);
    }

    /**
     * True when the issue directory holds exactly one file and that file's JSON has
     * x-client-issue-upload-status 2, the value these tests treat as a failed send.
     */
    private static boolean oneIssueStoredAsFailed() throws Exception {
        String[] stored = new File(CacheManager.getIssueDir()).list();
        return stored.length == 1 && JsonWrapper.parse(IoUtils.read(CacheManager.getIssueDir() + "/" + stored[0]))
                .optInt("x-client-issue-upload-status") == 2;
    }

    @Test
    public void aRefusalOfAnUnlistedKindFailsTheSendAndKeepsTheIssue() throws Exception {
        // The keystore comes from the path in the tracker.keystore system property, so this server
        // presents a certificate from it.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("tracker.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back for the host below.
        HttpsServer refusing = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Every request gets HTTP 200 with a JSON body whose ret is 100999, so the test expects
        // the send to end stored as failed although the transport succeeded.
        refusing.createContext("/", exchange -> {
            // The request body is drained before the answer is written.
            exchange.getRequestBody().readAllBytes();
            byte[] answer = "{\"ret\":100999,\"msg\":\"refused\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        try {
            // Points the core at the refusing server for the rest of this test.
            ApiServer.setHost(new ApiHost("localhost:" + refusing.getAddress().getPort(), "local"), app);
            core.sendFeedback("refused", null);
            Tracker.await(PipelineTest::oneIssueStoredAsFailed);
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void theJobQueueRunsOneOwnerAtATime() {
        // The queue is built with networking switched on in its configuration.
        PlatformConfiguration configuration = new PlatformConfiguration();
        configuration.setNetworkEnabled(true);
        JobQueue queue = new JobQueue(configuration);
        final List<Job> started = new ArrayList<Job>();
        // Each job the queue starts is recorded through the assign listener.
        queue.setAssignListener(started::add);
        // Each of the two owners gives one job that never finishes, so only the first job may
        // start.
        queue.submit(new SilentOwner());
        queue.submit(new SilentOwner());
        assertEquals(1, started.size());
        // Failing the running job frees the queue, which then starts the second owner's job.
        queue.onJobFailed(started.get(0));
        assertEquals(2, started.size());

        // 003's relay queue keeps the same rule.
        final List<PipelineStep> running = new ArrayList<PipelineStep>();
        // The same check is made for the singleton relay queue, using steps that never call back.
        IssueQueue.getInstance().enqueue(new SilentTask(running));
        IssueQueue.getInstance().enqueue(new SilentTask(running));
        assertEquals(1, running.size());
        IssueQueue.getInstance().onFailure(running.get(0));
        assertEquals(2, running.size());
        // The second step is failed as well, so no step from this test stays running in the shared
        // singleton.
        IssueQueue.getInstance().onFailure(running.get(1));
    }

    /** Gives one issue step that never reports back. */
    private static class SilentTask implements PipelineTask {
        /**
         * Collects each step whose execute ran.
         */
        private final List<PipelineStep> running;
        /**
         * Set on the first call, so nextStep returns null afterwards and the task is one step
         * long.
         */
        private boolean given;

        SilentTask(List<PipelineStep> running) {
            this.running = running;
        }

        @Override
        public PipelineStep nextStep() {
            if (given) {
                return null;
            }
            given = true;
            // Its execute records the step and never calls the callback, so only the queue's
            // onFailure can move on.
            return new IssueCreateStep(this) {
                @Override
                public void execute(StepCallback callback) {
                    running.add(this);
                }
            };
        }

        /**
         * The step hooks do nothing, because the test watches execute alone.
         */
        @Override
        public void startStep(PipelineStep step) {
        }

        @Override
        public void finishStep(PipelineStep step) {
        }

        @Override
        public void abortStep(PipelineStep step) {
        }
    }

    @Test
    public void anIssueWithoutAStoreFileDeletesWithoutFailing() {
        // An Issue with a null store file, for which deleteFiles must not throw.
        com.bugtags.library.issue.Issue issue = new com.bugtags.library.issue.Issue();
        issue.setStoreFile(null);
        issue.deleteFiles();
    }

    /** Gives one job that never reports back. */
    private static class SilentOwner implements JobOwner {
        /**
         * Set on the first call, so nextJob returns null afterwards and the owner gives exactly
         * one job.
         */
        private boolean given;

        @Override
        public Job nextJob() {
            if (given) {
                return null;
            }
            given = true;
            // Its execute never calls the listener, so the job stays running until the test fails
            // it.
            return new Job(this) {
                @Override
                public void execute(JobListener listener) {
                }
            };
        }

        /**
         * The owner callbacks are empty, because the test watches only the assign listener.
         */
        @Override
        public void bindJob(Job job) {
        }

        @Override
        public void markSucceeded(Job job) {
        }

        @Override
        public void markFailed(Job job) {
        }
    }

    @Test
    public void theTrackingSwitchesAndUserDataDecideWhatTheIssueCarries() throws Exception {
        core.addUserStep("checkout");
        // seat is set and then removed, so user_data is expected to hold only plan.
        core.setUserData("plan", "gold");
        core.setUserData("seat", "12A");
        core.removeUserData("seat");
        core.sendFeedback("with logs", null);
        Tracker.await(() -> server.issues().size() == 1);
        JSONObject log = server.issues().get(0).getJSONObject("log");
        // While console tracking is on, the console log must contain this line.
        assertTrue(log.getString("console_log").contains("I/host(  1): console line"));
        assertTrue(log.getString("user_step").trim().endsWith("@custom: checkout"));
        assertEquals("{\"plan\":\"gold\"}", log.getString("user_data"));

        // With both kinds of tracking off and the user data cleared, the next issue must carry
        // empty console and step logs and an empty user_data object; the step added after
        // switching off is not recorded.
        core.setTrackingConsoleLog(false);
        core.setTrackingUserSteps(false);
        core.addUserStep("ignored");
        core.removeAllUserData();
        core.sendFeedback("without logs", null);
        Tracker.await(() -> server.issues().size() == 2);
        log = server.issues().get(1).getJSONObject("log");
        assertEquals("", log.getString("console_log"));
        assertEquals("", log.getString("user_step"));
        assertEquals("{}", log.getString("user_data"));
    }
}
