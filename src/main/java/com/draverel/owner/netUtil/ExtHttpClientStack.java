/*
 * Hands an SslHttpClient to Volley's HttpClientStack, so every request uses its keystore-backed
 * https setup.
 */
package com.draverel.owner.netUtil;

import com.android.volley.toolbox.HttpClientStack;

/**
 * Volley stack that sends its requests through an SslHttpClient.
 */
public class ExtHttpClientStack extends HttpClientStack {

	public ExtHttpClientStack(SslHttpClient client) {
		super(client);
	}
}
