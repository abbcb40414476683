/*
 * Runs an HTTP server on a system-chosen loopback port for the player to read videos through.
 * getProxyUrl gives a file URI for a finished cache file, or else a proxy URL that carries the
 * encoded source URL. Each accepted socket is served on the pool in one of three ways: it sends
 * the cache file, it fetches the source while appending to the .download file, or it fetches
 * without caching. The writing set lets one request at a time append to a URL's temp file.
 */
package app.videocache.proxy;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.video.cache.CacheFileResolver;
import app.video.cache.file.DiskUsage;
import app.video.cache.file.NameGenerator;
import app.video.cache.storage.SourceStorage;

/**
 * Local caching proxy on 127.0.0.1: the player asks it for a URL, it streams the source and writes
 * the bytes to a ".download" file next to the cache file; a complete download becomes the cache
 * file, later served from disk.
 */
public class VideoCacheServer {
    /**
     * Only the start of the range is read, so "Range: bytes=500-999" gives offset 500 and the end
     * is ignored.
     */
    private static final Pattern RANGE = Pattern.compile("^range:\\s*bytes=(\\d+)-", Pattern.CASE_INSENSITIVE);

    private final CacheFileResolver config;
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /** URLs whose temp file a request is writing right now. */
    private final Set<String> writing = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private VideoCacheServer(CacheFileResolver config) {
        this.config = config;
        config.cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        Thread thread = new Thread(this::acceptLoop, "VideoCacheServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** A file URI when the video is fully cached, else the proxy URL (the plain URL if the proxy is down). */
    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        // Refreshing the file's time makes DiskUsage delete it last.
        if (file.exists()) {
            config.diskUsage.touch(file);
            return Uri.fromFile(file).toString();
        }
        if (serverSocket.isClosed()) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public File getCacheFile(String url) {
        return config.getCacheFile(url);
    }

    public File getTempCacheFile(String url) {
        return new File(config.cacheDir, config.nameGenerator.generate(url) + ".download");
    }

    private void acceptLoop() {
        // Once the socket closes, accept throws, the catch swallows it and this check ends the
        // loop.
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException ignored) {
                // a failed accept only loses that connection
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] request = readLine(in).split(" ");
            long offset = 0;
            // Headers are read up to the blank line, and the last Range wins; at end of stream
            // readLine returns an empty string, which also ends the loop.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) {
                    offset = Long.parseLong(m.group(1));
                }
            }
            // A path like "/" carries no URL, so the socket is just closed.
            if (request.length < 2 || request[1].length() < 2) {
                return;
            }
            String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            File file = getCacheFile(url);
            File temp = getTempCacheFile(url);
            if (file.exists()) {
                config.diskUsage.touch(file);
                writeHeaders(out, offset, file.length(), config.sourceStorage.get(url));
                copyFile(file, offset, file.length(), out);
            } else if (offset <= temp.length() && writing.add(url)) {
                try {
                    stream(url, offset, out, temp);
                } finally {
                    writing.remove(url);
                }
            } else {
                stream(url, offset, out, null);
            }
            out.flush();
        } catch (IOException ignored) {
            // the player closed the connection or the source failed; what was written stays cached
        }
    }

    /** Sends the source from offset; with temp, first the bytes already in it, and appends what is fetched. */
    private void stream(String url, long offset, OutputStream out, File temp) throws IOException {
        // With a temp file the fetch resumes at its end. For example, 1000 cached bytes and offset
        // 400 ask the source from byte 1000 and serve bytes 400 to 999 from the file.
        long start = temp == null ? offset : temp.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : config.headerInjector.addHeaders(url).entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        try {
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 reply means the source sent from byte 0, so start is reset and the temp
                // file is opened without append and rewritten.
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("Source replied " + code + " for " + url);
            }
            long length = conn.getContentLengthLong();
            // For example, start 1000 plus Content-Length 4000 gives 5000; an unknown length gives
            // -1.
            long total = length < 0 ? -1 : start + length;
            config.sourceStorage.put(url, conn.getContentType());
            writeHeaders(out, offset, total, conn.getContentType());
            long pos = start;
            try (InputStream src = conn.getInputStream();
                 OutputStream file = temp == null ? null : new FileOutputStream(temp, start > 0)) {
                if (temp != null) {
                    // Sends nothing when offset is at or past start, because copyFile then has no
                    // bytes left to copy.
                    copyFile(temp, offset, start, out);
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = src.read(buffer)) != -1; pos += n) {
                    if (file != null) {
                        file.write(buffer, 0, n);
                    }
                    // For pos 0, n 8192 and offset 5000, the first 5000 bytes go only to the temp
                    // file.
                    if (pos + n > offset) {
                        int skip = (int) Math.max(0, offset - pos);
                        out.write(buffer, skip, n - skip);
                    }
                }
            }
            // A source that ends short of total leaves the temp file in place for a later request
            // to resume.
            if (temp != null && (total < 0 || pos == total)) {
                File done = getCacheFile(url);
                if (temp.renameTo(done)) {
                    config.diskUsage.touch(done);
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void writeHeaders(OutputStream out, long offset, long total, String mime) throws IOException {
        StringBuilder h = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        h.append("Accept-Ranges: bytes\r\nConnection: close\r\n");
        if (mime != null) {
            h.append("Content-Type: ").append(mime).append("\r\n");
        }
        if (total >= 0) {
            // For example, total 5000 and offset 1000 give Content-Length 4000 and "bytes
            // 1000-4999/5000"; with an unknown total neither header is sent.
            h.append("Content-Length: ").append(total - offset).append("\r\n");
            if (offset > 0) {
                h.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
            }
        }
        out.write(h.append("\r\n").toString().getBytes("UTF-8"));
    }

    private static void copyFile(File file, long from, long to, OutputStream out) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(from);
            byte[] buffer = new byte[8192];
            for (long left = to - from; left > 0; ) {
                int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // Reading byte by byte takes nothing past the header end from the socket; each byte
        // becomes one char, and carriage returns are dropped.
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    public static final class Builder {
        private final File cacheRoot;
        /**
         * The default limit is 512 MiB, which still fits in int arithmetic.
         */
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
        }

        /** Total size the cache folder is kept under. */
        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public VideoCacheServer build() {
            return new VideoCacheServer(new CacheFileResolver(cacheRoot, new NameGenerator(), new DiskUsage(maxCacheSize),
                    new SourceStorage(), url -> Collections.emptyMap()));
        }
    }
}
