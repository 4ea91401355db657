package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * A parsed NTLM CHALLENGE_MESSAGE (type 2): flags, the server challenge, the target name and the
 * target information (AV pairs).
 */
final class NtlmChallengeMessage extends PacketBase {
    final int flags;
    final byte[] challenge = new byte[8];
    final String targetName;
    final byte[] targetInfo;

    NtlmChallengeMessage(byte[] data) {
        for (int i = 0; i < 8; ++i) {
            if (data[i] != SIGNATURE[i]) {
                throw new IllegalArgumentException("no NTLMSSP message");
            }
        }
        setType(readIntLE(data, 8));
        if (getType() != 2) {
            throw new IllegalArgumentException("no challenge message");
        }
        this.flags = readIntLE(data, 20);
        System.arraycopy(data, 24, this.challenge, 0, 8);
        byte[] name = readBlock(data, 12);
        this.targetName = new String(name, (this.flags & 1) != 0 ? StandardCharsets.UTF_16LE : StandardCharsets.US_ASCII);
        this.targetInfo = data.length >= 48 ? readBlock(data, 40) : null;
    }

    /**
     * The server's time from the target information (AV pair 7), or -1.
     */
    final long timestamp() {
        byte[] info = this.targetInfo;
        for (int pos = 0; info != null && pos + 4 <= info.length;) {
            int id = info[pos] & 255 | (info[pos + 1] & 255) << 8;
            int length = info[pos + 2] & 255 | (info[pos + 3] & 255) << 8;
            if (id == 0) {
                break;
            }
            if (id == 7 && length == 8) {
                return readIntLE(info, pos + 4) & 0xffffffffL | (long) readIntLE(info, pos + 8) << 32;
            }
            pos += 4 + length;
        }
        return -1;
    }
}
