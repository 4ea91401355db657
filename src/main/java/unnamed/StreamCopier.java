package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This thread copies one input stream to one output stream until end of stream. It then closes
 * both, so the caller must not reuse either stream.
 */
final class StreamCopier extends Thread 
{
  StreamCopier(InputStream in, OutputStream stream) 
  {
    super("");
    this.in  = in;
    this.out = stream;
  }
  
  public final void run() 
  {
    byte[] buf = new byte[16368];
    int len;
    
    try 
    {
      while ( (len = in.read(buf, 0, 16368)) != -1) 
      {
        out.write(buf, 0, len);
        // Flushing after every chunk lets the receiver see data as it arrives, instead of only
        // when the buffer fills.
        out.flush();
      }
    } 
    catch (Exception ex) 
    {
    }
    finally 
    {
      try 
      {
        if (in != null) 
        {
          in.close();
        }
      } 
      catch (Exception x) 
      {
      }
      
      try 
      {
        if (out != null) 
        {
          out.close();
        }
      } 
      catch (Exception x) 
      {
      }
    }
  }
  
  private InputStream in;
  private OutputStream out;
}
