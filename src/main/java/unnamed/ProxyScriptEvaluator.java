package unnamed;

import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.Bindings;
import javax.script.SimpleScriptContext;

public final class ProxyScriptEvaluator
{
	private CompiledScript script;
	private Bindings bindings;
	private ScriptContext scriptContext;
	
	ProxyScriptEvaluator(CompiledScript script)
	{
		this.script = script;
		// the engine's own bindings: a top-level "var mm3Host;" of the script then names this value
		this.bindings = script.getEngine().createBindings();
		this.scriptContext = new SimpleScriptContext();
		// 100 is ScriptContext.ENGINE_SCOPE. The script reads mm3URL and mm3Host from these
		// bindings.
		this.scriptContext.setBindings(this.bindings, 100);
	}
	
	/**
	 * This returns null both for DIRECT and for any result that cannot be used.
	 */
	public final ProxyEndpoint findProxy(Url url)
	{
		try
		{
			this.bindings.put("mm3URL", url.toString());
			this.bindings.put("mm3Host", url.host);
			String result;
			int colon;
			if ((result = this.script.eval(this.scriptContext).toString()).startsWith("DIRECT")) {
				return null;
			}
			if (result.startsWith("PROXY"))
			{
				// Only the first of several semicolon-separated entries is used.
				if (result.indexOf(';') != -1) {
					result = result.substring(0, result.indexOf(';'));
				}
				// The host runs from index 6, just after "PROXY ", up to the last colon. For
				// example, "PROXY p:8080" yields host p and port 8080.
				if ((colon = result.lastIndexOf(':')) != -1)
				{
					String proxyHost = result.substring(6, colon).trim();
					int proxyPort = Integer.parseInt(result.substring(colon + 1).trim());
					return new ProxyEndpoint(proxyHost, proxyPort);
				}
				// Without a port, the proxy is assumed to listen on the target URL's default port.
				return new ProxyEndpoint(result.substring(6).trim(), url.defaultPort);
			}
			if (result.startsWith("SOCKS"))
			{
				result = "WebAssistant not support SOCKS: ".concat(String.valueOf(result));
				System.err.println(result);
			}
			else
			{
				result = "Unknown proxy srcipt result: ".concat(String.valueOf(result));
				System.err.println(result);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
}
