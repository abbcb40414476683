// Stand-in for the native P2P/HLS service: a small HTTP server on 127.0.0.1 that streams videos and downloads them to disk.
package com.pp;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Endpoints (query values are raw standard Base64 for src):
 * /control?msg=verify... -> "ok";
 * /resource.m3u8?src=B64(url)[&ck=] -> the video: the downloaded file if there is one, else fetched from url;
 * /file/<id>.<n>.ts -> a downloaded HLS segment, as the downloaded playlist names it;
 * /download?src=B64(url)[&ck=] -> starts or resumes the download, replies {"resource":id,"status":s};
 * /download_status[?resource=id] -> [{"resource","download_status","download_percent","download_rate","download_size"}];
 * /download_control?resource=id&type=4 pauses, type=5 deletes (file too).
 * Status: 1 waiting, 2 downloading, 3 paused, 4 finished, 5 error.
 */
public class hls {
    static final int WAITING = 1, DOWNLOADING = 2, PAUSED = 3, FINISHED = 4, ERROR = 5;
    private static final Pattern RANGE = Pattern.compile("^range:\\s*bytes=(\\d+)-", Pattern.CASE_INSENSITIVE);
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Gson GSON = new Gson();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Map<String, Download> DOWNLOADS = new LinkedHashMap<>();
    /** The current key of each stream, sent to its source as header "ck". */
    private static final Map<String, String> CKS = new ConcurrentHashMap<>();
    private static ServerSocket server;
    private static File downloadDir;

    static final class Download {
        final String resource;
        final String url;
        volatile int status = WAITING;
        volatile long size;
        volatile long total = -1;
        volatile long rate;
        /** Bumped on each (re)start, so a paused run that is still finishing stops writing. */
        volatile int run;

        Download(String resource, String url) {
            this.resource = resource;
            this.url = url;
        }
    }

    /** Starts the service once (later calls give the same port); downloads go to dataDir/download. */
    public int load(String secret, String packageName, String pid, String cacheDir, String dataDir, String host, String extra) {
        synchronized (hls.class) {
            if (server == null) {
                try {
                    downloadDir = new File(dataDir, "download");
                    downloadDir.mkdirs();
                    server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
                } catch (IOException e) {
                    return -1;
                }
                Thread thread = new Thread(hls::acceptLoop, "hls");
                thread.setDaemon(true);
                thread.start();
            }
            return server.getLocalPort();
        }
    }

    /** "update_ck": gives the stream of url a new key; "0" done, "-1" unknown command. */
    public String exec(String cmd, String url, String ck) {
        if ("update_ck".equals(cmd) && url != null && ck != null) {
            CKS.put(url, ck);
            return "0";
        }
        return "-1";
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket socket = server.accept();
                POOL.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] request = readLine(in).split(" ");
            long offset = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) {
                    offset = Long.parseLong(m.group(1));
                }
            }
            if (request.length < 2) {
                return;
            }
            String target = request[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = query(q < 0 ? "" : target.substring(q + 1));
            String src = params.containsKey("src") ? new String(Base64.decode(params.get("src"), Base64.DEFAULT), StandardCharsets.UTF_8) : null;
            if (src != null && params.containsKey("ck")) {
                CKS.put(src, params.get("ck"));
            }
            OutputStream out = s.getOutputStream();
            if (path.equals("/control")) {
                reply(out, "200 OK", "text/plain", "ok");
            } else if (path.equals("/download_control")) {
                reply(out, "200 OK", "application/json", control(params.get("resource"), params.get("type")));
            } else if (path.equals("/download_status")) {
                reply(out, "200 OK", "application/json", GSON.toJson(status(params.get("resource"))));
            } else if (path.startsWith("/file/")) {
                sendFile(new File(downloadDir, new File(path.substring(6)).getName()), "video/mp2t", offset, out);
            } else if (src == null) {
                reply(out, "404 Not Found", "text/plain", "no src");
            } else if (path.equals("/download")) {
                Download d = startDownload(src);
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("resource", d.resource);
                entry.put("status", d.status);
                reply(out, "200 OK", "application/json", GSON.toJson(entry));
            } else {
                resource(src, offset, out);
            }
            out.flush();
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** The downloaded file when complete, else the source, passing the range on. */
    private static void resource(String url, long offset, OutputStream out) throws IOException {
        File file = fileOf(url);
        if (file.exists()) {
            sendFile(file, mimeOf(url), offset, out);
            return;
        }
        Request.Builder request = source(url);
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            String type = response.header("Content-Type", mimeOf(url));
            if (!response.isSuccessful() || body == null) {
                reply(out, response.code() + " " + response.message(), "text/plain", "source failed");
            } else if (type.contains("mpegurl")) {
                reply(out, "200 OK", type, absolutePlaylist(body.string(), response.request().url()));
            } else {
                boolean partial = response.code() == 206;
                long length = body.contentLength();
                writeHeaders(out, partial ? "206 Partial Content" : "200 OK", type, partial ? offset : 0,
                        length < 0 ? -1 : (partial ? offset : 0) + length);
                copy(body.byteStream(), out);
            }
        }
    }

    private static void sendFile(File file, String type, long offset, OutputStream out) throws IOException {
        if (!file.isFile()) {
            reply(out, "404 Not Found", "text/plain", "no file");
            return;
        }
        writeHeaders(out, offset > 0 ? "206 Partial Content" : "200 OK", type, offset, file.length());
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(offset);
            byte[] buffer = new byte[8192];
            for (int n; (n = raf.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Playlist lines that name segments are made absolute, as the playlist now comes from another host. */
    private static String absolutePlaylist(String playlist, HttpUrl base) {
        StringBuilder sb = new StringBuilder();
        for (String line : playlist.split("\n")) {
            String t = line.trim();
            HttpUrl resolved = t.isEmpty() || t.startsWith("#") ? null : base.resolve(t);
            sb.append(resolved == null ? line : resolved.toString()).append('\n');
        }
        return sb.toString();
    }

    private static Download startDownload(String url) {
        String resource = idOf(url);
        synchronized (DOWNLOADS) {
            Download d = DOWNLOADS.get(resource);
            if (d == null) {
                d = new Download(resource, url);
                DOWNLOADS.put(resource, d);
            } else if (d.status == WAITING || d.status == DOWNLOADING || d.status == FINISHED) {
                return d;
            }
            File file = fileOf(url);
            if (file.exists()) {
                d.status = FINISHED;
                d.size = d.total = file.length();
            } else {
                d.status = WAITING;
                Download task = d;
                int run = ++d.run;
                POOL.execute(() -> download(task, run));
            }
            return d;
        }
    }

    /** Fetches into "<id>.part", resuming from its length, and renames it when all is there. */
    private static void download(Download d, int run) {
        File part = new File(downloadDir, d.resource + ".part");
        long start = part.length();
        Request.Builder request = source(d.url);
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        d.status = DOWNLOADING;
        try (Response response = HTTP.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (response.code() == 416 && start > 0) {
                finish(d, part);
                return;
            }
            if (!response.isSuccessful() || body == null) {
                throw new IOException("source replied " + response.code());
            }
            if (response.code() != 206) {
                start = 0;
            }
            d.size = start;
            d.total = body.contentLength() < 0 ? -1 : start + body.contentLength();
            long windowStart = System.currentTimeMillis();
            long windowBytes = 0;
            try (InputStream in = body.byteStream(); OutputStream file = new FileOutputStream(part, start > 0)) {
                byte[] buffer = new byte[8192];
                for (int n; d.run == run && d.status == DOWNLOADING && (n = in.read(buffer)) != -1; ) {
                    file.write(buffer, 0, n);
                    d.size += n;
                    windowBytes += n;
                    long elapsed = System.currentTimeMillis() - windowStart;
                    if (elapsed >= 1000) {
                        d.rate = windowBytes * 1000 / elapsed;
                        windowStart += elapsed;
                        windowBytes = 0;
                    }
                }
            }
            if (d.run == run && d.status == DOWNLOADING) {
                finish(d, part);
            }
        } catch (IOException e) {
            if (d.run == run && d.status == DOWNLOADING) {
                d.status = ERROR;
            }
        }
        d.rate = 0;
    }

    private static void finish(Download d, File part) throws IOException {
        File file = fileOf(d.url);
        long segments = file.getName().endsWith(".m3u8") ? fetchSegments(d, part) : 0;
        if (!part.renameTo(file)) {
            throw new IOException("cannot move " + part);
        }
        d.size = file.length() + segments;
        d.total = d.size;
        d.status = FINISHED;
    }

    /** An HLS download keeps its segments too ("<id>.<n>.ts"); the playlist then names them as this service's /file/ paths. */
    private static long fetchSegments(Download d, File part) throws IOException {
        String playlist;
        try (BufferedSource in = Okio.buffer(Okio.source(part))) {
            playlist = in.readUtf8();
        }
        HttpUrl base = HttpUrl.get(d.url);
        StringBuilder sb = new StringBuilder();
        long bytes = 0;
        int n = 0;
        for (String line : playlist.split("\n")) {
            String t = line.trim();
            HttpUrl segment = t.isEmpty() || t.startsWith("#") ? null : base.resolve(t);
            if (segment == null) {
                sb.append(line).append('\n');
                continue;
            }
            String name = d.resource + "." + n++ + ".ts";
            try (Response response = HTTP.newCall(source(segment.toString()).build()).execute();
                 BufferedSink sink = Okio.buffer(Okio.sink(new File(downloadDir, name)))) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("segment replied " + response.code());
                }
                bytes += sink.writeAll(response.body().source());
            }
            sb.append("file/").append(name).append('\n');
        }
        try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
            sink.writeUtf8(sb.toString());
        }
        return bytes;
    }

    private static String control(String resource, String type) {
        if (resource == null) {
            return "{\"code\":-1}";
        }
        synchronized (DOWNLOADS) {
            Download d = DOWNLOADS.get(resource);
            if ("4".equals(type) && d != null && (d.status == WAITING || d.status == DOWNLOADING)) {
                d.status = PAUSED;
            } else if ("5".equals(type)) {
                if (d != null) {
                    d.status = ERROR;
                    DOWNLOADS.remove(resource);
                }
                for (File file : files()) {
                    if (file.getName().startsWith(resource + ".")) {
                        file.delete();
                    }
                }
            }
            return "{\"code\":0}";
        }
    }

    /** Every download on disk (a ".part" file is an unfinished one), updated by those running now. */
    private static List<Map<String, Object>> status(String resource) {
        Map<String, Map<String, Object>> all = new LinkedHashMap<>();
        for (File file : files()) {
            String id = file.getName().substring(0, file.getName().indexOf('.'));
            boolean part = file.getName().endsWith(".part");
            all.put(id, entry(id, part ? PAUSED : FINISHED, part ? 0 : 100, 0, file.length()));
        }
        synchronized (DOWNLOADS) {
            for (Download d : DOWNLOADS.values()) {
                int percent = d.status == FINISHED ? 100 : d.total > 0 ? (int) (d.size * 100 / d.total) : 0;
                all.put(d.resource, entry(d.resource, d.status, percent, d.rate, d.size));
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> entry : all.values()) {
            if (resource == null || resource.equals(entry.get("resource"))) {
                list.add(entry);
            }
        }
        return list;
    }

    private static Map<String, Object> entry(String resource, int status, int percent, long rate, long size) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("resource", resource);
        entry.put("download_status", status);
        entry.put("download_percent", percent);
        entry.put("download_rate", rate);
        entry.put("download_size", size);
        return entry;
    }

    private static File[] files() {
        File[] files = downloadDir.listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    private static Request.Builder source(String url) {
        Request.Builder request = new Request.Builder().url(url);
        String ck = CKS.get(url);
        if (ck != null) {
            request.header("ck", ck);
        }
        return request;
    }

    private static String idOf(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where the finished download of url is kept. */
    private static File fileOf(String url) {
        return new File(downloadDir, idOf(url) + (url.split("\\?")[0].endsWith(".m3u8") ? ".m3u8" : ".mp4"));
    }

    private static String mimeOf(String url) {
        return url.split("\\?")[0].endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4";
    }

    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                params.put(pair.substring(0, eq), value.contains("%") ? URLDecoder.decode(value, "UTF-8") : value);
            }
        }
        return params;
    }

    private static void reply(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        writeHeaders(out, status, type + "; charset=utf-8", 0, bytes.length);
        out.write(bytes);
    }

    private static void writeHeaders(OutputStream out, String status, String type, long offset, long total) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append("\r\nConnection: close\r\nAccept-Ranges: bytes\r\n");
        h.append("Content-Type: ").append(type).append("\r\n");
        if (total >= 0) {
            h.append("Content-Length: ").append(total - offset).append("\r\n");
            if (offset > 0) {
                h.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
            }
        }
        out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
