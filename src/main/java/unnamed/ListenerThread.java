package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class ListenerThread extends Thread
{
	private volatile ServerSocket serverSocket;
	
	/**
	 * This binds to the given address with a backlog of 100. If binding fails, the socket is
	 * closed before the exception is passed on.
	 */
	public ListenerThread(String address, int port)
	  throws IOException
	{
		super("");
		try
		{
			this.serverSocket = 
					new ServerSocket(port, 100, InetAddress.getByName(address));
		}
		catch (Throwable ex)
		{
			closeServerSocket();
			throw ex;
		}
	}
	
	public final void run()
	{
		// Feature 8 decides which handler serves every accepted connection. The choice is made
		// once per run.
		if (FeatureFlags.isEnabled(8))
		{
			while (true)
			{
				try
				{
					Socket socket = this.serverSocket.accept();
					try
					{
						new ProxyRequestThread(
								new CacheAwareHandler(socket)).start();
					}
					catch (Exception ex) {}
				}
				catch (Exception ex)
				{
					// closeServerSocket sets the field to null, so an accept failure after closing
					// ends the process with status 130.
					if (this.serverSocket == null) {
						System.exit(130);
					}
				}
			}
		}
		
		while (true) {
			try
			{
				Socket socket = this.serverSocket.accept();
				try
				{
					new ProxyRequestThread(new RequestHandler(socket)).start();
				}
				catch (Exception ex) {}
			}
			catch (Exception ex)
			{
				if (this.serverSocket == null) {
					System.exit(130);
				}
			}
		}
	}
	
	public final void closeServerSocket()
	{
		if (this.serverSocket != null) {
			try
			{
				this.serverSocket.close();
			}
			catch (Throwable ex) {}finally
			{
				// The field is cleared even when close throws, because run treats null as the
				// signal to exit.
				this.serverSocket = null;
			}
		}
	}
	
	protected final void finalize()
	{
		closeServerSocket();
	}
}
