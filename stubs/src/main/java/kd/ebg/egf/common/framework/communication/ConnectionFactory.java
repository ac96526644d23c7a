// Stand-in for the platform's ConnectionFactory: TCP connections to the bank's front server.
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class ConnectionFactory {
    private final String ip;
    private final int port;
    private final int timeOutMillis;
    /** Kept for HTTP banks; unused on TCP. */
    private final Map<String, String> httpHeaders = new LinkedHashMap<>();

    public ConnectionFactory(String ip, int port, int timeOutMillis) {
        this.ip = ip;
        this.port = port;
        this.timeOutMillis = timeOutMillis;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public IConnection getConnection() {
        final Socket socket = new Socket();
        return new IConnection() {
            public void openConnection() {
                try {
                    socket.connect(new InetSocketAddress(ip, port), timeOutMillis);
                    socket.setSoTimeout(timeOutMillis);
                } catch (IOException e) {
                    throw EBExceiptionUtil.serviceException(String.format("connect to %s:%s failed: %s", ip, port, e), e);
                }
            }

            public OutputStream getOutputStream() {
                try {
                    return socket.getOutputStream();
                } catch (IOException e) {
                    throw EBExceiptionUtil.serviceException(e);
                }
            }

            public InputStream getInputStream() {
                try {
                    return socket.getInputStream();
                } catch (IOException e) {
                    throw EBExceiptionUtil.serviceException(e);
                }
            }

            public void close() {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed by the bank
                }
            }
        };
    }
}
