/*
 * Tests DownloadManager against a local HTTP server that serves one fixed 200 KB block. setUp
 * starts the server once per run and initialises the manager as the app does. serve answers Range
 * requests from the given offset and sends paths under /slow/ in timed pieces, so a download can
 * be caught mid-transfer. Each test passes a Recorder and pumps the main looper until a terminal
 * callback arrives, then checks the saved file, its resumption from a partial .tmp file,
 * cancellation and per-task progress.
 */
package com.dratetia.support.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dratetia.support.common.utils.SecurityUtils.CryptoUtils;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.listener.DownloadListener;
import com.dratetia.support.download.source.MemoryDataSource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    /**
     * 200 × 1024 = 204800 bytes, filled once with Random seed 7, so every test sees the same
     * content.
     */
    private static final byte[] CONTENT = new byte[200 * 1024];
    /**
     * Static, so one server on one port serves all tests of the class.
     */
    private static HttpServer server;
    /** Range headers received, as "path bytes=N-". */
    private static final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Counts pieces sent under /slow/ over the whole run; it is never reset between tests.
     */
    private static final AtomicInteger slowChunksSent = new AtomicInteger();

    /** A download listener as the app's callers write it, recording what it is told. */
    private static class Recorder extends DownloadListener {
        File completed;
        boolean canceled;
        TaskControlException error;
        long[] lastProgress;
        int progressCount;
        /**
         * Progress may be reported off the test thread, hence a thread-safe list for the URLs.
         */
        final List<String> progressUrls = new CopyOnWriteArrayList<>();

        @Override
        public void onProgress(DownloadInfo info, long complete, long total) {
            lastProgress = new long[]{complete, total};
            progressCount++;
            progressUrls.add(info.getUrl());
        }

        @Override
        public void onComplete(DownloadInfo info, File file) {
            completed = file;
        }

        @Override
        public void onCancel(DownloadInfo info) {
            canceled = true;
        }

        @Override
        public void onError(DownloadInfo info, TaskControlException e) {
            error = e;
        }

        boolean done() {
            return completed != null || canceled || error != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Created lazily on the first test only. Port 0 lets the system pick a free port on the
        // loopback address, and the cached pool lets a slow answer run beside others.
        if (server == null) {
            new Random(7).nextBytes(CONTENT);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", DownloadManagerTest::serve);
            server.start();
        }
        // as AppInitializer does, on the main thread; a second init is ignored
        DownloadManager.getInstance().init(new DownloadConfig.Builder(RuntimeEnvironment.getApplication()).build());
        // Waits up to about 1 s for MemoryDataSource to finish initialising before any download
        // starts.
        for (int i = 0; i < 100 && !MemoryDataSource.getInstance().isInitialized(); i++) {
            Thread.sleep(10);
        }
    }

    /** Serves CONTENT, from the Range offset with 206; under /slow/ in 4 KB pieces, 30 ms apart. */
    private static void serve(HttpExchange ex) {
        try {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(ex.getRequestURI().getPath() + " " + range);
                // For "bytes=50000-" the text between the six characters of "bytes=" and the '-'
                // is parsed, giving from = 50000.
                from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
            }
            if (from > 0) {
                // For from = 50000 this sends "bytes 50000-204799/204800".
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (CONTENT.length - 1) + "/" + CONTENT.length);
            }
            // 206 with 204800 − from bytes for a resumed request, otherwise 200 with the full
            // length.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, CONTENT.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                boolean slow = ex.getRequestURI().getPath().startsWith("/slow/");
                // Sends in 4096-byte pieces, 50 for the whole block; under /slow/ the 30 ms pauses
                // make that about 1.5 s.
                for (int at = from; at < CONTENT.length; at += 4096) {
                    out.write(CONTENT, at, Math.min(4096, CONTENT.length - at));
                    out.flush();
                    if (slow) {
                        slowChunksSent.incrementAndGet();
                        Thread.sleep(30);
                    }
                }
            }
        } catch (Exception ignored) {
            // the client went away (cancel)
        } finally {
            // Closed in finally, so the exchange is released even when a cancelled client drops
            // the connection mid-write.
            ex.close();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Up to 500 rounds of idling and 20 ms sleeps, about 10 s, ending at the Recorder's first
     * terminal callback.
     */
    private static void runMainUntil(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 500 && !recorder.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startWithListenerFetchesIntoTheDownloadFolderWithProgress() throws Exception {
        String url = url("/file/a.bin");
        Recorder recorder = new Recorder();

        DownloadManager.getInstance().startWithListener(url, recorder);
        runMainUntil(recorder);

        assertNull(recorder.error);
        assertNotNull(recorder.completed);
        // The finished file lies in the save folder, named by the MD5 of the URL with no
        // extension.
        assertEquals(new File(DownloadManager.getInstance().getSavePath(), CryptoUtils.md5(url)), recorder.completed);
        assertArrayEquals(CONTENT, Files.readAllBytes(recorder.completed.toPath()));
        assertEquals(recorder.completed, DownloadManager.getInstance().getCompletedFile(url));
        assertTrue(recorder.progressCount > 0);
        // The last progress call must report 204800 of 204800.
        assertArrayEquals(new long[]{CONTENT.length, CONTENT.length}, recorder.lastProgress);
    }

    @Test
    public void aPartialTmpFileIsResumedWithRange() throws Exception {
        String url = url("/file/b.bin");
        // A partial file named by the URL's MD5 plus ".tmp", holding the first 50000 bytes, makes
        // the manager resume from there.
        File tmp = new File(DownloadManager.getInstance().getSavePath(), CryptoUtils.md5(url) + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(CONTENT, 0, 50000);
        }
        Recorder recorder = new Recorder();

        DownloadManager.getInstance().startWithListener(url, recorder);
        runMainUntil(recorder);

        assertNotNull(recorder.completed);
        // The request asked for the rest from byte 50000, and the joined file equals CONTENT, so
        // the kept bytes and the new ones line up.
        assertTrue(ranges.contains("/file/b.bin bytes=50000-"));
        assertArrayEquals(CONTENT, Files.readAllBytes(recorder.completed.toPath()));
        assertFalse(tmp.exists());
    }

    @Test
    public void cancelUrlStopsARunningDownload() throws Exception {
        String url = url("/slow/c.bin");
        Recorder recorder = new Recorder();

        DownloadManager.getInstance().startWithListener(url, recorder);
        // Waits for three slow pieces, so the cancel lands while the transfer is running.
        for (int i = 0; i < 200 && slowChunksSent.get() < 3; i++) {
            Thread.sleep(10);
        }
        DownloadManager.getInstance().cancelUrl(url);
        runMainUntil(recorder);
        // A short sleep and one more idle let late callbacks run before the checks.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(recorder.canceled);
        assertNull(recorder.completed);
        assertNull(DownloadManager.getInstance().getCompletedFile(url));
        File tmp = new File(DownloadManager.getInstance().getSavePath(), CryptoUtils.md5(url) + ".tmp");
        // The temporary file stays shorter than the full 204800 bytes, so the transfer stopped
        // early.
        assertTrue(tmp.length() < CONTENT.length);
    }

    /** Two downloads at once: each task's listener hears only of that task's progress. */
    @Test
    public void concurrentDownloadsReportProgressToTheirOwnListenersOnly() throws Exception {
        String urlD = url("/slow/d.bin");
        String urlE = url("/slow/e.bin");
        Recorder d = new Recorder();
        Recorder e = new Recorder();

        DownloadManager.getInstance().startWithListener(urlD, d);
        DownloadManager.getInstance().startWithListener(urlE, e);
        runMainUntil(d);
        runMainUntil(e);

        assertNotNull(d.completed);
        assertNotNull(e.completed);
        assertFalse(d.progressUrls.isEmpty());
        assertFalse(e.progressUrls.isEmpty());
        // The set drops repeats and keeps order, so each listener's progress must collapse to its
        // own URL alone.
        assertEquals(Arrays.asList(urlD), new ArrayList<>(new LinkedHashSet<>(d.progressUrls)));
        assertEquals(Arrays.asList(urlE), new ArrayList<>(new LinkedHashSet<>(e.progressUrls)));
    }
}
