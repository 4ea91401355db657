/*
 * Speaks FTP over a control socket, reusing the socket across requests to the same host and port.
 * execute connects and logs in through connect2, sends CWD for the URL path and SYST to pick a
 * listing format, then builds an HttpResponse whose length and Last-Modified come from a LIST of
 * the remote file. The listing and retrieval methods each send TYPE and PASV, install a StreamPump
 * in dataChannel and issue LIST, NLST or RETR. readResponse records the passive address from a 227
 * reply and runs the pump when a 150 or 125 reply arrives, so dataChannel must be set before the
 * transfer command is sent.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public final class FtpClient extends FtpConnection {

    /**
     * Holds the request URL; it hides the inherited request field, which execute sets to the whole
     * HttpRequest.
     */
    private Url request;
    private BufferedReader reader;
    private OutputStream commandWriter;
    /**
     * Percent-decoded file part of the URL, sent as the argument of LIST and RETR; when it is
     * null, execute answers with status 399.
     */
    private String remotePath;
    /**
     * Set just before a command that opens a transfer; readResponse pumps it and clears it on a
     * reply code of 500 or more, and callers clear it after the final reply.
     */
    private StreamPump dataChannel;

    protected String passiveHost;
    protected int passivePort;
    /**
     * Is -1 after disconnect and 0 until SYST matches a known system (2 or 3); listFiles switches
     * 0 to 1 to use NLST, and statEntry runs only when it is above 0.
     */
    private int listType;

    @Override
    public final void disconnect() {
        try {
            writeLine("QUIT\r\n");
        } catch (Exception ignored) {
        }
        try {
            if (reader != null) reader.close();
        } catch (Exception ignored) {
        }
        try {
            if (commandWriter != null) commandWriter.close();
        } catch (Exception ignored) {
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            } finally {
                socket = null;
            }
        }
        listType = -1;
    }

    @Override
    public final boolean isSupported(int connectionType) {
        if (2 == connectionType) {
            return true;
        }
        return false;
    }

    @Override
    public final HttpResponse execute(ProxyEndpoint ept, HttpRequest rqst, Profile options) {
        String host;
        int port;

        super.request = rqst;
        this.options = options;
        request = rqst.url;
        remotePath = decodeUrl(request.getFile());
        host = request.host;
        port = request.port;
        // A live socket is reused only when both host and port match the new URL; otherwise it is
        // closed first.
        if (socket != null && (port != this.port || !host.equals(this.host))) {
            disconnect();
        }
        this.host = host;
        this.port = port;
        try {
            if (socket == null) {
                connect2();
            }
        } catch (Exception exception) {
            throw exception;
        }
        final String resourcePath = decodeUrl(request.getPath());
        // If CWD fails on a reused connection, it reconnects once and retries; a second failure
        // propagates, since readResponse throws for codes of 400 and up.
        try {
            sendCommand(new StringBuilder(100).append("CWD ").append(resourcePath));
            readResponse();
        } catch (Exception exception) {
            disconnect();
            connect2();
            sendCommand(new StringBuilder(100).append("CWD ").append(resourcePath));
            readResponse();
        }

        // Reset before SYST, so an unrecognised or failed reply leaves the entry lookup in
        // statEntry switched off.
        listType = 0;
        try {
            writeLine("SYST\r\n");
            String reply;
            if ((reply = readResponse()) != null && reply.length() > 4) {
                String type;
                // substring(4) drops the three-digit code and its space before matching the system
                // name.
                if ((type = reply.substring(4)).startsWith("UNIX Type: L8")) {
                    listType = 2;
                } else if (type.startsWith("Windows_NT")) {
                    listType = 3;
                }
            }
        } catch (Exception ignored) {
        }

        String connHeader = rqst.connectionValue();
        if (remotePath != null) {
            response = new HttpResponse(200);
            NamedItem entry;

            // Length and Last-Modified are taken only when LIST yields an entry named exactly
            // remotePath with a positive position, which becomes the content length; otherwise the
            // connection is marked close.
            if ((entry = statEntry()) != null && entry.position > 0 && remotePath.equals(entry.name)) {
                response.setConnection(connHeader);
                response.setContentLength(entry.position);
                if (entry.label != null) {
                    response.setHeader("Last-Modified", (Object) entry.label);
                }
            } else {
                response.setConnection("close");
            }
        } else {
            response = new HttpResponse(399);
            response.setConnection("close");
        }
        return response;
    }

    /**
     * Returns null for null and the input unchanged when it has no '%'; otherwise it decodes each
     * valid two-hex-digit escape and leaves other '%' signs in place.
     */
    private static String decodeUrl(String raw) {
        if (raw == null) {
            return null;
        }
        if (raw.indexOf('%', 0) == -1) {
            return raw;
        }

        // decoding is repeated while a decoded "%25" may have formed a new escape
        boolean hasEncodedPercent;
        // Example: "a%2541" decodes to "a%41" with hasEncodedPercent set, and the second pass
        // turns that into "aA"; a pass with no valid escape leaves raw unchanged and ends the
        // loop.
        do {
            hasEncodedPercent = false;
            final int rawLength = raw.length();
            final StringBuilder result = new StringBuilder(rawLength);
            int copyFrom = 0;

            int searchFrom = 0;
            int percentIndex;
            // Requiring percentIndex + 3 <= rawLength guarantees two characters follow the '%'.
            while ((percentIndex = raw.indexOf('%', searchFrom)) != -1 && percentIndex + 3 <= rawLength) {
                char c;
                int value = 0;

                // Subtracting 'W' or '7' maps both 'a' and 'A' to 10; for "%3f", '3' gives 3 << 4
                // = 48 and 'f' gives 15, so the value is 63, '?'.
                if ((c = raw.charAt(++percentIndex)) <= '9' && c >= '0') {
                    value = (c - '0') << 4;
                } else if (c >= 'a' && c <= 'f') {
                    value = (c - 'W') << 4;
                } else if (c >= 'A' && c <= 'F') {
                    value = (c - '7') << 4;
                } else {
                    // A non-hex first digit leaves the '%' as literal text; the search resumes at
                    // that digit.
                    searchFrom = percentIndex;
                    continue;
                }
                if ((c = raw.charAt(++percentIndex)) <= '9' && c >= '0') {
                    value += (c - '0');
                } else if (c >= 'a' && c <= 'f') {
                    value += (c - 'W');
                } else if (c >= 'A' && c <= 'F') {
                    value += (c - '7');
                } else {
                    searchFrom = percentIndex;
                    continue;
                }
                if (value == '%') {
                    hasEncodedPercent = true;
                }
                // percentIndex now points at the second digit, so percentIndex - 2 is the '%', and
                // the text before it is copied ahead of the decoded character.
                result.append(raw.substring(copyFrom, percentIndex - 2)).append((char) value);

                copyFrom = searchFrom = ++percentIndex;
            }
            // copyFrom still 0 means nothing was decoded in this pass, so raw stays as it was.
            if (copyFrom != 0) {
                raw = result.append(raw.substring(copyFrom)).toString();
            }
        } while (hasEncodedPercent);
        return raw;
    }

    @Override
    protected final void connect2() {
        try {
            socket = new Socket(host, port);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            commandWriter = socket.getOutputStream();
            // readResponse throws here when the greeting carries a code of 400 or more.
            String greeting = readResponse();
            // USER is sent only after a "220 " greeting, and PASS only after a "331 " reply; any
            // other reply ends the login without an error.
            if (greeting.startsWith("220 ")) {
                String username = request.username;
                sendCommand(new StringBuilder(50).append("USER ").append(username != null ? username : "anonymous"));
                greeting = readResponse();
                if (greeting.startsWith("331 ")) {
                    String password = request.password;
                    if (null == password) {
                        // Without a password in the URL, options.reloadCount chooses one: 1 a
                        // generated password, 2 the profile comment, anything else a fixed string.
                        switch (options.reloadCount) {
                            case 1:
                                password = FeatureFlags.instance.generatedPassword();
                                break;
                            case 2:
                                password = options.comment;
                                break;
                            default:
                                password = "MM3-WebAssistant@";
                        }
                    }
                    sendCommand(new StringBuilder(50).append("PASS ").append(password));
                    // The reply is read so that a rejected password (code 400 or more) throws from
                    // connect2.
                    readResponse();
                }
            }
        } catch (Throwable $throwable) {
            throw rethrow($throwable);
        }
    }

    /**
     * Returns null unless SYST matched a listing format; any error, including a failed command
     * reply, also yields null, so the size lookup never makes execute fail.
     */
    private NamedItem statEntry() {
        try {
            if (listType <= 0) {
                return null;
            }
            writeLine("TYPE A\r\n");
            readResponse();
            writeLine("PASV\r\n");
            readResponse();
            MessageBody data = new MessageBody();
            dataChannel = new StreamPump(this, data);
            sendCommand(new StringBuilder(20).append("LIST ").append(remotePath));
            readResponse();
            dataChannel = null;
            data.setCharset("US-ASCII");
            String line;
            // The whole LIST output is parsed as one entry, in the format chosen by listType.
            if ((line = data.toString()) == null || line.length() <= 0) {
                return null;
            }
            new ListingParser();
            return ListingParser.parseEntry(listType, line);
        } catch (Exception ignored) {
            return null;
        }
    }

    public final NamedItem[] listFiles() {

        // With no SYST match it falls back to NLST, which returns names only, and listType 1 tells
        // the parser to expect that format.
        if (listType == 0) {
            listType = 1;
        }
        writeLine("TYPE A\r\n");
        readResponse();
        writeLine("PASV\r\n");
        readResponse();

        MessageBody data = new MessageBody();
        dataChannel = new StreamPump(this, data);
        writeLine(listType == 1 ? "NLST\r\n" : "LIST\r\n");
        readResponse();
        if (dataChannel != null) {
            // The content length records how many bytes the pump copied from the data connection.
            response.setContentLength(dataChannel.byteCount);
            dataChannel = null;
        }
        ListingParser parser = new ListingParser();
        data.setCharset("US-ASCII");
        int style = listType;
        String dataText = data.toString();

        List<NamedItem> result = new ArrayList<>();
        // Using both '\n' and '\r' as delimiters treats CRLF as a single break and drops empty
        // lines.
        StringTokenizer lines = new StringTokenizer(dataText, "\n\r");
        String line;
        NamedItem entry;
        while (lines.hasMoreTokens()) {
            line = lines.nextToken();
            // Lines that the parser rejects (null) are skipped, and the remaining entries are
            // sorted by NamedItem's natural order.
            if ((entry = ListingParser.parseEntry(style, line)) != null) {
                result.add(entry);
            }
        }
        NamedItem[] list = new NamedItem[result.size()];
        result.toArray(list);
        Arrays.sort(list);
        return list;
    }

    @Override
    public final void retrieveStream(OutputStream output) {
        try {
            writeLine("TYPE I\r\n");
            readResponse();
            writeLine("PASV\r\n");
            readResponse();
            dataChannel = new StreamPump(this, output);
            sendCommand(new StringBuilder(100).append("RETR ").append(remotePath));
            readResponse();
            if (dataChannel != null) {
                response.setContentLength(dataChannel.byteCount);
                dataChannel = null;
            }
        } catch (Exception exception) {
            throw exception;
        }
    }

    @Override
    public final void retrieveTo(OutputStream outputStream, File file, boolean mirror) {
        OutputStream output = null;
        try {
            writeLine("TYPE I\r\n");
            readResponse();
            writeLine("PASV\r\n");
            readResponse();
            output = openOutputStream(file);
            // The pump copies the data both to the caller's stream and to the file stream, and
            // passes the file only when mirror is set.
            dataChannel = new StreamPump(this, outputStream, output, mirror ? file : null);
            sendCommand(new StringBuilder(100).append("RETR ").append(remotePath));
            readResponse();
            if (dataChannel != null) {
                response.setContentLength(dataChannel.byteCount);
                // writeHeaders appends the header block to the file and closes it; on failure the
                // catch closes the file stream instead.
                writeHeaders(output);
                dataChannel = null;
            }
        } catch (Exception exception) {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
            throw exception;
        }
    }

    @Override
    public final MessageBody retrieveText() {
        try {
            writeLine("TYPE I\r\n");
            readResponse();
            writeLine("PASV\r\n");
            readResponse();
            MessageBody data = new MessageBody();
            dataChannel = new StreamPump(this, data);
            sendCommand(new StringBuilder(100).append("RETR ").append(remotePath));
            readResponse();
            if (dataChannel != null) {
                response.setContentLength(dataChannel.byteCount);
                dataChannel = null;
            }
            return data;
        } catch (Exception exception) {
            throw exception;
        }
    }

    @Override
    public final MessageBody retrieveFile(File file) {
        try {
            writeLine("TYPE I\r\n");
            readResponse();
            writeLine("PASV\r\n");
            readResponse();
            MessageBody data = new MessageBody();
            OutputStream output = openOutputStream(file);
            // The pump writes to the file and also collects the bytes into the returned
            // MessageBody.
            dataChannel = new StreamPump(this, output, data);
            sendCommand(new StringBuilder(100).append("RETR ").append(remotePath));
            readResponse();
            if (dataChannel != null) {
                response.setContentLength(dataChannel.byteCount);
                writeHeaders(output);
                dataChannel = null;
            }
            return data;
        } catch (Exception exception) {
            throw exception;
        }
    }

    /**
     * Reads until a final reply line of the form "NNN ", skipping continuation and short lines.
     * Codes of 400 and up throw (425 or 450: nothing sent, 426: the data connection broke).
     * If the stream ends before any code parses, 500 remains and "FTP-Error" is thrown. It returns
     * null if the stream ends after a 150 or 125 line.
     */
    private String readResponse() {
        try {
            String result;
            int code = 500;
            while ((result = reader.readLine()) != null) {
                // Lines shorter than four characters or without a space after the code, such as
                // "150-..." continuation lines, are skipped.
                if (result.length() < 4 || result.charAt(3) != ' ') {
                    continue;
                }
                final String codeStr = result.substring(0, 3);
                try {
                    if ((code = Integer.parseInt(codeStr)) == 221 || code == 200) {
                        break;
                    }
                    // The data transfer is pumped while the control reply is pending, and reading
                    // then continues to the completion reply.
                    if (code == 150 || code == 125) {
                        dataChannel.pump();
                        continue;
                    }
                    if (code == 226) {
                        break;
                    }
                    if (code == 227) {
                        int paramStart = result.indexOf('(') + 1;
                        final String paramList = result.substring(paramStart, result.indexOf(')', paramStart + 7));
                        StringTokenizer t = new StringTokenizer(paramList, ",");
                        passiveHost = new StringBuilder()
                                .append(t.nextToken()).append('.')
                                .append(t.nextToken()).append('.')
                                .append(t.nextToken()).append('.')
                                .append(t.nextToken()).toString();
                        passivePort = Integer.parseInt(t.nextToken()) << 8 | Integer.parseInt(t.nextToken());
                    } else if (code >= 500 && dataChannel != null) {
                        dataChannel = null;
                    }
                } catch (Exception ignored) {
                    continue;
                }
                // Any other parsed code, including 227 after the passive address is stored, ends
                // the read.
                break;
            }
            if (code >= 400) {
                throw new FtpException(code, (result != null && result.length() > 4) ? result.substring(4) : "FTP-Error");
            }
            return result;
        } catch (Throwable $throwable) {
            throw rethrow($throwable);
        }
    }

    private void sendCommand(StringBuilder command) {
        // a line break inside an argument would start another command
        for (int i = command.length() - 1; i >= 0; i--) {
            char c = command.charAt(i);
            if (c == '\r' || c == '\n') {
                command.deleteCharAt(i);
            }
        }
        writeLine(command.append("\r\n").toString());
    }

    private void writeLine(String text) {
        try {
            // getBytes uses the platform default charset, and the flush makes the command reach
            // the server before its reply is read.
            commandWriter.write(text.getBytes());
            commandWriter.flush();
        } catch (Throwable $throwable) {
            throw rethrow($throwable);
        }
    }

    @Override
    public final void release() {
    }

    /**
     * Throws any throwable, checked ones included, without declaring it, so callers need no throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
