package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Erweiterung für Puffer-Zugriff.
 */
public final class ExposedByteBuffer extends ByteArrayOutputStream
{
  /**
   * Konstruktor.
   */
  public ExposedByteBuffer()
  {
    super();
  }
  
  /**
   * Konstruktor.
   * @param capacity kapazität
   */
  public ExposedByteBuffer(int capacity)
  {
    super(capacity);
  }
  
  /**
   * Zugriff auf interne Ressourcen.
   * @return Puffer
   */
  public final byte[] getBuffer()
  {
    // This returns the live internal array, not a copy; only the first size() bytes are valid.
    return buf;
  }
}
