// Stand-in for the platform's EBExceiptionUtil: builds the service exceptions.
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {
    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message, null);
    }

    public static EBServiceException serviceException(Throwable cause) {
        return cause instanceof EBServiceException ? (EBServiceException) cause
                : new EBServiceException(String.valueOf(cause.getMessage()), cause);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, cause);
    }

    public static EBServiceException payUnknownException(String message) {
        return new EBServiceException("payment state unknown: " + message, null);
    }
}
