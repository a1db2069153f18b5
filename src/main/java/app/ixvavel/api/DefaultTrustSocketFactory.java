/*
 * Builds SSL sockets from a TLS context whose trust managers come from the key store passed in,
 * while keeping the Apache SSLSocketFactory type so HttpClient code can use it. Both createSocket
 * methods draw on sslContext, which the constructor initializes. Layered sockets are checked with
 * the inherited hostname verifier before they are returned.
 */
package app.ixvavel.api;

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
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory whose sockets come from a TLS context that trusts the given key store.
 * @see org.apache.http.conn.ssl.SSLSocketFactory
 */
class DefaultTrustSocketFactory extends SSLSocketFactory {

    /**
     * The field initializer runs right after the super constructor, so a NoSuchAlgorithmException
     * from getInstance surfaces from the constructor.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public DefaultTrustSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        // Null key managers and a null random make the provider fall back to its own defaults.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
    {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // A hostname mismatch makes verify throw an IOException, so the caller gets that exception
        // instead of the socket.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return sslContext.getSocketFactory().createSocket();
    }

}
