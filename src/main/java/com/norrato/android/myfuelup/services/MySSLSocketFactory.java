package com.norrato.android.myfuelup.services;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * The SSL socket factory of the async HTTP client, which accepts every server certificate; the key
 * store goes to loopj's factory.
 */
public class MySSLSocketFactory extends com.loopj.android.http.MySSLSocketFactory {

	public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		// Adds no behaviour. The trust store and every exception pass straight through to the
		// loopj factory.
		super(truststore);
	}
}
