package unnamed;

import java.util.Base64;

/**
 * Proxy host and port with optional Basic or NTLM credentials.
 */
public final class ProxyEndpoint 
{
	public String host;
	public int port;
	public String basicAuthorization;
	private String userName;
	private String password;
	private String domain;
	private String workstation;
	public String ntlmAuthorization;
	  
	public ProxyEndpoint(String host, int port) 
	{
		basicAuthorization = null;
		ntlmAuthorization = null;
		this.host = host;
		this.port = port;
	}
	  
	/**
	 * The credential text is "user:password", ":password" with no user, or "user" alone with no
	 * password. For user a and password b the header is "Basic YTpi".
	 */
	public final void setBasicCredentials(String user, String password) 
	{
		basicAuthorization = null;
		    
		// Passing two nulls clears Basic authorization. An encoding failure also leaves it null.
		if ((user != null) || (password != null)) 
		{
			StringBuilder sb = new StringBuilder(30);
			if (user != null) 
			{
				sb.append(user);
			}
		    	
			if (password != null) 
			{
				sb.append(':').append(password);
			}
		    	
			try
			{
				basicAuthorization = "Basic " + Base64.getEncoder().encodeToString(sb.toString().getBytes("ISO-8859-1"));
			} 
			catch (Exception ex) 
			{
			}
		}
	}
	  
	public final void setNtlmCredentials(String userName, String password, String domain, String workstation) 
	{
		// Null arguments are stored as empty strings, so answerNtlmChallenge never passes null for
		// these fields.
		if (userName != null) 
		{
	    	this.userName = userName;
	    } 
		else 
		{
	    	this.userName = "";
	      }
		    
	      if (password != null) 
	      {
	    	  this.password = password;
	      } 
	      else 
	      {
	    	  this.password = "";
	      }
	      
	      if (domain != null) 
	      {
	    	  this.domain = domain;
	      } 
	      else 
	      {
	    	  this.domain = "";
	      }
		    
	      if (workstation != null) 
	      {
	    	  this.workstation = workstation;
	      } 
	      else 
	      {
	    	  this.workstation = "";
	      }
		    
	      ntlmAuthorization = (
	    		  "NTLM " + Base64.getEncoder().encodeToString(
	    				  new NtlmType1Message(-1610055161, workstation, domain).toBytes()));
	}
	  

	public final String answerNtlmChallenge(String challenge)
	{
		try
		{
			// substring(5) strips the "NTLM " prefix from the challenge header before it is
			// decoded.
			return "NTLM " + Base64.getEncoder().encodeToString(
					new NtlmResponseBuilder(
							new NtlmChallengeMessage(
									Base64.getDecoder().decode(
											challenge.substring(5).getBytes("US-ASCII"))),
											this.password,
											this.workstation,
											this.userName,
											this.domain).toBytes());
		}
		catch (Throwable thrown)
		{
			// Any failure, including malformed Base64, reaches the caller as an undeclared
			// exception.
			throw rethrowUnchecked(thrown);
		}
	}

	public final String toString() 
	{
		return null;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
