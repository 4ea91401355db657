package unnamed;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Security;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class SslListenerThread extends Thread
{
	private volatile ServerSocket serverSocket;
	
	public SslListenerThread(String address, int port)
	{
		super("");
		try
		{
			// Registering BouncyCastle makes its algorithms available to the TLS context built
			// below.
			Security.addProvider(new BouncyCastleProvider());
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(new KeyManager[] { new PortMap() }, 
					new X509TrustManager[] { new TrustAllTrustManager() }, null);
			// Publishing this factory makes outgoing connections in SslConnection use the same
			// context, key manager and trust manager as this listener.
			SslConnection.sslSocketFactory = sslContext.getSocketFactory();
			this.serverSocket = sslContext.getServerSocketFactory().createServerSocket(port, 100, 
					
					InetAddress.getByName(address));
			((SSLServerSocket)this.serverSocket).setNeedClientAuth(false);
		}
		catch (Throwable ex)
		{
			closeServerSocket();
			// The constructor declares no checked exceptions, so failures are rethrown unchecked
			// after the socket is released.
			throw rethrowUnchecked(ex);
		}
	}
	
	public final void run()
	{
		while (true)
		{
			try
			{
				Socket socket = this.serverSocket.accept();
				try
				{
					// Every TLS connection gets a RequestHandler built with the (byte)0 argument
					// and runs on its own tunnel thread.
					RequestHandler requestHandler = 
							new RequestHandler(socket, (byte)0);
					new ProxyTunnelThread(requestHandler).start();
				}
				catch (Exception ex) {}
			}
			catch (Exception ex)
			{
				// A null socket means closeServerSocket ran, and the process exits with status
				// 130.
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
				this.serverSocket = null;
			}
		}
	}
	
	protected final void finalize()
	{
		closeServerSocket();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
