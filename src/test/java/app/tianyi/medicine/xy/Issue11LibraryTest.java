package app.tianyi.medicine.xy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.*;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import com.moqi.sdk.okdownload.DownloadTask;
import com.moqi.sdk.okdownload.core.connection.a_2;
import com.moqi.sdk.okdownload.core.download.f_2;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.*;

import app.db.*;
import app.download.ConnectInterceptor;
import app.player.cache.*;
import app.player.db.*;
import app.share.*;
import app.util.*;

@RunWith(RobolectricTestRunner.class)
public class Issue11LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // A generated-style message with one enum field, shaped as protoc writes it.
    static final EnumTypeDescriptor COLORS = new EnumTypeDescriptor();

    public enum Color {
        RED, BLUE;
        public EnumValueInfo getValueDescriptor() { return COLORS.findValueByNumber(ordinal()); }
        public static Color valueOf(EnumValueInfo v) { return values()[v.getNumber()]; }
    }

    public static final class Msg extends GeneratedMessage {
        final int color;
        Msg(int color) { super(new byte[0]); this.color = color; }
        public Color getColor() { return Color.values()[color]; }
        public int getColorValue() { return color; }
        @Override public LiteMessageBuilder toBuilder() { return new Bld().setColorValue(color); }
    }

    public static final class Bld extends GeneratedBuilder<Bld> {
        int color;
        public Color getColor() { return Color.values()[color]; }
        public Bld setColor(Color c) { color = c.ordinal(); return this; }
        public int getColorValue() { return color; }
        public Bld setColorValue(int v) { color = v; return this; }
        @Override public AccessorTable internalGetFieldAccessorTable() { return null; }
        @Override public MessageDescriptor getDescriptorForType() { return null; }
        @Override public ProtoMessage getDefaultMessageForType() { return new Msg(0); }
        @Override public Msg buildPartial() { return new Msg(color); }
    }

    @Test
    public void enumFieldThroughReflectiveAccessor() {
        ReflectiveFieldAccessor closed = new ReflectiveFieldAccessor(new FieldInfo(COLORS, true), "Color", Msg.class, Bld.class, null);
        Bld b = new Bld();
        closed.setValue(b, Color.BLUE.getValueDescriptor());
        assertEquals(Color.BLUE, b.getColor());
        assertSame(COLORS.findValueByNumber(1), closed.getValue(b));
        assertSame(COLORS.findValueByNumber(1), closed.getMessageValue(b.buildPartial()));
        // An open enum goes through the int methods and keeps a number its enum does not know.
        ReflectiveFieldAccessor open = new ReflectiveFieldAccessor(new FieldInfo(COLORS, false), "Color", Msg.class, Bld.class, null);
        open.setValue(b, COLORS.findValueByNumber(7));
        assertEquals(7, b.getColorValue());
        assertEquals(7, ((EnumValueInfo) open.getValue(b)).getNumber());
        assertEquals(7, ((EnumValueInfo) open.getMessageValue(b.buildPartial())).getNumber());
        // What the generated method throws comes out unwrapped; a missing method fails when the accessor is made.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> closed.setValue(b, COLORS.findValueByNumber(7)));
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new ReflectiveFieldAccessor(new FieldInfo(COLORS, true), "Shade", Msg.class, Bld.class, null));
        assertTrue(e.getMessage(), e.getMessage().contains("\"getShade\""));
    }

    /** Wire bytes: tag then an int (varint) or a String/byte[] (length-delimited). */
    private static byte[] wire(Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            CodedInput.writeVarint(out, (Integer) fields[i]);
            Object v = fields[i + 1];
            byte[] bytes = v instanceof String ? ((String) v).getBytes() : v instanceof byte[] ? (byte[]) v : null;
            if (bytes == null) {
                CodedInput.writeVarint(out, (Integer) v);
            } else {
                CodedInput.writeVarint(out, bytes.length);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    private static FileOptionsBuilder parse(FileOptionsBuilder b, byte[] bytes) {
        return b.mergeFromStream(new CodedInput(bytes), new ExtensionRegistry());
    }

    @Test
    public void fileOptionsBuiltMergedAndParsed() {
        // java_package, optimize_for CODE_SIZE, an optimize_for number not known, java_multiple_files,
        // features twice, one uninterpreted option, an unknown field 1000.
        FileOptionsBuilder b = parse(new FileOptionsBuilder(), wire(10, "a.b", 72, 2, 72, 9, 80, 1,
                402, new byte[]{8, 1}, 402, new byte[]{8, 2}, 7994, "x", 8000, 5));
        FileOptions o = (FileOptions) b.build();
        assertEquals("a.b", new String((byte[]) o.javaPackage_));
        assertEquals(OptimizeMode.CODE_SIZE, o.getOptimizeFor());
        assertTrue(o.getJavaMultipleFiles() && o.hasJavaMultipleFiles() && o.getCcEnableArenas());
        assertFalse(o.hasGoPackage() || o.hasCcEnableArenas());
        assertArrayEquals(new byte[]{8, 1, 8, 2}, o.getFeatures().unknownFields);
        assertArrayEquals(new byte[]{'x'}, o.uninterpretedOption_.get(0).unknownFields);
        assertArrayEquals(wire(72, 9, 8000, 5), o.getUnknownFields());
        // Options added after a build do not reach the message already built.
        parse(b, wire(7994, "y"));
        assertEquals(1, o.uninterpretedOption_.size());
        assertEquals(2, b.buildPartial().uninterpretedOption_.size());

        // Merging: fields set in o overwrite, others stay; features and options combine.
        FileOptionsBuilder m = parse(new FileOptionsBuilder(), wire(90, "go", 72, 3, 402, new byte[]{8, 3}, 7994, "z"));
        m.mergeFrom(FileOptions.getDefaultInstance());
        assertEquals(OptimizeMode.LITE_RUNTIME, m.buildPartial().getOptimizeFor());
        FileOptions merged = m.mergeFrom(o).buildPartial();
        assertEquals("go", new String((byte[]) merged.goPackage_));
        assertEquals("a.b", new String((byte[]) merged.javaPackage_));
        assertEquals(OptimizeMode.CODE_SIZE, merged.getOptimizeFor());
        assertArrayEquals(new byte[]{8, 3, 8, 1, 8, 2}, merged.getFeatures().unknownFields);
        assertEquals(2, merged.uninterpretedOption_.size());
        assertArrayEquals(wire(72, 9, 8000, 5), merged.getUnknownFields());
    }

    @Test
    public void fileOptionsParseErrors() {
        // A cut-off field fails, keeping what was read before it; a zero tag is rejected.
        FileOptionsBuilder b = new FileOptionsBuilder();
        assertThrows(InvalidProtocolBufferException.class, () -> parse(b, new byte[]{80, 1, 10, 5, 'a'}));
        assertTrue(b.buildPartial().getJavaMultipleFiles());
        assertThrows(InvalidProtocolBufferException.class, () -> parse(new FileOptionsBuilder(), new byte[]{0}));
    }

    @Test
    public void bodyCaseAndInvokeKindLookups() {
        assertEquals(BodyCase.SOFT, BodyCase.forNumber(2));
        assertEquals(BodyCase.CARD, BodyCase.valueOf(3));
        assertEquals(0, BodyCase.forNumber(0).getNumber());
        assertNull(BodyCase.forNumber(1));
        assertEquals(InvokeKind.VIRTUAL, InvokeKind.getOpcode(1));
        assertEquals(InvokeKind.STATIC, InvokeKind.getOpcode("Static"));
        assertThrows(IllegalArgumentException.class, () -> InvokeKind.getOpcode(2));
        assertThrows(IllegalArgumentException.class, () -> InvokeKind.getOpcode((String) null));
    }

    @Test
    public void viewTraversalListsTheTreeDepthFirst() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(a), inner = new LinearLayout(a);
        TextView t1 = new TextView(a), t2 = new TextView(a), t3 = new TextView(a);
        inner.addView(t1);
        inner.addView(t2);
        root.addView(inner);
        root.addView(t3);
        a.setContentView(root);
        assertEquals(Arrays.asList(a.findViewById(android.R.id.content), root, inner, t1, t2, t3), ViewTraversal.getAllViews(a));
        assertEquals(Arrays.<View>asList(inner, t1, t2), ViewTraversal.getViewTree(inner));
    }

    private File zip(String name, String... entries) throws IOException {
        File f = new File(app.getCacheDir(), name);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                z.putNextEntry(new ZipEntry(e));
                z.write(e.getBytes());
            }
        }
        return f;
    }

    @Test
    public void nativeLibsExtractedAndPluginIntentRead() throws IOException {
        ZipFile apk = new ZipFile(zip("p.apk", "AndroidManifest.xml", "classes.dex", "lib/arm64-v8a/liba.so",
                "lib/arm64-v8a/libb.so", "lib/x86/liba.so", "res/icon.png"));
        File dir = new File(app.getFilesDir(), "libs");
        dir.mkdirs();
        assertTrue(NativeLibExtractor.extractLibs(apk, "arm64-v8a", dir));
        assertEquals(new TreeSet<>(Arrays.asList("liba.so", "libb.so")), new TreeSet<>(Arrays.asList(dir.list())));
        assertEquals("lib/arm64-v8a/liba.so", new String(Files.readAllBytes(new File(dir, "liba.so").toPath())));
        // lib/ entries but none for this ABI: false; no lib/ at all: true.
        assertFalse(NativeLibExtractor.extractLibs(apk, "mips", dir));
        assertTrue(NativeLibExtractor.extractLibs(new ZipFile(zip("q.apk", "classes.dex", "res/a.png")), "x86", dir));

        Intent plugin = new Intent().putExtra("isPlugin", true).putExtra("target.package", "p.q").putExtra("target.activity", "p.q.Main");
        assertEquals(new ComponentName("p.q", "p.q.Main"), NativeLibExtractor.getComponentName(plugin));
        assertEquals(new ComponentName(app, Activity.class), NativeLibExtractor.getComponentName(new Intent(app, Activity.class)));
        assertNull(NativeLibExtractor.getComponentName(null));
    }

    private PreloadManager freshPreloadManager() {
        PreloadManager.instance = null;
        CacheHolder.cache = null;
        return PreloadManager.getInstance(app);
    }

    @Test
    public void preloadCachesTheVideoAndGivesItsCachedUrl() throws IOException {
        byte[] video = new byte[5000];
        new Random(11).nextBytes(video);
        AtomicInteger fetches = new AtomicInteger();
        HttpServer source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        source.createContext("/", ex -> {
            fetches.incrementAndGet();
            ex.sendResponseHeaders(200, video.length);
            ex.getResponseBody().write(video);
            ex.close();
        });
        source.start();
        try {
            String url = "http://127.0.0.1:" + source.getAddress().getPort() + "/v/clip.mp4";
            PreloadManager pm = freshPreloadManager();
            pm.preload(url, 1 << 20);
            File cached = pm.cache.getCacheFile(url);
            TestSupport.waitFor("the preloaded video", cached::exists);
            assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
            assertEquals(Uri.fromFile(cached).toString(), pm.getPlayUrl(url));
            PreloadTask task = pm.preloadTasks.get(url);
            pm.preload(url, 1 << 20);
            assertSame("a cached video is not queued again", task, pm.preloadTasks.get(url));
            assertEquals(1, fetches.get());
        } finally {
            source.stop(0);
        }
    }

    @Test
    public void playUrlFollowsTheCacheThresholds() throws IOException {
        PreloadManager pm = freshPreloadManager();
        String small = "http://127.0.0.1:1/small.mp4", part = "http://127.0.0.1:1/part.mp4";
        File complete = pm.cache.getCacheFile(small);
        Files.write(complete.toPath(), new byte[1023]);
        assertEquals(small, pm.getPlayUrl(small));
        assertFalse("a complete file under 1 KB is dropped", complete.exists());
        try (RandomAccessFile temp = new RandomAccessFile(pm.cache.getTempCacheFile(part), "rw")) {
            temp.setLength((1 << 20) - 1);
            assertEquals(part, pm.getPlayUrl(part));
            temp.setLength(1 << 20);
        }
        assertTrue(pm.getPlayUrl(part).startsWith("http://127.0.0.1:" + Uri.parse(pm.cache.getProxyUrl(part)).getPort() + "/"));
        assertNotEquals(part, pm.getPlayUrl(part));
    }

    private static Map<String, Set<String>> schema(SQLiteDatabase db) {
        Map<String, Set<String>> tables = new TreeMap<>();
        try (Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'android_metadata'", null)) {
            while (t.moveToNext()) {
                Set<String> columns = new TreeSet<>();
                try (Cursor c = db.rawQuery("PRAGMA table_info(" + t.getString(0) + ")", null)) {
                    while (c.moveToNext()) columns.add(c.getString(1));
                }
                tables.put(t.getString(0), columns);
            }
        }
        return tables;
    }

    /** Every table of DbTables with the columns its row class declares. */
    private static Map<String, Set<String>> currentSchema() {
        Map<String, Set<String>> tables = new TreeMap<>();
        for (Class<?> row : DbTables.tables) {
            Set<String> columns = new TreeSet<>();
            for (Field f : row.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) columns.add(f.getAnnotation(Column.class).name());
            }
            tables.put(row.getAnnotation(Table.class).name(), columns);
        }
        return tables;
    }

    @Test
    public void dbHelperCreatesEveryTable() {
        VideoDbHelper.instance = null;
        assertEquals(currentSchema(), schema(VideoDbHelper.getInstance().getWritableDatabase()));
        assertEquals(9, currentSchema().size());
        VideoDbHelper.instance.close();
    }

    // What each schema version added (index = version), from the upgrade steps: table or table.column.
    private static final String[][] ADDED = {{}, {}, {"video_stay"}, {"video_collection", "special_collection"},
            {"video_download.orginal_url"}, {"video_record.is_not_share"}, {"video_record.collection"},
            {"video_download.collection"}, {"video_share"}, {"video_download.down_url"},
            {"video_download.video_position"}, {}, {"VIDEO_AD_LOOK"}};

    @Test
    public void dbUpgradesFromOlderVersions() {
        for (int version : new int[]{1, 5, 10, 11, 12}) {
            Map<String, Set<String>> old = currentSchema();
            for (int v = version + 1; v < ADDED.length; v++) {
                for (String added : ADDED[v]) {
                    String[] p = added.split("\\.");
                    if (p.length == 1) old.remove(added); else old.get(p[0]).remove(p[1]);
                }
            }
            app.deleteDatabase("social_video.db");
            File file = app.getDatabasePath("social_video.db");
            file.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            for (Map.Entry<String, Set<String>> t : old.entrySet()) {
                db.execSQL("CREATE TABLE " + t.getKey() + " (" + String.join(", ", t.getValue()) + ")");
            }
            db.setVersion(version);
            db.close();
            VideoDbHelper helper = new VideoDbHelper(app);
            assertEquals("from version " + version, currentSchema(), schema(helper.getWritableDatabase()));
            assertEquals(17, helper.getReadableDatabase().getVersion());
            helper.close();
        }
    }

    @Test
    public void sharePictureSavedAndSentToWeChat() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        File pic = ShareImageSaver.saveBitmap(a, null);
        assertEquals(BitmapFactory.decodeResource(a.getResources(), R.mipmap.ic_launcher).getWidth(),
                BitmapFactory.decodeFile(pic.getPath()).getWidth());
        assertEquals(pic, ShareImageSaver.saveBitmap(a, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
        assertEquals(new File(app.getExternalCacheDir(), "intentShare/sharepic/share_pic.jpg"), pic);
        assertEquals(8, BitmapFactory.decodeFile(pic.getPath()).getWidth());

        WeChatShare.instance = null;
        WeChatShare share = WeChatShare.getInstance(a);
        share.shareImage(pic, true);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), i.getComponent());
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("image/*", i.getType());
        Uri stream = Uri.parse("content://app.tianyi.medicine.xy.UtlFileProvider/share/share_pic.jpg");
        assertEquals(stream, i.getParcelableExtra(Intent.EXTRA_STREAM));
        share.shareToTimeline(pic);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, r.requestCode);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", r.intent.getComponent().getClassName());
        assertEquals(stream, r.intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWithoutStorageOrSharableFile() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(ShareImageSaver.saveBitmap(a, null));
        WeChatShare.instance = null;
        WeChatShare.getInstance(a).shareImage(null, false);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("*/*", i.getType());
        assertFalse(i.hasExtra(Intent.EXTRA_STREAM));
        // A file outside the FileProvider's folder cannot be shared.
        File outside = new File(app.getFilesDir(), "x.jpg");
        Files.write(outside.toPath(), new byte[1]);
        WeChatShare.getInstance(a).shareImage(outside, true);
        assertEquals("打开微信失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void connectInterceptorChecksTheNetworkFirst() throws IOException {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        a_2.a_3 connected = new a_2.a_3() { };
        ConnectInterceptor interceptor = new ConnectInterceptor();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertSame(connected, interceptor.b(new f_2(new DownloadTask(true), () -> connected)));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertSame(connected, interceptor.b(new f_2(new DownloadTask(false), () -> connected)));
        assertThrows("Wi-Fi only task on mobile", IOException.class, () -> interceptor.b(new f_2(new DownloadTask(true), () -> connected)));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertThrows(UnknownHostException.class, () -> interceptor.b(new f_2(new DownloadTask(false), () -> connected)));
    }
}
