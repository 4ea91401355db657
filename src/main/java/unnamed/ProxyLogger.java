/*
 * Appends request records to history files under the report directory. createLogDirectories
 * creates the directories and picks three target files: the online log named for the current day,
 * week or month, the offline work list, and the record of failed fetches. Until it runs those
 * fields are null, and every write fails inside its own catch. The logging methods share the
 * instance lock, so whole entries are written one at a time. Loading the class starts a
 * LoggerThread through the singleton constructor.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ProxyLogger {
    private static final Config2 settings = Config2.instance;
    private static final Logger log = Logger.instance;

    public static final ProxyLogger instance;
    private static SimpleDateFormat dailyFormat;
    private static SimpleDateFormat monthlyFormat;
    private static SimpleDateFormat weeklyFormat;
    public static File onlineLogFile;
    public static File offlineWorkFile;
    public static File missingFile;

    private ProxyLogger() {
        new LoggerThread("").start();
    }

    /**
     * The online log name comes from the date at the time of this call, so entries keep going to
     * that file until the method runs again.
     */
    public static void createLogDirectories() {
        File historyDir = new File(settings.reportDir, "report/history/");

        try {
            // mkdirs reports an ordinary failure by returning false, so the catch only sees
            // exceptions such as a SecurityException.
            historyDir.mkdirs();
        } catch (Exception e) {
            if (settings.printStack) {
                log.error(new StringBuilder(100).append(Messages.getMessage(1106)).append(historyDir).append(' ').append(e).append('\n').toString());
            }
        }

        File onlineDir = new File(historyDir, "online/");
        try {
            onlineDir.mkdirs();
        } catch (Exception e) {
            if (settings.printStack) {
                log.error(new StringBuilder(100).append(Messages.getMessage(1106)).append(onlineDir).append(' ').append(e).append('\n').toString());
            }
        }
        SimpleDateFormat format;
        // logRotation 1 selects weekly files, 2 selects monthly files, and any other value selects
        // daily files.
        switch (settings.logRotation) {
            case 1:
                format = weeklyFormat;
                break;
            case 2:
                format = monthlyFormat;
                break;
            default:
                format = dailyFormat;
        }
        onlineLogFile = new File(onlineDir, format.format(new Date()));
        File offlineDir = new File(historyDir, "offline/");

        try {
            offlineDir.mkdirs();
        } catch (Exception e) {
            if (settings.printStack) {
                log.error(new StringBuilder(100).append(Messages.getMessage(1106)).append(offlineDir).append(' ').append(e).append('\n').toString());
            }
        }
        offlineWorkFile = new File(historyDir, "offline.work");
        missingFile = new File(historyDir, "fileNotFound");
    }

    /**
     * Appends a failed exchange to the fileNotFound record. If the captured request is present it
     * is written, followed by the captured response or, lacking one, a 503 status line. Otherwise
     * a request is rebuilt from the URL and followed by a 503 line. A write failure is logged
     * through the result only when printStack is on.
     */
    protected final synchronized void writeResponse(ProxyResult result) {
        try (OutputStream out = new FileOutputStream(missingFile, true)) {
            ResponseBody body = result.request;
            if (body != null) {
                body.writeTo(out);
                ResponseBody responseBody = result.response;
                if (responseBody != null) {
                    responseBody.writeTo(out);
                } else {
                    out.write("HTTP/1.0 503 Service Unavailable\n\n".getBytes());
                }
            } else {
                Url url = result.url;
                if (url != null) {
                    StringBuilder requestBuilder = new StringBuilder(200);
                    byte[] postBody = url.getContent();
                    if (postBody != null) {
                        // Example: a POST with a 5-byte body becomes the POST line,
                        // Content-Length:5, a blank line, the 5 body bytes, two LFs and then the
                        // 503 status line.
                        requestBuilder.append("POST ").append(url.spec).append("\nContent-Length:").append(postBody.length).append("\n\n");
                        out.write(requestBuilder.toString().getBytes());
                        out.write(postBody);
                        out.write(new byte[]{10, 10}, 0, 2);
                        out.write("HTTP/1.0 503 Service Unavailable\n\n".getBytes());
                    } else {
                        requestBuilder.append("GET ").append(url.spec).append("\n\nHTTP/1.0 503 Service Unavailable\n\n");
                        out.write(requestBuilder.toString().getBytes());
                    }
                }
            }
            out.flush();
        } catch (Exception e) {
            if (settings.printStack) {
                result.logMessage("", new StringBuilder(50).append(Messages.getMessage(1104)).append("fileNotFound").toString());
            }
        }
    }

    protected final synchronized void logRequest(HttpRequest request) {
        int method = request.method;
        // Method codes 1 and 2 are recorded as GET and POST; any other method is ignored.
        if (method == 1 || method == 2) {
            Url url = request.url;
            appendEntry(onlineLogFile, method == 1 ? "GET " : "POST ", url.spec, null, url.getContent());
        }
    }

    /**
     * Adds the request to the offline work list and keeps its Referer header as a separate line.
     */
    protected final synchronized void logOfflineRequest(HttpRequest request) {
        int method = request.method;
        if (method == 1 || method == 2) {
            Url url = request.url;
            appendEntry(offlineWorkFile, method == 1 ? "GET " : "POST ", url.spec, request.getHeader("Referer"), url.getContent());
        }
    }

    protected final synchronized void logOfflineUrl(String spec) {
        appendEntry(offlineWorkFile, "GET ", spec, null, null);
    }

    /**
     * Writes one record: the method and URL, an optional Referer line, a Content-Length line when
     * there is a body, and then a blank line, followed by the body and two LFs. An empty body
     * counts as none, so no Content-Length:0 line appears. Errors are ignored.
     */
    private static void appendEntry(File file, String method, String spec, String referer, byte[] content) {
        StringBuilder builder = new StringBuilder(300);
        builder.append(method).append(spec).append('\n');

        if (referer != null) {
            builder.append("Referer:").append(referer).append('\n');
        }

        if (content != null) {
            int contentLen = content.length;
            if (contentLen > 0) {
                builder.append("Content-Length:").append(contentLen).append('\n');
            } else {
                content = null;
            }
        }
        builder.append('\n');

        String entry = builder.toString();
        byte[] entryBytes;
        try {
            // Headers are encoded as UTF-8, with the platform default charset only as a fallback.
            entryBytes = entry.getBytes("UTF-8");
        } catch (Exception ignore) {
            entryBytes = entry.getBytes();
        }
        try (FileOutputStream outputStream = new FileOutputStream(file, true)) {
            outputStream.write(entryBytes);
            if (content != null) {
                outputStream.write(content);
                outputStream.write(new byte[]{10, 10}, 0, 2);
            }
            outputStream.flush();
        } catch (Exception ignore) {
        }
    }

    static {
        // The d, m and w prefixes keep daily, monthly and weekly file names apart. The weekly
        // pattern uses the week-based year YYYY, so a week that spans the new year keeps a single
        // name.
        dailyFormat = new SimpleDateFormat("'d'_yyyy.MM.dd", Locale.ENGLISH);
        monthlyFormat = new SimpleDateFormat("'m'_yyyy.MM", Locale.ENGLISH);
        weeklyFormat = new SimpleDateFormat("'w'_YYYY.ww", Locale.ENGLISH);
        new SimpleDateFormat("HH:mm:ss\t", Locale.ENGLISH);
        // Created last, after the date formats, so the singleton starts its LoggerThread only once
        // the rest of the class is ready.
        instance = new ProxyLogger();
    }
}
