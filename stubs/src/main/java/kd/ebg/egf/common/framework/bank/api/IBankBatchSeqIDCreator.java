// Stand-in for the platform's IBankBatchSeqIDCreator: a bank's own batch id maker (this bank has none).
package kd.ebg.egf.common.framework.bank.api;

public interface IBankBatchSeqIDCreator {
}
