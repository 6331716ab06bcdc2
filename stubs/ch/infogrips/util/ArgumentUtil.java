/*
 * Stand-in for the outside library's program argument helper (the library can't be had).
 * Arguments are name=value pairs; proxyhost=HOST and proxyport=PORT set the JVM's HTTP proxy.
 */
package ch.infogrips.util;

import java.util.Hashtable;

public class ArgumentUtil {

	/** Returns name -> value for each argument of the form name=value; others are skipped. */
	public static Hashtable getArguments(String[] args) {
		Hashtable arguments = new Hashtable();
		for (int i = 0; i < args.length; i++) {
			int p = args[i].indexOf('=');
			if (p > 0) arguments.put(args[i].substring(0, p).trim(), args[i].substring(p + 1).trim());
		}
		return arguments;
	}

	/** Sets the HTTP proxy of this JVM when proxyhost (and optionally proxyport) is given. */
	public static void setProxy(Hashtable arguments) {
		String host = (String) arguments.get("proxyhost");
		if (host == null || host.equals("")) return;
		System.setProperty("http.proxyHost", host);
		String port = (String) arguments.get("proxyport");
		if (port != null && !port.equals("")) System.setProperty("http.proxyPort", port);
	}
}
