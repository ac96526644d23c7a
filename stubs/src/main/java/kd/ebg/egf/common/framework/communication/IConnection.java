// Stand-in for the platform's IConnection: one connection to the bank.
package kd.ebg.egf.common.framework.communication;

import java.io.InputStream;
import java.io.OutputStream;

public interface IConnection {
    void openConnection();

    OutputStream getOutputStream();

    InputStream getInputStream();

    void close();
}
