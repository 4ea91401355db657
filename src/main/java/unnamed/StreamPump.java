/*
 * Copies the bytes of one data connection, opened at construction from the owner's passive host
 * and port, to the target the chosen constructor sets up. That target is an output stream, an
 * output stream plus a mirror, a MessageBody, or a body plus an output stream. pump performs the
 * transfer once and then closes the input and the socket. Read and write exceptions end the
 * transfer without being reported, so byteCount shows how far it got.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class StreamPump {

    private FtpClient owner;
    private InputStream input;
    private Socket socket;
    private OutputStream output;
    private OutputStream mirror;
    private File cacheFile;
    private MessageBody body;
    /**
     * Bytes read so far; in the body modes it is also the fill level of the growing buffer.
     */
    protected int byteCount = 0;
    private int mode;

    /**
     * Connects immediately; any failure, checked ones included, is rethrown unchecked through
     * rethrow.
     */
    private StreamPump(FtpClient owner, int mode) {
        try {
            this.owner = owner;
            this.mode = mode;
            this.socket = new Socket(owner.passiveHost, owner.passivePort);
            this.input = this.socket.getInputStream();
        } catch (Throwable throwable) {
            throw StreamPump.rethrow(throwable);
        }
    }

    public StreamPump(FtpClient owner, OutputStream output) {
        this(owner, 1);
        this.output = output;
    }

    public StreamPump(FtpClient owner, OutputStream output, MessageBody body) {
        this(owner, 5);
        this.output = output;
        this.body = body;
    }

    public StreamPump(FtpClient owner, OutputStream output, OutputStream mirror, File file) {
        this(owner, 2);
        this.output = output;
        this.mirror = mirror;
        this.cacheFile = file;
    }

    public StreamPump(FtpClient owner, MessageBody body) {
        this(owner, 3);
        this.body = body;
    }

    public final void pump() {
        try {
            // 1: copy, 2: copy and mirror, 3: read into body, 5: read into body and copy
            transfer: switch (this.mode) {
                case 1: {
                    StreamPump self = this;
                    byte[] buffer = new byte[16368];
                    int n;
                    // Copies in blocks of 16368 bytes until end of stream, counting every byte
                    // read.
                    while ((n = self.input.read(buffer, 0, 16368)) != -1) {
                        self.byteCount += n;
                        self.output.write(buffer, 0, n);
                    }
                    self.output.flush();
                    break;
                }
                case 2: {
                    StreamPump self = this;
                    byte[] buffer = new byte[16368];
                    int n;
                    while ((n = self.input.read(buffer, 0, 16368)) != -1) {
                        self.byteCount += n;
                        // An output failure with a cache file set aborts that file through the
                        // owner and ends the transfer; without one the failure is ignored and the
                        // mirror still gets the block.
                        try {
                            self.output.write(buffer, 0, n);
                        }
                        catch (Exception e) {
                            if (self.cacheFile != null) {
                                self.owner.abort(self.cacheFile);
                                break transfer;
                            }
                        }
                        try {
                            // Mirror failures are ignored so the main copy continues.
                            self.mirror.write(buffer, 0, n);
                        }
                        catch (Exception exception) {}
                    }
                    self.output.flush();
                    self.mirror.flush();
                    break;
                }
                case 3: {
                    this.readAll();
                    break;
                }
                case 5: {
                    byte[] buffer2 = this.readAll();
                    // Writes exactly byteCount bytes, which equals the trimmed buffer length.
                    this.output.write(buffer2, 0, this.byteCount);
                    this.output.flush();
                }
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        // Cleanup runs after the switch whatever its outcome; socket is set to null so a second
        // call finds no socket to close.
        StreamPump self = this;
        try {
            if (self.input != null) {
                self.input.close();
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        if (self.socket != null) {
            try {
                self.socket.close();
            }
            catch (Exception exception) {}
            finally {
                self.socket = null;
            }
        }
    }

    /**
     * Doubles the buffer each time it fills, then trims it to the exact length and stores it in
     * body. Example: 20000 bytes fill the first 16368, the buffer grows to 32736, reading ends and
     * the result is trimmed to 20000. An empty stream yields a zero-length array.
     */
    private byte[] readAll() throws IOException {
        int n;
        byte[] buffer = new byte[16368];
        int chunk = 16368;
        int remaining = 16368;
        while ((n = this.input.read(buffer, this.byteCount, remaining)) != -1) {
            this.byteCount += n;
            if (this.byteCount == chunk) {
                int newSize = 2 * this.byteCount;
                byte[] larger = new byte[newSize];
                System.arraycopy(buffer, 0, larger, 0, this.byteCount);
                buffer = larger;
                chunk = newSize;
            }
            remaining = chunk - this.byteCount;
        }
        if (chunk != this.byteCount) {
            byte[] trimmed = new byte[this.byteCount];
            System.arraycopy(buffer, 0, trimmed, 0, this.byteCount);
            buffer = trimmed;
        }
        this.body.set(buffer);
        return buffer;
    }

    /**
     * The unchecked cast lets a checked exception leave without being declared; the return type
     * only lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T) exception;
    }
}
