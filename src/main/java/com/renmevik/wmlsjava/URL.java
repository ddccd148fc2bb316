/*
 * Mirrors the URL library through text calls to wj: string arguments go through wmlsString and are
 * quoted, and results come from wmlsLibCallSEx, wmlsLibCallIEx or wmlsLibCallBEx according to the
 * return type. escapeStringHexa runs locally instead. It reads pairs of hex digits with hexVal,
 * decodes pairs in the 0x20 to 0x7F range to characters, and writes the other pairs as percent
 * escapes.
 */
package com.renmevik.wmlsjava;

public class URL extends Wmls2Java {
	static final java.lang.String lib="URL";

	public static java.lang.String escapeString(java.lang.String str) {
		return wj.wmlsLibCallSEx("URL.escapeString('"+wmlsString(str)+"')");
	}
	public static java.lang.String getBase() {
		return wj.wmlsLibCallSEx("URL.getBase()");
	}
	public static java.lang.String getFragment(java.lang.String url) {
		return wj.wmlsLibCallSEx("URL.getFragment('"+wmlsString(url)+"')");
	}
	public static java.lang.String getHost(java.lang.String url) {
		return wj.wmlsLibCallSEx("URL.getHost('"+wmlsString(url)+"')");
	}
	public static java.lang.String getHostByName(java.lang.String url) {
		return wj.wmlsLibCallSEx("URL.getHostByName('"+wmlsString(url)+"')");
	}
	public static java.lang.String getParameters(java.lang.String url) {
		return wj.wmlsLibCallSEx("URL.getParameters('"+wmlsString(url)+"')");
	}
	public static java.lang.String getPath(java.lang.String url) {
		return wj.wmlsLibCallSEx("URL.getPath('"+wmlsString(url)+"')");
	}
	public static java.lang.String getPort(java.lang.String url) {
		return wj.wmlsLibCallSEx("URL.getPort('"+wmlsString(url)+"')");
	}
	public static java.lang.String getQuery(java.lang.String url) {
		return wj.wmlsLibCallSEx("URL.getQuery('"+wmlsString(url)+"')");
	}
	public static java.lang.String getReferer() {
		return wj.wmlsLibCallSEx("URL.getReferer()");
	}
	public static java.lang.String getScheme(java.lang.String url) {
		return wj.wmlsLibCallSEx("URL.getScheme('"+wmlsString(url)+"')");
	}
	public static boolean isValid(java.lang.String url) {
		return wj.wmlsLibCallBEx("URL.isValid('"+wmlsString(url)+"')");
	}
	public static int loadFile(java.lang.String url, java.lang.String fileName) {
		return wj.wmlsLibCallIEx("URL.loadFile('"+wmlsString(url)+"', '"+wmlsString(fileName)+"')");
	}
	public static java.lang.String loadString(java.lang.String url, java.lang.String contentType) {
		return wj.wmlsLibCallSEx("URL.loadString('"+wmlsString(url)+"', '"+wmlsString(contentType)+"')");
	}
	public static int loadToCache(java.lang.String url, java.lang.String fileName) {
		return wj.wmlsLibCallIEx("URL.loadToCache('"+wmlsString(url)+"', '"+wmlsString(fileName)+"')");
	}
	public static int ping(java.lang.String url, int dataLen, int timeout) {
		return wj.wmlsLibCallIEx("URL.ping('"+wmlsString(url)+"', "+dataLen+", "+timeout+")");
	}
	public static int putFile(java.lang.String url, java.lang.String fileName) {
		return wj.wmlsLibCallIEx("URL.putFile('"+wmlsString(url)+"', '"+wmlsString(fileName)+"')");
	}
	public static java.lang.String resolve(java.lang.String baseUrl, java.lang.String embedded) {
		return wj.wmlsLibCallSEx("URL.resolve('"+wmlsString(baseUrl)+"', '"+wmlsString(embedded)+"')");
	}
	public static java.lang.String unescapeString(java.lang.String str) {
		return wj.wmlsLibCallSEx("URL.unescapeString('"+wmlsString(str)+"')");
	}

	/**
	 * Maps a hex digit to 0 to 15. Characters up to '9' subtract '0', and others are uppercased
	 * and offset from 'A', so 'b' gives 66 + 10 - 65 = 11. Input is expected to be 0-9, A-F or
	 * a-f.
	 */
	static int hexVal(char c) {
		if(c <= '9')
			return Character.valueOf(c) - '0';
		else
			return Character.valueOf(Character.toUpperCase(c)) +10-'A';
	}

	public static java.lang.String escapeStringHexa(java.lang.String str) {
		int i;
		java.lang.String ret = "";
		// str must hold an even number of hex digits, since each step reads the characters at i
		// and i+1.
		for(i=0; i<str.length();i+=2){ // avanza de a 2 chars
			// A first digit from 2 to 7 means a byte from 0x20 to 0x7F, which is decoded to its
			// character; any other pair is kept as %XX, so "41FF" yields A%FF.
			if(str.charAt(i)>='2' && str.charAt(i)<='7'){

				char c = (char)(hexVal(str.charAt(i)) * 16 +hexVal(str.charAt(i+1)) );
				ret = ret+ c +"";
			}
			else
				ret = ret+"%"+str.substring(i, i+2);
		}
		return ret;
	}

	public static int pingAsync(java.lang.String hosts, int datalen, int timeout, int retries, boolean isAlternated) {
		// isAlternated is concatenated directly as true or false, not passed through bool as the
		// flags in Transact are.
		return wj.wmlsLibCallIEx("URL.pingAsync('"+wmlsString(hosts)+"', "+datalen+", "+timeout+", "+retries+", "+isAlternated+")");
	}
}
