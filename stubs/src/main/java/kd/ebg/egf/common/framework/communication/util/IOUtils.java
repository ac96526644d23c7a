// Stand-in for the platform's IOUtils: reads a whole stream as text.
package kd.ebg.egf.common.framework.communication.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class IOUtils {
    public static String readFully(InputStream in) {
        return readFully(in, RequestContextUtils.getCharset());
    }

    public static String readFully(InputStream in, String charset) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
