/*
 * Supplies TLS sockets for Apache HttpClient from an SSLContext pinned to TLSv1.2. Its trust
 * manager does no checking of its own: each certificate check is handed to the platform's default
 * X509 trust manager. The context is built once by the constructor or, if that fails, lazily by
 * getSSLContext. Building it also installs its socket factory as the HttpsURLConnection default.
 * Both socket paths run the parent's host name verifier on the connected socket before returning
 * it.
 */
package com.h5g.ugplib.https;

import com.h5g.ugplib.log.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EasySSLSocketFactory extends SSLSocketFactory implements SocketFactory, LayeredSocketFactory {
    /**
     * Set eagerly by the constructor. If that fails it stays null, and getSSLContext tries again
     * on each later use until one creation succeeds.
     */
    private SSLContext sslContext = null;

    /**
     * Shared by every instance. Each check builds the platform's default trust manager anew and
     * delegates to it, so chains are judged against the system's trusted roots.
     */
    private static javax.net.ssl.X509TrustManager myTrustManager = new javax.net.ssl.X509TrustManager() {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
                throws CertificateException {
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        public void checkClientTrusted(javax.security.cert.X509Certificate[] chain, String authType)
                throws javax.security.cert.CertificateException {

        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
                throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        public void checkServerTrusted(javax.security.cert.X509Certificate[] chain, String authType)
                throws javax.security.cert.CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                // This method cannot throw CertificateException, so when no default trust manager
                // can be built an empty issuer list is returned instead.
                return defaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    };

    /**
     * Initialising the factory with a null KeyStore makes it load the platform's default trusted
     * certificates, and the first X509TrustManager it offers is returned. Any setup failure is
     * wrapped in a CertificateException, so the trust checks above fail rather than pass.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public boolean equals(Object obj) {
        // Every instance equals any object whose class is exactly this one, and subclasses are
        // excluded. hashCode returns the class's hash, so equal objects share a hash code as the
        // contract requires.
        return (obj != null && obj.getClass().equals(EasySSLSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return EasySSLSocketFactory.class.hashCode();
    }

    /**
     * Passing null key managers and a null random source lets the installed providers supply the
     * defaults. Each call also replaces the process-wide HttpsURLConnection default factory. Any
     * failure becomes an IOException carrying only the original message.
     */
    private static SSLContext createEasySSLContext() throws IOException {
        TrustManager[] tms = new TrustManager[1];
        tms[0] = myTrustManager;

        try {
            final SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(null, tms, null);
            final javax.net.ssl.SSLSocketFactory socketFactory = context.getSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
            return context;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private SSLContext getSSLContext() throws IOException {
        if (sslContext == null) {
            sslContext = createEasySSLContext();
        }
        return sslContext;
    }

    /**
     * Every socket is reported secure, whatever is passed in.
     */
    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A passed socket must already be an SSLSocket or the cast throws. Otherwise a new
        // unconnected socket comes from createSocket.
        SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());

        // Binds only when a local address or a positive local port is asked for, and a negative
        // port becomes 0 so the system picks a free one. Example: localAddress set with localPort
        // -1 binds that address on any free port, while null with 0 skips binding.
        if ((localAddress != null) || (localPort > 0)) {
            if (localPort < 0) {
                localPort = 0;
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslsock.bind(isa);
        }

        sslsock.connect(remoteAddress, connTimeout);
        // The read timeout is applied after connect, which itself uses connTimeout, so soTimeout
        // governs only later reads.
        sslsock.setSoTimeout(soTimeout);
        // As in the parent: a certificate for another host fails the connection.
        try {
            getHostnameVerifier().verify(host, sslsock);
        } catch (IOException e) {
            sslsock.close();
            throw e;
        }
        return sslsock;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
        // Layers TLS over an already connected socket. autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        SSLSocket sslSocket = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    /**
     * The parent is built from truststore, but the socket methods above take their sockets from
     * sslContext, so trust comes from the shared trust manager. A failure here is only logged and
     * left for getSSLContext to retry.
     */
    public EasySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        try {
            sslContext = createEasySSLContext();
        } catch (IOException e) {
            Log.e("[EasySSLSocketFactory.java/EasySSLSocketFactory()]:", "" + e);
        }
    }
}
