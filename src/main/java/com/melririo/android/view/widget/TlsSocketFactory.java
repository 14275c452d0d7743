/*
 * SSLSocketFactory decorator. Every createSocket overload lets the wrapped factory create the
 * socket, then passes it through enableTls before returning it. Cipher suite queries go straight
 * to the wrapped factory, so the only thing that changes is the enabled protocol list.
 */
package com.melririo.android.view.widget;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a socket factory so that every socket it creates has TLS 1.2, and TLS 1.1 where the
 * platform supports it, enabled (older Android versions leave them off by default).
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Does all socket creation; this class only adjusts the sockets it returns.
     */
    private final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an already connected socket. autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls(Socket socket) {
        // Sockets that are not SSLSockets come back as they are.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Protocols already enabled stay on; only supported ones are added.
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            List<String> protocols = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : new String[]{"TLSv1.2", "TLSv1.1"}) {
                // Only supported names are added, because setEnabledProtocols rejects unknown ones
                // with IllegalArgumentException. With [TLSv1] enabled and all three supported, the
                // result is [TLSv1, TLSv1.2, TLSv1.1].
                if (supported.contains(protocol) && !protocols.contains(protocol)) {
                    protocols.add(protocol);
                }
            }
            // Replaces the enabled list with the union built above.
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
