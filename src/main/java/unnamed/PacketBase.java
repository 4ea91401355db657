/*
 * Base for message types that carry a type number. It shares little-endian helpers for byte
 * arrays, including blocks described by a 16-bit length and a 32-bit data offset.
 */
package unnamed;

public abstract class PacketBase {
   protected static final byte[] SIGNATURE = new byte[]{(byte)78, (byte)84, (byte)76, (byte)77, (byte)83, (byte)83, (byte)80, (byte)0};
   private int type;

   public final int getType() {
      return this.type;
   }

   public final void setType(int type) {
      this.type = type;
   }

   /**
    * Masking with 255 stops sign extension: bytes FF 00 00 00 read as 255, not -1.
    */
   static int readIntLE(byte[] buf, int offset) {
      return buf[offset] & 255 | (buf[offset + 1] & 255) << 8 | (buf[offset + 2] & 255) << 16 | (buf[offset + 3] & 255) << 24;
   }

   static void writeShortLE(byte[] buf, int offset, int value) {
      buf[offset] = (byte)value;
      buf[offset + 1] = (byte)(value >> 8);
   }

   static void writeIntLE(byte[] buf, int offset, int value) {
      buf[offset] = (byte)value;
      buf[offset + 1] = (byte)(value >> 8);
      buf[offset + 2] = (byte)(value >> 16);
      buf[offset + 3] = (byte)(value >>> 24);
   }

   static byte[] readBlock(byte[] buf, int offset) {
      // Header layout: 2-byte length, 2 skipped bytes, then a 4-byte data offset.
      int len = buf[offset] & 255 | (buf[offset + 1] & 255) << 8;
      int dataOffset = readIntLE(buf, offset + 4);
      byte[] block = new byte[len];
      System.arraycopy(buf, dataOffset, block, 0, len);
      return block;
   }

   static void writeBlock(byte[] buf, int offset, int dataOffset, byte[] block) {
      // A null or empty block writes nothing and leaves the header bytes untouched. Only the low
      // 16 bits of the length are stored, twice.
      int len = block != null?block.length:0;
      if(len != 0) {
         writeShortLE(buf, offset, len);
         writeShortLE(buf, offset + 2, len);
         writeIntLE(buf, offset + 4, dataOffset);
         System.arraycopy(block, 0, buf, dataOffset, len);
      }
   }
}
