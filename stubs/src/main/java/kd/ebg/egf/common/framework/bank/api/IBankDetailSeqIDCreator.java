// Stand-in for the platform's IBankDetailSeqIDCreator: a bank's own detail id maker (this bank has none).
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator {
}
