/*
 * Fills in the Internal hooks by reading and writing fields of the pool, connection, stream
 * allocation, builders and TLS spec directly. Lookups scan pool.e; additions start the pool's task
 * first; the TLS hook narrows and applies the socket's protocols and cipher suites.
 */
package unnamed;

import java.lang.ref.Reference;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public class ConnectionPoolBridge extends Internal {
    @Override
    public RealConnection a(ConnectionPool pool, Address address, StreamAllocation streamAllocation, Route route) {
        // Returns the first pooled connection for which a(address, route) holds, after passing it
        // to the allocation with true; null when none match or the pool is empty.
        for (RealConnection conn : pool.e) {
            if (conn.a(address, route)) {
                streamAllocation.a(conn, true);
                return conn;
            }
        }
        return null;
    }

    @Override
    public void b(ConnectionPool pool, RealConnection conn) {
        // g keeps d from being submitted again while it stays true; it is set before execute, and
        // the connection is added in every case.
        if (!pool.g) {
            pool.g = true;
            ConnectionPool.a.execute(pool.d);
        }
        pool.e.add(conn);
    }

    @Override
    public void a(Headers.Builder builder, String line) {
        builder.a(line);
    }

    @Override
    public Socket a(ConnectionPool pool, Address address, StreamAllocation streamAllocation) {
        for (RealConnection conn : pool.e) {
            if (conn.a(address, null) && conn.a() && conn != streamAllocation.c()) {
                // Throws before changing anything unless n is null and the current connection j
                // holds exactly one reference.
                if (streamAllocation.n != null || streamAllocation.j.n.size() != 1) throw new IllegalStateException();

                // Read before the a(true, false, false) call and before j is reassigned, so it
                // comes from the old connection's list; it moves to the matched connection and
                // that call's socket is returned.
                Reference<StreamAllocation> onlyStreamRef = streamAllocation.j.n.get(0);
                Socket socket = streamAllocation.a(true, false, false);
                streamAllocation.j = conn;
                conn.n.add(onlyStreamRef);
                return socket;
            }
        }
        return null;
    }

    @Override
    public boolean a(ConnectionPool pool, RealConnection conn) {
        return pool.a(conn);
    }

    @Override
    public void a(ConnectionSpec tlsConfiguration, SSLSocket sslSocket, boolean isFallback) {
        String[] cipherSuitesToUse = tlsConfiguration.g != null
                ? Util.a(CipherSuite.a, sslSocket.getEnabledCipherSuites(), tlsConfiguration.g)
                : sslSocket.getEnabledCipherSuites();
        String[] tlsVersionsToUse = tlsConfiguration.h != null
                ? Util.a(Util.p, sslSocket.getEnabledProtocols(), tlsConfiguration.h)
                : sslSocket.getEnabledProtocols();

        String[] supportedCipherSuites = sslSocket.getSupportedCipherSuites();
        // Looked up among the supported suites, not the enabled ones, and appended only on a
        // fallback attempt when found, that is, when the index is not -1.
        int indexOfFallbackScsv = Util.a(CipherSuite.a,
                supportedCipherSuites, "TLS_FALLBACK_SCSV");
        if (isFallback && indexOfFallbackScsv != -1) {
            cipherSuitesToUse = Util.a(cipherSuitesToUse,
                    supportedCipherSuites[indexOfFallbackScsv]);
        }

        ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(tlsConfiguration);
        specBuilder.a(cipherSuitesToUse);
        specBuilder.b(tlsVersionsToUse);
        // Each rebuilt array is applied only when non-null, so a null leaves the socket's current
        // setting.
        tlsConfiguration = new ConnectionSpec(specBuilder);
        if (tlsConfiguration.h != null) {
            sslSocket.setEnabledProtocols(tlsConfiguration.h);
        }
        if (tlsConfiguration.g != null) {
            sslSocket.setEnabledCipherSuites(tlsConfiguration.g);
        }
    }

    @Override
    public boolean a(Address a, Address b) {
        return a.a(b);
    }

    @Override
    public RouteDatabase a(ConnectionPool pool) {
        return pool.f;
    }

    @Override
    public int a(Response.Builder responseBuilder) {
        return responseBuilder.c;
    }

    @Override
    public void a(Headers.Builder builder, String name, String value) {
        // Name and value go in as two consecutive entries of one list; only the value is trimmed,
        // e.g. ("Host", " x ") adds Host then x.
        builder.a.add(name);
        builder.a.add(value.trim());
    }
}
