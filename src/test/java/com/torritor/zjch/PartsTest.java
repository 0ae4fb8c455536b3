/*
 * Runs Robolectric tests on several app classes: the Net HTTP helper, DownloadThread,
 * DatabaseManager, DataChangeListener, FourThreeView, MyDialogTextView and the table that
 * MainActivity sets up. Before each test a JDK HttpServer starts on a free loopback port. Its
 * handler stores the method, Content-Type and body of the latest request in fields that the
 * network tests check once their call returns. Asynchronous work is awaited with waitFor, which
 * keeps draining the main looper so that results posted to it arrive. Database tests first drop or
 * recreate their tables, so rows left from an earlier run can't change the expected lists.
 */
package com.torritor.zjch;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torritor.newproject.Listener.DataChangeListener;
import com.torritor.newproject.application.MyApplication;
import com.torritor.newproject.databaseHelper.DatabaseHelper;
import com.torritor.newproject.databaseHelper.DatabaseManager;
import com.torritor.newproject.dialog.MyDialogTextView;
import com.torritor.newproject.download.DownloadThread;
import com.torritor.newproject.download.Net;
import com.torritor.newproject.download.ProgressLisnter;
import com.torritor.newproject.widget.FourThreeView;
import com.torritor.zjch.activity.MainActivity;

import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Ten thousand bytes from a Random seeded with 7, so every run serves identical content.
     * Download tests compare files with it byte for byte and expect 10000 as the reported size.
     */
    static final byte[] PAYLOAD = new byte[10000];
    static { new Random(7).nextBytes(PAYLOAD); }
    HttpServer server;
    String base;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile. Each is
     * set before the response is sent, so a finished client call sees the values of its own
     * request.
     */
    volatile String seenMethod, seenType, seenBody;

    @Before
    public void serve() throws IOException {
        // /file: PAYLOAD; /slow: the same with a 300 ms pause halfway; /chunked: no length; /NNN: that status; else two lines
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seenMethod = ex.getRequestMethod();
            seenType = ex.getRequestHeaders().getFirst("Content-Type");
            // The body is read in full before answering, also for GET, where it is empty, so
            // seenBody is overwritten on every request.
            seenBody = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            // Drops the leading slash, so "/404" becomes "404" and "/text" becomes "text".
            String p = ex.getRequestURI().getPath().substring(1);
            // Only file, slow and chunked serve PAYLOAD; every other path, such as text or upload,
            // gets the two UTF-8 lines joined by CRLF.
            byte[] out = p.equals("file") || p.equals("slow") || p.equals("chunked") ? PAYLOAD : "第一行\r\nline2".getBytes(UTF_8);
            // An all-digit path sets the status, so "500" answers 500, and any other path gets
            // 200. A length of 0 makes HttpServer use chunked encoding with no Content-Length,
            // which is how the chunked path hides its size.
            ex.sendResponseHeaders(p.matches("\\d+") ? Integer.parseInt(p) : 200, p.equals("chunked") ? 0 : out.length);
            // For slow, the first 5000 bytes are written and flushed, then the thread parks 5000 ×
            // 60,000 ns = 300 ms before writing the other 5000. For any other path half is 0, so
            // the first write is empty and the pause is zero.
            int half = p.equals("slow") ? 5000 : 0;
            ex.getResponseBody().write(out, 0, half);
            ex.getResponseBody().flush();
            LockSupport.parkNanos(half * 60_000L);
            ex.getResponseBody().write(out, half, out.length - half);
            ex.close();
        });
        server.start();
        // Ends with a slash, so tests just append the path, e.g. base + "404".
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Polls for up to 10 seconds, each round idling the paused main looper so that runnables
     * posted to it run, then sleeping 20 ms. The final assertTrue fails the test if done never
     * became true in time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void netGetAndPostSendAndReadLines() throws Exception {
        Net net = new Net();
        // get is expected to return each response line preceded by "\n" with the CRLF gone, so
        // "第一行\r\nline2" reads back as "\n第一行\nline2".
        assertEquals("\n第一行\nline2", net.get(base + "text"));
        assertEquals("GET", seenMethod);
        List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "张三"), new BasicNameValuePair("n", "1"));
        assertEquals("\n第一行\nline2", net.post(base + "text", form));
        assertEquals("POST", seenMethod);
        // The form must arrive URL-encoded as UTF-8, with each of the two characters becoming
        // three %-escaped bytes and the pairs joined by &.
        assertEquals("name=%E5%BC%A0%E4%B8%89&n=1", seenBody);
        assertEquals("\n第一行\nline2", net.post2(base + "text", form));
    }

    @Test
    public void netStatusRules() throws Exception {
        // The status rules differ by method: get answers a 500 with null but throws on 404, post
        // throws on 404, and post2 returns the status text "404" but throws on 500.
        assertNull(new Net().get(base + "500"));
        assertThrows(Exception.class, () -> new Net().get(base + "404"));
        assertThrows(Exception.class, () -> new Net().post(base + "404", (List<NameValuePair>) null));
        assertEquals("404", new Net().post2(base + "404", null));
        assertThrows(Exception.class, () -> new Net().post2(base + "500", null));
    }

    @Test
    public void netMultipartPostSendsFilesAndParams() throws Exception {
        File f = new File(MyApplication.getInstance().getCacheDir(), "up.png");
        Files.write(f.toPath(), "PNGDATA".getBytes(UTF_8));
        String answer = new Net().post(base + "upload", Collections.singletonMap("uid", "42"), new File[] {f});
        assertEquals("\n第一行\nline2", answer);
        // The boundary is whatever follows "boundary=" (9 characters) in the request's
        // Content-Type, and the expected body below is built from it.
        String boundary = seenType.substring(seenType.indexOf("boundary=") + 9);
        assertTrue(seenType.startsWith("multipart/form-data"));
        // The expected bytes are exact. The parameter header has no space after
        // "Content-Disposition:", the file part is named file and typed image/jpeg although the
        // file is a .png, and the body closes with the boundary followed by "--".
        assertEquals("--" + boundary + "\r\nContent-Disposition:form-data; name=\"uid\"\r\n\r\n42\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.png\"\r\n"
                + "Content-Type:image/jpeg\r\n\r\nPNGDATA\r\n--" + boundary + "--\r\n", seenBody);
        assertThrows(IOException.class, () -> new Net().post(base + "500", f));
    }

    @Test
    public void netDownloadFileReportsProgress() throws Exception {
        File f = new File(MyApplication.getInstance().getCacheDir(), "dl.bin");
        List<Long> sizes = new ArrayList<>();
        List<Long> progress = new ArrayList<>();
        ProgressLisnter l = new ProgressLisnter() {
            public void onFileSize(long s) { sizes.add(s); }
            public void onDownLoadFileSize(long s) { progress.add(s); }
        };
        // downloadFile must return the file's name and write all of PAYLOAD. It must also report
        // the size 10000 exactly once and report progress at least five times, the last time at
        // 10000.
        assertEquals("dl.bin", new Net().downloadFile(f, base + "file", l));
        assertArrayEquals(PAYLOAD, Files.readAllBytes(f.toPath()));
        assertEquals(Arrays.asList(10000L), sizes);
        assertTrue(progress.size() >= 5);
        assertEquals(10000L, (long) progress.get(progress.size() - 1));
        // unknown length
        sizes.clear();
        // The chunked path sends no length, so the size reported is -1.
        assertEquals("dl.bin", new Net().downloadFile(f, base + "chunked", l));
        assertEquals(Arrays.asList(-1L), sizes);
        // a failed status leaves the file alone
        assertThrows(Exception.class, () -> new Net().downloadFile(f, base + "404", l));
        assertArrayEquals(PAYLOAD, Files.readAllBytes(f.toPath()));
        // stopped: null and the partial file is deleted
        Net net = new Net();
        // Clearing isDownLoad from the first progress callback stops the download, after which
        // downloadFile must return null and delete the partial file.
        assertNull(net.downloadFile(f, base + "file", new ProgressLisnter() {
            public void onFileSize(long s) { }
            public void onDownLoadFileSize(long s) { net.isDownLoad = false; }
        }));
        assertFalse(f.exists());
    }

    @Test
    public void downloadThreadReportsCompletion() throws Exception {
        File f = new File(MyApplication.getInstance().getCacheDir(), "apk.bin");
        // The flag is set before the thread starts, and the test waits for the thread to clear it.
        // Because the slow path pauses 300 ms mid-body, the file check after the wait passes only
        // if the flag is cleared after the last byte is written.
        MyApplication.isdownload = true;
        new DownloadThread(base + "slow", f, 0, 0, null).start();
        waitFor(() -> !MyApplication.isdownload);
        assertArrayEquals(PAYLOAD, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void mainActivityCreatesSearchHistoryTable() {
        DatabaseManager db = MyApplication.getDBManager();
        // Dropping search first means the table can only exist afterwards if MainActivity's setup
        // creates it.
        db.excuteSql(DatabaseHelper.LOCOL_TABLE, "DROP TABLE IF EXISTS search");
        Robolectric.buildActivity(MainActivity.class).setup();
        ContentValues v = new ContentValues();
        v.put("name", "手机");
        assertTrue(db.insert(DatabaseHelper.LOCOL_TABLE, "search", v) > 0);
        assertEquals(Arrays.asList("手机"), names(db, DatabaseHelper.LOCOL_TABLE, "SELECT name FROM search"));
        // The database file must lie under DATABASE_PATH with the name searchhistory.db.
        assertTrue(new File(DatabaseManager.DATABASE_PATH, "searchhistory.db").isFile());
    }

    /**
     * Reads column 0 of every row, then closes the cursor and also the manager, so each later use
     * of db has to reopen its database. A null cursor from rawQuery would throw
     * NullPointerException at moveToNext.
     */
    static List<String> names(DatabaseManager db, String file, String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = db.rawQuery(file, sql);
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        db.close();
        return out;
    }

    @Test
    public void databaseManagerTableLifecycle() throws Exception {
        DatabaseManager db = MyApplication.getDBManager();
        // Dropping and then creating the table makes every run start empty, so the first insert
        // gets row id 1.
        db.excuteSql("parts.db", "DROP TABLE IF EXISTS t");
        db.excuteSql("parts.db", "CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT)");
        ContentValues v = new ContentValues();
        v.put("name", "a");
        assertEquals(1, db.insert("parts.db", "t", v));
        v.put("name", "b");
        db.insertData("parts.db", "t", null, v);
        // Closing before names checks that both rows are still there once the connection has been
        // closed.
        db.close();
        assertEquals(Arrays.asList("a", "b"), names(db, "parts.db", "SELECT name FROM t ORDER BY id"));
        // errors are swallowed and leave the manager usable
        db.excuteSql("parts.db", "NOT SQL");
        assertEquals(-1, db.insert("parts.db", "missing", v));
        assertNull(db.rawQuery("parts.db", "SELECT * FROM missing"));
        db.close();
        // names later selects from t and expects an empty list, which needs t to still exist, so
        // deleteTable is expected to remove the rows but not the table.
        db.deleteTable("parts.db", "t");
        db.close();
        assertEquals(Collections.emptyList(), names(db, "parts.db", "SELECT name FROM t"));
        // writeDBFile replaces a longer file with the stream's bytes
        File src = new File(DatabaseManager.DATABASE_PATH, "parts.db");
        File dst = new File(DatabaseManager.DATABASE_PATH, "copy.db");
        // The copy target is first filled with zeros to twice the source length, so writeDBFile
        // must truncate it; a leftover tail would fail the byte comparison.
        Files.write(dst.toPath(), new byte[(int) src.length() * 2]);
        // v still holds name "b" and t is empty, so after this insert the source, and therefore
        // the copy, holds the single row b.
        db.insert("parts.db", "t", v);
        db.writeDBFile("copy.db", new FileInputStream(src));
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst.toPath()));
        assertEquals(Arrays.asList("b"), names(db, "copy.db", "SELECT name FROM t"));
    }

    @Test
    public void dataChangeListenerTicksEveryHalfSecondOnLooper() throws Exception {
        DataChangeListener l = new DataChangeListener();
        List<Long> ticks = new ArrayList<>();
        l.setOnDataChange(r -> {
            // Every tick must be delivered on the main looper's thread.
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            ticks.add(System.currentTimeMillis());
        });
        long start = System.currentTimeMillis();
        l.run();
        waitFor(() -> ticks.size() >= 3);
        // The timer is reached through its private field mTimer and cancelled, so it stops ticking
        // once the test ends.
        Field timer = DataChangeListener.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(l)).cancel();
        // The first tick must come no sooner than 450 ms after run. Ticks one and three must be
        // 900 to 2500 ms apart, which is two periods of about 500 ms with slack for the 20 ms
        // polling.
        assertTrue(ticks.get(0) - start >= 450);
        long gap = ticks.get(2) - ticks.get(0);
        assertTrue("gap " + gap, gap >= 900 && gap < 2500);
    }

    @Test
    public void fourThreeViewIsThreeQuartersOfWidth() {
        FourThreeView v = new FourThreeView(MyApplication.getInstance());
        // Width is AT_MOST 401 and height is EXACTLY 50, yet the expected height is 300. That is
        // 401 × 3 / 4 = 300.75 truncated, so the view must ignore the exact height and derive it
        // from the width.
        v.measure(MeasureSpec.makeMeasureSpec(401, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
        assertEquals(401, v.getMeasuredWidth());
        assertEquals(300, v.getMeasuredHeight());
    }

    @Test
    public void myDialogTextViewHidesEmptyOrNullButtons() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MyDialogTextView d = new MyDialogTextView(a);
        // Only the second text is checked: it must show, visible, in the prompt TextView.
        d.setText("", "提示语");
        // A button text of "NULL" and an empty one must both hide their button (GONE) rather than
        // show it with that text.
        d.setBt_ok_text("NULL");
        d.setBt_cancle_text("");
        d.show();
        TextView prompt = d.findViewById(R.id.dialog_textview_edt_dialog_TextView);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("提示语", prompt.getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.dialog_textview_ok).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.dialog_textview_cancle).getVisibility());
    }
}
