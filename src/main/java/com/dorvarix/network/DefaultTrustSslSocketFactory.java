/*
 * Supplies TLS sockets to Apache HttpClient from an SSLContext set up with the platform's default
 * trust managers. Each layered socket's host name is checked with the verifier set on the factory.
 * HttpRequestSender.createSslClient registers it for the https scheme on port 443.
 */
package com.dorvarix.network;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * DefaultTrustSslSocketFactory
 * 
 */
public class DefaultTrustSslSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run before the constructor body, which is why the constructor declares
     * the NoSuchAlgorithmException that getInstance can throw.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    /**
     * DefaultTrustSslSocketFactory, sockets validated with the system trust
     * managers
     * 
     * @param truststore trustStrore
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     */
    public DefaultTrustSslSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // null trust managers select the platform's default certificate validation
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException, UnknownHostException {
        // Wraps the already connected plain socket in TLS. verify throws an IOException when the
        // certificate does not match host, so no socket is returned in that case.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
                .createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from the same context.
        return sslContext.getSocketFactory().createSocket();
    }

}
