package melnevex.server;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * stubs/server: how requests to the hosts the app's code fixes (no setting switches them) reach
 * the server in the start and the tests. The server runs a SOCKS5 proxy on a free loopback port,
 * which the JVM's own setting (socksProxyHost/socksProxyPort) makes every client use: each
 * connection it is asked for goes to the HTTP server, or for port 443 to its TLS twin, whose
 * certificate (made with the JDK's keytool when the server starts) names the fixed hosts; the
 * start trusts it. The server answers each request by its Host: a fixed host's path is served
 * under the service root that ROOTS names for it.
 */
public final class FixedHosts {

    /** Host (or, starting with ".", host suffix) to the service root its paths are served under. */
    static final Map<String, String> ROOTS = new LinkedHashMap<>();

    static {
        ROOTS.put("catalog.example", "catalog_service");
        ROOTS.put("userpurchaselog.api.example", "userpurchaselog");
        ROOTS.put("store.example", "lane_store");
        ROOTS.put(".sam4m.com", "s4m");
        ROOTS.put("insider.example", "insider");
        // the online courses' own hosts (SkillLaneService)
        ROOTS.put("learning.example", "skilllane");
        ROOTS.put("courses.example", "skilllane");
        ROOTS.put("corporate-learning.api.example", "corporate_courses");
        ROOTS.put("corporate-courses.api.example", "corporate_courses");
        ROOTS.put("corporate-courses.example", "corporate_courses");
        // the account service's default host, which a version migration's token refresh uses once
        // the migration has cleared the app's settings
        ROOTS.put("accounts.service.example", "account_service");
        ROOTS.put(".google-analytics.com", "ga");
    }

    private static final char[] PASSWORD = "stubs-server".toCharArray();
    private static KeyStore keys;

    private FixedHosts() {
    }

    /** The service root a request's Host is served under, or null for the server's own roots. */
    static String root(String host) {
        String name = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        for (Map.Entry<String, String> root : ROOTS.entrySet()) {
            if (name.equals(root.getKey()) || root.getKey().startsWith(".") && name.endsWith(root.getKey())) {
                return root.getValue();
            }
        }
        return null;
    }

    /** The key and certificate of the TLS twin, for the fixed https hosts. */
    static synchronized KeyStore keys() throws IOException {
        if (keys == null) {
            File file = File.createTempFile("stubs-server", ".p12");
            file.delete();
            file.deleteOnExit();
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                        "-storepass", new String(PASSWORD), "-alias", "stubs-server", "-keyalg", "RSA",
                        "-validity", "3650", "-dname", "CN=stubs-server",
                        "-ext", "SAN=dns:*.example,dns:*.api.example,dns:*.shop.example,dns:*.service.example,dns:*.sam4m.com,dns:*.google-analytics.com")
                        .redirectErrorStream(true).start();
                keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(file)) {
                    store.load(in, PASSWORD);
                }
                keys = store;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return keys;
    }

    /** The TLS side of the server. */
    static SSLContext serverContext() throws Exception {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** A client context that trusts the server's certificate, for the start to make the JVM's default. */
    public static SSLContext clientContext() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keys());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context;
    }

    /** Starts the SOCKS5 proxy on a free loopback port. */
    static ServerSocket proxy(InetSocketAddress http, InetSocketAddress https) throws IOException {
        ServerSocket socks = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!socks.isClosed()) {
                try {
                    Socket client = socks.accept();
                    daemon(() -> tunnel(client, http, https));
                } catch (IOException closed) {
                    // the server stopped
                }
            }
        });
        return socks;
    }

    /** One SOCKS5 CONNECT, without authentication: the asked port picks the HTTP or the TLS server. */
    private static void tunnel(Socket client, InetSocketAddress http, InetSocketAddress https) {
        try (Socket c = client; Socket server = new Socket(Proxy.NO_PROXY)) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            in.readUnsignedByte();
            in.skipNBytes(in.readUnsignedByte());
            out.write(new byte[]{5, 0});
            byte[] head = new byte[4];
            in.readFully(head);
            in.skipNBytes(head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte());
            int port = in.readUnsignedShort();
            server.connect(port == 443 ? https : http);
            out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            daemon(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException closed) {
                    // either side closed
                }
            });
            server.getInputStream().transferTo(out);
        } catch (IOException closed) {
            // either side closed
        }
    }

    private static void daemon(Runnable run) {
        Thread t = new Thread(run, "stub-server-socks");
        t.setDaemon(true);
        t.start();
    }
}
