package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * The NTLM NEGOTIATE_MESSAGE (type 1): flags, then the domain and the workstation as upper-case
 * OEM strings (left out when empty).
 */
final class NtlmType1Message extends PacketBase {
    private final int flags;
    private final byte[] workstation;
    private final byte[] domain;

    NtlmType1Message(int flags, String workstation, String domain) {
        setType(1);
        this.flags = flags;
        this.workstation = oem(workstation);
        this.domain = oem(domain);
    }

    private static byte[] oem(String text) {
        return text == null || text.isEmpty() ? null : text.toUpperCase().getBytes(StandardCharsets.US_ASCII);
    }

    final byte[] toBytes() {
        int domainLength = this.domain != null ? this.domain.length : 0;
        int workstationLength = this.workstation != null ? this.workstation.length : 0;
        byte[] data = new byte[32 + domainLength + workstationLength];
        System.arraycopy(SIGNATURE, 0, data, 0, 8);
        writeIntLE(data, 8, getType());
        writeIntLE(data, 12, this.flags);
        writeBlock(data, 16, 32, this.domain);
        writeBlock(data, 24, 32 + domainLength, this.workstation);
        return data;
    }
}
