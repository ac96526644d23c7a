// Stand-in for the platform's request context: the bank's charset and the settings the host holds, per thread.
package kd.ebg.egf.common.context;

import java.util.Properties;

public class RequestContextUtils {
    private static final ThreadLocal<RequestContextUtils> CONTEXT = new ThreadLocal<>();
    private final String charset;
    private final int timeOut;
    private final Properties settings;

    private RequestContextUtils(String charset, int timeOut, Properties settings) {
        this.charset = charset;
        this.timeOut = timeOut;
        this.settings = settings;
    }

    /** Called by the host before it runs a service on this thread. */
    public static void set(String charset, int timeOut, Properties settings) {
        CONTEXT.set(new RequestContextUtils(charset, timeOut, settings));
    }

    public static String getCharset() {
        return CONTEXT.get().charset;
    }

    /** The metadata's timeout, in seconds. */
    public static int getTimeOut() {
        return CONTEXT.get().timeOut;
    }

    public static String getBankParameterValue(String key) {
        return CONTEXT.get().settings.getProperty(key);
    }
}
