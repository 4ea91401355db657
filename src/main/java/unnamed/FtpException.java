package unnamed;

/**
 * An FTP reply of 500 or above.
 */
public class FtpException extends HttpStatusException {
    public FtpException(int code, String message) {
        super(code, message);
    }
}
