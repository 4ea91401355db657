package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The NTLM AUTHENTICATE_MESSAGE (type 3) answering a challenge with NTLMv2 and LMv2 responses
 * for user, domain and password; domain, user and workstation in Unicode.
 */
final class NtlmResponseBuilder extends PacketBase {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final NtlmChallengeMessage challenge;
    private final String password;
    private final String workstation;
    private final String user;
    private final String domain;
    /** The client challenge; random unless set. */
    byte[] clientChallenge;
    /** The time in 100 ns since 1601; the server's or the current time unless set. */
    long timestamp = -1;

    NtlmResponseBuilder(NtlmChallengeMessage challenge, String password, String workstation, String user, String domain) {
        setType(3);
        this.challenge = challenge;
        this.password = password != null ? password : "";
        this.workstation = workstation != null ? workstation : "";
        this.user = user != null ? user : "";
        this.domain = domain != null ? domain : "";
    }

    final byte[] toBytes() {
        if (this.clientChallenge == null) {
            this.clientChallenge = new byte[8];
            RANDOM.nextBytes(this.clientChallenge);
        }
        long time = this.timestamp;
        if (time < 0 && (time = this.challenge.timestamp()) < 0) {
            time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
        }
        byte[] hash = NtlmUser.computeNtowfv2(this.domain, this.user, this.password);
        byte[] nt = NtlmUser.buildNtlmv2Blob(hash, this.challenge.challenge, this.clientChallenge, time, this.challenge.targetInfo);
        byte[] lm = NtlmUser.computeLmv2Response(this.domain, this.user, this.password, this.challenge.challenge, this.clientChallenge);
        byte[] domainBytes = this.domain.getBytes(StandardCharsets.UTF_16LE);
        byte[] userBytes = this.user.getBytes(StandardCharsets.UTF_16LE);
        byte[] workstationBytes = this.workstation.toUpperCase().getBytes(StandardCharsets.UTF_16LE);
        byte[] data = new byte[64 + lm.length + nt.length + domainBytes.length + userBytes.length + workstationBytes.length];
        System.arraycopy(SIGNATURE, 0, data, 0, 8);
        writeIntLE(data, 8, getType());
        int offset = 64;
        writeBlock(data, 12, offset, lm);
        writeBlock(data, 20, offset += lm.length, nt);
        writeBlock(data, 28, offset += nt.length, domainBytes);
        writeBlock(data, 36, offset += domainBytes.length, userBytes);
        writeBlock(data, 44, offset + userBytes.length, workstationBytes);
        writeIntLE(data, 60, this.challenge.flags & ~(0x02000000 | 0x40000000) | 1);
        return data;
    }
}
