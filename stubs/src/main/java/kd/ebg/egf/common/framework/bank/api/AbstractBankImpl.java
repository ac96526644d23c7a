// Stand-in for the platform's shared service flow behind the balance, detail and payment bases:
// pack, connect, send, receive, parse.
package kd.ebg.egf.common.framework.bank.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

public abstract class AbstractBankImpl<REQ, RSP> implements IBankService {

    public abstract String pack(REQ request);

    public abstract RSP parse(REQ request, String responseStr);

    public RSP doBiz(REQ request) {
        String text = pack(request);
        ConnectionFactory factory = getConnectionFactory();
        configFactory(factory);
        IConnection conn = getConnection(factory);
        try {
            openConnection(conn);
            send(getOutputStream(conn), text);
            return parse(request, recv(getInputStream(conn), Sequence.genSequence()));
        } finally {
            conn.close();
        }
    }

    /** A factory for the bank's front server named by the settings {@code ip} and {@code port}. */
    public ConnectionFactory getConnectionFactory() {
        return new ConnectionFactory(RequestContextUtils.getBankParameterValue("ip"),
                Integer.parseInt(RequestContextUtils.getBankParameterValue("port").trim()),
                RequestContextUtils.getTimeOut() * 1000);
    }

    /** The bank's hook for its own connection settings; the TCP defaults need none. */
    public void configFactory(ConnectionFactory factory) {
    }

    public IConnection getConnection(ConnectionFactory factory) {
        return factory.getConnection();
    }

    public void openConnection(IConnection conn) {
        conn.openConnection();
    }

    public OutputStream getOutputStream(IConnection conn) {
        return conn.getOutputStream();
    }

    public InputStream getInputStream(IConnection conn) {
        return conn.getInputStream();
    }

    public void send(OutputStream out, String text) {
        try {
            out.write(text.getBytes(RequestContextUtils.getCharset()));
            out.flush();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String recv(InputStream in, String bizSeqId) {
        return recv(in);
    }

    /** The whole answer, frame heads included. */
    public String recv(InputStream in) {
        return IOUtils.readFully(in, RequestContextUtils.getCharset());
    }
}
