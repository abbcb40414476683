/*
 * Robolectric unit tests for library code used by the app, each building its own inputs:
 * protobuf-style messages encoded by a small wire helper, temporary zip files, a local HTTP
 * server, hand-built older database schemas and dynamic proxies standing in for a download
 * connection. They cover reflective enum field access, parsing and merging of FileOptions, enum
 * number lookups, depth-first view traversal, native-library extraction, video preloading and its
 * cache thresholds, database creation and upgrade, saving and sharing a picture through a
 * FileProvider, and the network check run before a download connects.
 */
package app.tianyi.medicine.xy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.database.sqlite.*;
import android.graphics.*;
import android.net.*;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.connection.DownloadConnection;
import com.liulishuo.okdownload.core.download.DownloadChain;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import app.db.*;
import app.download.ConnectInterceptor;
import app.player.cache.*;
import app.player.db.*;
import app.share.*;
import app.util.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public final TestSupport.Isolation isolation = new TestSupport.Isolation();
    private final Application app = RuntimeEnvironment.getApplication();

    // A generated-style message with one enum field, shaped as protoc writes it.
    static final EnumTypeDescriptor COLORS = new EnumTypeDescriptor();

    public enum Color {
        RED, BLUE;
        /**
         * RED maps to number 0 and BLUE to 1, the same as their ordinals.
         */
        public EnumValueInfo getValueDescriptor() { return COLORS.findValueByNumber(ordinal()); }
        public static Color valueOf(EnumValueInfo v) { return values()[v.getNumber()]; }
    }

    public static final class Msg extends GeneratedMessage {
        /**
         * The raw number: getColor maps only 0 or 1 to an enum, while getColorValue returns any
         * number, which the open-enum case depends on.
         */
        final int color;
        Msg(int color) { super(new byte[0]); this.color = color; }
        public Color getColor() { return Color.values()[color]; }
        public int getColorValue() { return color; }
        @Override public LiteMessageBuilder toBuilder() { return null; }
    }

    public static final class Bld extends GeneratedBuilder<Bld> {
        /**
         * Holds the number set either through the enum setter or the int setter, so 7 can be
         * stored even though Color has no such value.
         */
        int color;
        public Color getColor() { return Color.values()[color]; }
        public Bld setColor(Color c) { color = c.ordinal(); return this; }
        public int getColorValue() { return color; }
        public Bld setColorValue(int v) { color = v; return this; }
        @Override public AccessorTable internalGetFieldAccessorTable() { return null; }
        @Override public MessageDescriptor getDescriptorForType() { return null; }
        @Override public ProtoMessage getDefaultMessageForType() { return new Msg(0); }
        /**
         * Copies the number into a new Msg, which is how getMessageValue is checked against what
         * the builder holds.
         */
        @Override public Msg buildPartial() { return new Msg(color); }
    }

    @Test
    public void enumFieldThroughReflectiveAccessor() {
        // true marks a closed enum, read and written through the Color-typed methods.
        ReflectiveFieldAccessor closed = new ReflectiveFieldAccessor(new FieldInfo(COLORS, true), "Color", Msg.class, Bld.class, null);
        Bld b = new Bld();
        closed.setValue(b, Color.BLUE.getValueDescriptor());
        assertEquals(Color.BLUE, b.getColor());
        EnumValueInfo blue = COLORS.findValueByNumber(1), seven = COLORS.findValueByNumber(7);
        // The accessor turns the stored ordinal back into the same descriptor instance, from the
        // builder and from a built message.
        assertSame(blue, closed.getValue(b));
        assertSame(blue, closed.getMessageValue(b.buildPartial()));
        // An open enum goes through the int methods and keeps a number its enum does not know.
        ReflectiveFieldAccessor open = new ReflectiveFieldAccessor(new FieldInfo(COLORS, false), "Color", Msg.class, Bld.class, null);
        open.setValue(b, seven);
        assertEquals(7, b.getColorValue());
        assertSame(seven, open.getValue(b));
        assertSame(seven, open.getMessageValue(b.buildPartial()));
    }

    /** Tags, each with an int (varint) or a String/byte[] (length-delimited). */
    private static byte[] wire(Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            // Callers pass whole keys, field number times 8 plus wire type; for example 72 is
            // field 9 with type 0 and 10 is field 1 with type 2.
            CodedInput.writeVarint(out, (Integer) fields[i]);
            Object v = fields[i + 1];
            byte[] bytes = v instanceof String ? ((String) v).getBytes() : v instanceof byte[] ? (byte[]) v : null;
            // Integers are written as a varint value; strings and byte arrays as their length
            // followed by their bytes.
            CodedInput.writeVarint(out, bytes == null ? (Integer) v : bytes.length);
            if (bytes != null) out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    private static FileOptionsBuilder parse(FileOptionsBuilder b, byte[] bytes) {
        // Merges into the given builder and returns it, so parsing again adds to earlier input.
        return b.mergeFromStream(new CodedInput(bytes), new ExtensionRegistry());
    }

    @Test
    public void fileOptionsBuiltMergedAndParsed() {
        // java_package, optimize_for 2 and 9 (unknown), java_multiple_files, features twice, an option, field 1000.
        FileOptionsBuilder b = parse(new FileOptionsBuilder(), wire(10, "a.b", 72, 2, 72, 9, 80, 1,
                402, new byte[]{8, 1}, 402, new byte[]{8, 2}, 7994, "x", 8000, 5));
        FileOptions o = (FileOptions) b.build();
        assertEquals("a.b", new String((byte[]) o.javaPackage_));
        // 9 is not a known mode, so it goes to unknown fields and the earlier 2, CODE_SIZE, stays.
        assertEquals(OptimizeMode.CODE_SIZE, o.getOptimizeFor());
        assertTrue(o.getJavaMultipleFiles() && !o.hasGoPackage());
        // The two features messages are merged, so their unknown bytes concatenate in input order:
        // {8,1} then {8,2}.
        assertArrayEquals(new byte[]{8, 1, 8, 2}, o.getFeatures().unknownFields);
        assertArrayEquals(new byte[]{'x'}, o.uninterpretedOption_.get(0).unknownFields);
        // Unknown fields keep field 9 with value 9 and field 1000 with value 5 in input order,
        // re-encoded to the same bytes.
        assertArrayEquals(wire(72, 9, 8000, 5), o.getUnknownFields());
        // Options added after a build do not reach the message already built.
        parse(b, wire(7994, "y"));
        assertEquals(1, o.uninterpretedOption_.size());
        // The built message keeps its one option while the builder now has two, so build does not
        // share the list with later edits.
        assertEquals(2, b.buildPartial().uninterpretedOption_.size());
        // Merging: what o sets overwrites, the rest stays; features and options combine.
        FileOptionsBuilder m = parse(new FileOptionsBuilder(), wire(90, "go", 72, 3, 402, new byte[]{8, 3}, 7994, "z"));
        FileOptions merged = m.mergeFrom(o).buildPartial();
        // go_package survives because o does not set it, while o's java_package is taken as the
        // same object.
        assertArrayEquals(new byte[]{'g', 'o'}, (byte[]) merged.goPackage_);
        assertSame(o.javaPackage_, merged.javaPackage_);
        assertEquals(OptimizeMode.CODE_SIZE, merged.getOptimizeFor());
        // m's features bytes come first, then o's; the options list grows from 1 to 2.
        assertArrayEquals(new byte[]{8, 3, 8, 1, 8, 2}, merged.getFeatures().unknownFields);
        assertEquals(2, merged.uninterpretedOption_.size());
        assertArrayEquals(wire(72, 9, 8000, 5), merged.getUnknownFields());
        // A cut-off field fails, keeping what came before it.
        FileOptionsBuilder cut = new FileOptionsBuilder();
        // Field 10 parses, then field 1 claims 5 bytes while only one follows, so parsing throws
        // after java_multiple_files was set.
        assertThrows(InvalidProtocolBufferException.class, () -> parse(cut, new byte[]{80, 1, 10, 5, 'a'}));
        assertTrue(cut.buildPartial().getJavaMultipleFiles());
    }

    @Test
    public void bodyCaseAndInvokeKindLookups() {
        // forNumber and valueOf give the same mapping; 2 is SOFT, 3 is CARD, 0 is a case of its
        // own and 1 has none.
        assertEquals(BodyCase.SOFT, BodyCase.forNumber(2));
        assertEquals(BodyCase.CARD, BodyCase.valueOf(3));
        assertEquals(0, BodyCase.forNumber(0).getNumber());
        assertNull(BodyCase.forNumber(1));
        // getOpcode takes a number or a name; unmatched values and null throw instead of returning
        // null.
        assertEquals(InvokeKind.VIRTUAL, InvokeKind.getOpcode(1));
        assertEquals(InvokeKind.STATIC, InvokeKind.getOpcode("Static"));
        assertThrows(IllegalArgumentException.class, () -> InvokeKind.getOpcode(2));
        assertThrows(IllegalArgumentException.class, () -> InvokeKind.getOpcode((String) null));
    }

    @Test
    public void viewTraversalListsTheTreeDepthFirst() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(a), inner = new LinearLayout(a);
        TextView t1 = new TextView(a), t2 = new TextView(a);
        inner.addView(t1);
        root.addView(inner);
        root.addView(t2);
        a.setContentView(root);
        // Pre-order from the content frame: each parent comes before its children, and inner's
        // child t1 comes before root's later child t2.
        assertEquals(Arrays.asList(a.findViewById(android.R.id.content), root, inner, t1, t2), ViewTraversal.getAllViews(a));
        // From a subtree the start view is listed first.
        assertEquals(Arrays.<View>asList(inner, t1), ViewTraversal.getViewTree(inner));
    }

    private ZipFile zip(String... entries) throws IOException {
        File f = File.createTempFile("apk", ".apk", app.getCacheDir());
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                z.putNextEntry(new ZipEntry(e));
                // Each entry's content is its own name, so an extracted file shows which entry it
                // came from.
                z.write(e.getBytes());
            }
        }
        return new ZipFile(f);
    }

    @Test
    public void nativeLibsExtractedAndPluginIntentRead() throws IOException {
        ZipFile apk = zip("AndroidManifest.xml", "classes.dex", "lib/arm64-v8a/liba.so", "lib/arm64-v8a/libb.so", "lib/x86/libc.so", "res/i.png");
        File dir = app.getDir("libs", 0);
        assertTrue(NativeLibExtractor.extractLibs(apk, "arm64-v8a", dir));
        // Only entries under lib/arm64-v8a/ are extracted, named by file name alone; the x86 entry
        // is left out.
        assertEquals(new TreeSet<>(Arrays.asList("liba.so", "libb.so")), new TreeSet<>(Arrays.asList(dir.list())));
        assertEquals("lib/arm64-v8a/liba.so", new String(Files.readAllBytes(new File(dir, "liba.so").toPath())));
        // lib/ entries but none for this ABI: false; no lib/ at all: true.
        assertFalse(NativeLibExtractor.extractLibs(apk, "mips", dir));
        assertTrue(NativeLibExtractor.extractLibs(zip("classes.dex", "res/a.png"), "x86", dir));
        Intent plugin = new Intent().putExtra("isPlugin", true).putExtra("target.package", "p.q").putExtra("target.activity", "p.q.Main");
        // With isPlugin set, the component is built from the two target extras; otherwise the
        // intent's own component is returned, and null gives null.
        assertEquals(new ComponentName("p.q", "p.q.Main"), NativeLibExtractor.getComponentName(plugin));
        assertEquals(new ComponentName(app, Activity.class), NativeLibExtractor.getComponentName(new Intent(app, Activity.class)));
        assertNull(NativeLibExtractor.getComponentName(null));
    }

    @Test
    public void preloadCachesTheVideoAndGivesItsCachedUrl() throws IOException {
        byte[] video = new byte[5000];
        // A fixed seed makes the 5000 random bytes repeatable.
        new Random(11).nextBytes(video);
        HttpServer source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with the same bytes.
        source.createContext("/", ex -> {
            ex.sendResponseHeaders(200, video.length);
            ex.getResponseBody().write(video);
            ex.close();
        });
        source.start();
        String url = "http://127.0.0.1:" + source.getAddress().getPort() + "/v/clip.mp4";
        // Both singletons are cleared so the manager and its cache are built fresh for this
        // application.
        PreloadManager.instance = null;
        CacheHolder.cache = null;
        PreloadManager pm = PreloadManager.getInstance(app);
        pm.preload(url, 1 << 20);
        File cached = pm.cache.getCacheFile(url);
        TestSupport.waitFor("the preloaded video", cached::exists);
        source.stop(0);
        // The cached file equals the served bytes, and the play URL becomes a file URI for it.
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
        assertEquals(Uri.fromFile(cached).toString(), pm.getPlayUrl(url));
        PreloadTask task = pm.preloadTasks.get(url);
        pm.preload(url, 1);
        // Preloading a URL that already has a task does not replace that task.
        assertSame("not queued again", task, pm.preloadTasks.get(url));
        // Cached enough: a complete file from 1 KB (a smaller one is dropped), a partial one from 1 MB.
        String small = "http://127.0.0.1:1/s.mp4", part = "http://127.0.0.1:1/p.mp4";
        File complete = pm.cache.getCacheFile(small);
        // 1023 bytes is one below the 1 KB threshold, so the complete file is deleted and the
        // original URL returned.
        Files.write(complete.toPath(), new byte[1023]);
        assertEquals(small, pm.getPlayUrl(small));
        assertFalse(complete.exists());
        try (RandomAccessFile temp = new RandomAccessFile(pm.cache.getTempCacheFile(part), "rw")) {
            // One byte under 1 MB leaves the original URL; at exactly 1 MB the URL is routed
            // through the local proxy with the original URL encoded in its path.
            temp.setLength((1 << 20) - 1);
            assertEquals(part, pm.getPlayUrl(part));
            temp.setLength(1 << 20);
        }
        assertTrue(pm.getPlayUrl(part).matches("http://127\\.0\\.0\\.1:\\d+/http%3A%2F%2F.*"));
    }

    private static Map<String, Set<String>> schema(SQLiteDatabase db) {
        Map<String, Set<String>> tables = new TreeMap<>();
        try (Cursor c = db.rawQuery("SELECT m.name, p.name FROM sqlite_master m, pragma_table_info(m.name) p"
                + " WHERE m.type='table' AND m.name<>'android_metadata'", null)) {
            while (c.moveToNext()) tables.computeIfAbsent(c.getString(0), t -> new TreeSet<>()).add(c.getString(1));
        }
        return tables;
    }

    private static Map<String, Set<String>> currentSchema() {
        Map<String, Set<String>> tables = new TreeMap<>();
        for (Class<?> row : DbTables.tables) {
            // Table and column names come from annotations on the row classes the app registers.
            Set<String> columns = tables.computeIfAbsent(row.getAnnotation(Table.class).name(), t -> new TreeSet<>());
            for (Field f : row.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) columns.add(f.getAnnotation(Column.class).name());
            }
        }
        return tables;
    }

    // What each version added (index = version), from the upgrade steps: table or table.column.
    private static final String[][] ADDED = {{}, {}, {"video_stay"}, {"video_collection", "special_collection"},
            {"video_download.orginal_url"}, {"video_record.is_not_share"}, {"video_record.collection"},
            {"video_download.collection"}, {"video_share"}, {"video_download.down_url"},
            {"video_download.video_position"}, {}, {"VIDEO_AD_LOOK"}};

    @Test
    public void dbCreatedFreshAndUpgradedFromOlderVersions() {
        VideoDbHelper.instance = null;
        // Fresh creation must give all 9 tables with exactly the annotated columns.
        assertEquals(9, currentSchema().size());
        assertEquals(currentSchema(), schema(VideoDbHelper.getInstance().getWritableDatabase()));
        VideoDbHelper.instance.close();
        VideoDbHelper.instance = null;
        // For each starting version, everything added by later versions is removed from the
        // current schema; for 11 that is just the VIDEO_AD_LOOK table.
        for (int version : new int[]{1, 5, 10, 11, 12}) {
            Map<String, Set<String>> old = currentSchema();
            for (int v = version + 1; v < ADDED.length; v++) {
                for (String added : ADDED[v]) {
                    String[] p = added.split("\\.");
                    // "table.column" removes one column; a bare name removes the whole table.
                    if (p.length == 1) old.remove(added); else old.get(p[0]).remove(p[1]);
                }
            }
            app.deleteDatabase("social_video.db");
            File file = app.getDatabasePath("social_video.db");
            file.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Columns are created without types, since only names are compared.
            old.forEach((table, columns) -> db.execSQL("CREATE TABLE " + table + " (" + String.join(", ", columns) + ")"));
            // The stored version tells the helper which upgrade steps to run on open.
            db.setVersion(version);
            db.close();
            // A new helper, not the singleton, so each round opens the file just written.
            VideoDbHelper helper = new VideoDbHelper(app);
            assertEquals("from version " + version, currentSchema(), schema(helper.getWritableDatabase()));
            helper.close();
        }
    }

    @Test
    public void sharePictureSavedAndSentToWeChat() throws IOException {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With external storage unmounted, nothing is saved and null is returned.
        assertNull(ShareImageSaver.saveBitmap(a, null));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A null bitmap saves the launcher icon in its place.
        File pic = ShareImageSaver.saveBitmap(a, null);
        assertNotNull("the launcher icon", BitmapFactory.decodeFile(pic.getPath()));
        // A second save returns the same file, now overwritten with the 8-pixel-wide bitmap.
        assertEquals(pic, ShareImageSaver.saveBitmap(a, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
        assertEquals(8, BitmapFactory.decodeFile(pic.getPath()).getWidth());
        // Expected content URI: the FileProvider authority plus its share path and the saved file
        // name.
        Uri shared = Uri.parse("content://app.tianyi.medicine.xy.UtlFileProvider/share/share_pic.jpg");
        WeChatShare.instance = null;
        WeChatShare.getInstance(a).shareImage(pic, true);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm/.ui.tools.ShareImgUI", i.getComponent().flattenToShortString());
        assertEquals(Intent.ACTION_SEND + " image/*", i.getAction() + " " + i.getType());
        assertEquals(shared, i.getParcelableExtra(Intent.EXTRA_STREAM));
        // A file outside the FileProvider's folder: no start, a toast.
        File outside = new File(app.getFilesDir(), "x.jpg");
        Files.write(outside.toPath(), new byte[1]);
        WeChatShare.getInstance(a).shareImage(outside, true);
        assertEquals("打开微信失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        WeChatShare.getInstance(a).shareToTimeline(pic);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Sharing to the timeline starts its activity for a result with request code 101.
        assertEquals(101, r.requestCode);
        assertEquals(".ui.tools.ShareToTimeLineUI", r.intent.getComponent().getShortClassName());
        // a later screen shares from itself, not from the first one
        a.finish();
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        // getInstance binds to the activity passed once the earlier one has finished.
        assertSame(b, WeChatShare.getInstance(b).activity);
    }

    private void network(int type) {
        // A negative type clears the active network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(null, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void connectInterceptorChecksTheNetworkFirst() throws Exception {
        // Proxies stand in for the connection: execute returns the Connected proxy, and every
        // other method returns null.
        DownloadConnection.Connected connected = (DownloadConnection.Connected) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DownloadConnection.Connected.class}, (proxy, method, args) -> null);
        DownloadConnection connection = (DownloadConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DownloadConnection.class}, (proxy, method, args) -> method.getName().equals("execute") ? connected : null);
        // OkDownload's singleton uses a factory that returns the proxy, so a passing check yields
        // the proxy without opening a socket.
        OkDownload.setSingletonInstance(new OkDownload.Builder(app).connectionFactory(url -> connection).build());
        // Reading the network type needs this permission.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        DownloadChain any = chain(false), wifiOnly = chain(true);
        ConnectInterceptor interceptor = new ConnectInterceptor();
        network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi satisfies a Wi-Fi-only task; mobile data satisfies only an unrestricted one and
        // makes a Wi-Fi-only one throw IOException; no network throws UnknownHostException for any
        // task.
        assertSame(connected, interceptor.interceptConnect(wifiOnly));
        network(ConnectivityManager.TYPE_MOBILE);
        assertSame(connected, interceptor.interceptConnect(any));
        assertThrows(IOException.class, () -> interceptor.interceptConnect(wifiOnly));
        network(-1);
        assertThrows(UnknownHostException.class, () -> interceptor.interceptConnect(any));
    }

    // DownloadChain and DownloadCache are built only inside OkDownload's package.
    private DownloadChain chain(boolean wifiRequired) throws Exception {
        String url = "http://127.0.0.1/v.mp4";
        DownloadTask task = new DownloadTask.Builder(url, app.getCacheDir()).setWifiRequired(wifiRequired).build();
        Class<?> cacheType = Class.forName("com.liulishuo.okdownload.core.download.DownloadCache");
        // The cache wraps a null output stream, since only the task's settings are read here.
        Constructor<?> newCache = cacheType.getDeclaredConstructor(Class.forName("com.liulishuo.okdownload.core.file.MultiPointOutputStream"));
        newCache.setAccessible(true);
        Method create = DownloadChain.class.getDeclaredMethod("createChain", int.class, DownloadTask.class, BreakpointInfo.class, cacheType,
                Class.forName("com.liulishuo.okdownload.core.breakpoint.DownloadStore"));
        create.setAccessible(true);
        // Block index 0, a fresh breakpoint for the same URL and file, and a null store.
        return (DownloadChain) create.invoke(null, 0, task, new BreakpointInfo(0, url, app.getCacheDir(), "v.mp4"), newCache.newInstance((Object) null), null);
    }
}
