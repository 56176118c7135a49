/*
 * Builds a DefaultHttpClient whose https connections trust the certificates in a caller-supplied
 * keystore stream. The constructor only stores the stream, password and port; the keystore is read
 * when the client first needs its connection manager.
 */
package com.draverel.owner.netUtil;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

import java.io.InputStream;
import java.security.KeyStore;

/**
 * Apache HTTP client whose https scheme, on the given port, trusts the keys of the given
 * keystore.
 */
@SuppressWarnings("deprecation")
public class SslHttpClient extends DefaultHttpClient {
	private InputStream keyStore;
	private String password;
	private int port;

	public SslHttpClient(InputStream keyStore, String password, int port) {
		this.keyStore = keyStore;
		this.password = password;
		this.port = port;
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		// Starting from the default registry keeps the plain http scheme; registering "https"
		// again replaces the default https entry with the keystore-backed one on the given port.
		SchemeRegistry registry = super.createClientConnectionManager().getSchemeRegistry();
		try {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			try {
				trusted.load(keyStore, password.toCharArray());
			} finally {
				// The stream is closed after loading, so it serves a single load; the client keeps
				// the manager returned here, so this runs once per client.
				keyStore.close();
			}
			registry.register(new Scheme("https", new SSLSocketFactory(trusted), port));
		} catch (Exception e) {
			throw new IllegalStateException("cannot load the keystore", e);
		}
		return new SingleClientConnManager(registry);
	}
}
