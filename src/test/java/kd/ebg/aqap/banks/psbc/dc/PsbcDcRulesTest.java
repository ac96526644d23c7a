/*
 * Checks the rules beneath the jobs. Some checks run through EbgHost; others call the plug-in's
 * classes directly after setting the request context a host would set. The tests cover error
 * paths, field rules for details and payments, frame reading over short socket reads, and batch
 * file sequence numbers across threads.
 */
package kd.ebg.aqap.banks.psbc.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kd.ebg.aqap.banks.psbc.dc.service.detail.DetailImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.batch.FilePacker;
import kd.ebg.aqap.banks.psbc.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.company.authorized.AuthorizedPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.income.IncomePayImpl;
import kd.ebg.aqap.banks.psbc.dc.util.PsbcSocketUtil;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.BankAcnt;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;

import org.junit.Test;

import standin.EbgHost;

/** The rules and error paths the jobs rest on. */
public class PsbcDcRulesTest extends HostTestBase {
    /**
     * 41 characters, which is 82 bytes in GBK, longer than either cut the summary tests expect.
     */
    static final String LONG_TEXT = "十二月份仓储服务费及装卸搬运费用结算款项请查收谢谢合作另附发票清单与对账明细表一份";

    @Test
    public void bankErrorCodeFailsBalanceAndLeavesPaymentUnknown() throws Exception {
        EbgHost host = host();
        try {
            // An account the bank does not know fails the balance job with an EBServiceException
            // carrying the bank's message and the account number.
            host.balance("999");
            fail();
        } catch (EBServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("账号不存在 999"));
        }
        PaymentInfo p = payOne(host, line("pay", A, D, "1.00", "货款"));
        // A serial id the bank has no record of leaves the payment UNKNOWN after sync, not FAIL,
        // with the bank's code 01 kept.
        p.setBankDetailSeqId("not-at-the-bank");
        host.sync();
        assertEquals(PaymentState.UNKNOWN, p.getState());
        assertEquals("01", p.getBankCode());
    }

    @Test
    public void detailAccountAndFlagChecks() {
        // DetailImpl is called without a host, so the request context a host would fill, with
        // charset GBK, is set by hand.
        RequestContextUtils.set("GBK", 3, new Properties());
        BankDetailRequest request = new BankDetailRequest(new BankAcnt(A, ""), TODAY, TODAY, "CNY", "1");
        // A Cust_Acct of A followed by more digits still parses as A's record, and Amount 100
        // under flag 1 becomes a credit of 1.00.
        List<DetailInfo> details = new DetailImpl().parse(request, record(A + "00001", "1")).getDetails();
        assertEquals(new BigDecimal("1.00"), details.get(0).getCreditAmount());
        // B's record fails as 不符 and flag 2 fails as 未知的借贷标志, so parse throws for the whole answer
        // rather than skipping the record.
        for (String[] bad : new String[][]{{B, "1", "不符"}, {A, "2", "未知的借贷标志"}}) {
            try {
                new DetailImpl().parse(request, record(bad[0], bad[1]));
                fail();
            } catch (EBServiceException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(bad[2]));
            }
        }
    }

    /**
     * Builds a one-record answer with return code 00, payee D, Amount 100, and the given account
     * and flag.
     */
    private static String record(String custAcct, String flag) {
        return "<root><Head><OpRetCode>00</OpRetCode></Head><Param><RecordSet><Cust_Acct>" + custAcct
                + "</Cust_Acct><Account>" + D + "</Account><Amount>100</Amount><Flag>" + flag
                + "</Flag><Bank_Serial>1</Bank_Serial><Trans_Date>20261210</Trans_Date><Trans_Time>101010</Trans_Time>"
                + "</RecordSet></Param></root>";
    }

    @Test
    public void kdFlagComesBackInTheDetailUncut() throws Exception {
        // With addKDFlag, the payment's bank serial id comes back as the detail's KD flag, and the
        // explanation arrives whole, all 41 characters, since no cut is set.
        EbgHost host = host("psbc_dc_isAddKDFlagToPay", "addKDFlag");
        PaymentInfo p = payOne(host, line("pay", A, D, "10.00", LONG_TEXT));
        DetailInfo detail = details(host, D).get(0);
        assertEquals(p.getBankDetailSeqId(), detail.getKdFlag());
        assertEquals(LONG_TEXT, detail.getExplanation());
    }

    @Test
    public void summaryCutTo60And40BytesInGbk() throws Exception {
        // Transfers are cut to 60 GBK bytes, which is 30 of LONG_TEXT's characters. The authorized
        // payment is cut to 40 bytes, the first 20 characters, and is approved first so that it
        // reaches the details.
        EbgHost transfer = host("psbc_dc_isNeedSubSummary", "true");
        payOne(transfer, line("pay", A, D, "10.00", LONG_TEXT));
        assertEquals(60, details(transfer, D).get(0).getExplanation().getBytes(Charset.forName("GBK")).length);

        EbgHost authorized = host("psbc_dc_isNeedSubSummary", "true", "psbc_dc_payment_model", "payment_authorized");
        PaymentInfo p = payOne(authorized, line("pay", A, D, "10.00", LONG_TEXT));
        authorized.bank().approve(p.getBankDetailSeqId());
        assertEquals(LONG_TEXT.substring(0, 20), details(authorized, D).get(0).getExplanation());
    }

    @Test
    public void contractNumberPerAccountInReserved2() throws Exception {
        EbgHost host = host();
        // A has a contract number set for it and B has none, so Reserved2 in the details' JSON is
        // HT2026-0001 and empty, in the order paid.
        host.pay(Arrays.asList(line("pay", A, D, "1.00", "有合同"), line("pay", B, D, "1.00", "无合同")));
        List<DetailInfo> details = details(host, D);
        assertTrue(details.get(0).getJsonMap(), details.get(0).getJsonMap().contains("\"Reserved2\":\"HT2026-0001\""));
        assertTrue(details.get(1).getJsonMap(), details.get(1).getJsonMap().contains("\"Reserved2\":\"\""));
    }

    @Test
    public void unsupportedSubBizTypeIsNotSent() throws Exception {
        EbgHost host = host();
        // An unknown sub-business type gets a message but no state, and nothing reaches the bank.
        PaymentInfo p = payOne(host, line("bogus", A, D, "1.00", "未知业务"));
        assertNull(p.getState());
        assertEquals("不支持的业务类型", p.getMessage());
        assertTrue(host.bank().opNames().isEmpty());
    }

    @Test
    public void singlePaymentImplsRefuseTwoPayments() {
        RequestContextUtils.set("GBK", 3, new Properties());
        // Two blank payments suffice, as each single-payment impl is expected to refuse a request
        // of two in pack() with 不支持批量.
        BankPayRequest two = new BankPayRequest(Arrays.asList(new PaymentInfo(), new PaymentInfo()));
        for (AbstractPayImpl impl : new AbstractPayImpl[]{new CompanyPayImpl(), new AuthorizedPayImpl(),
                new IncomePayImpl(), new AllocationPayImpl()}) {
            try {
                impl.pack(two);
                fail(impl.getClass().getName());
            } catch (EBServiceException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("不支持批量"));
            }
        }
    }

    @Test
    public void sweepDownIsRefused() throws Exception {
        EbgHost host = host();
        // The use 下拨 is refused: the payment gets no state and a refusal message, and C stays at
        // 20000.00.
        PaymentInfo p = payOne(host, line("pay_for_capital_allocation", C, B, "50.00", "下拨", "AllocationPayImpl", "下拨"));
        assertNull(p.getState());
        assertEquals("暂不支持下拨业务。", p.getMessage());
        assertEquals(new BigDecimal("20000.00"), balance(host, C));
    }

    @Test
    public void batchSyncWithoutFileNameStaysSubmitted() throws Exception {
        EbgHost host = host();
        List<PaymentInfo> paid = host.pay(batchLines(2));
        // Removing fileName from the first payment alone keeps both payments SUBMITED with a
        // message naming File_Name, so the batch is synced as one unit.
        paid.get(0).getSysFields().remove("fileName");
        host.sync();
        for (PaymentInfo p : paid) {
            assertEquals(PaymentState.SUBMITED, p.getState());
            assertTrue(p.getMessage(), p.getMessage().contains("File_Name"));
        }
    }

    @Test
    public void paymentWithoutFundsFailsOnSync() throws Exception {
        EbgHost host = host();
        // B holds 1000.00, so a 5000.00 payment is UNKNOWN straight after pay and FAIL after sync,
        // and B's balance is untouched.
        PaymentInfo p = payOne(host, line("pay", B, D, "5000.00", "超额"));
        assertEquals(PaymentState.UNKNOWN, p.getState());
        host.sync();
        assertEquals(PaymentState.FAIL, p.getState());
        assertEquals(new BigDecimal("1000.00"), balance(host, B));
    }

    @Test
    public void framesAreReadWholeOverShortReadsAndAnEarlyEndFails() throws Exception {
        // There are two frames, 33 bytes in all, each a 10-byte header followed by a body.
        // read10_all joins the bodies, and read2String gets exactly 16 bytes though trickle gives
        // at most 3 per read. Cutting the input at 16 bytes makes both later reads fail with an
        // EBServiceException caused by an IOException.
        byte[] frames = "0000610000<root>0000700000</root>".getBytes("GBK");
        assertEquals("<root></root>", new String(PsbcSocketUtil.read10_all(trickle(frames, frames.length), "GBK"), "GBK"));
        assertEquals("0000610000<root>", Parser.read2String(new DataInputStream(trickle(frames, frames.length)), 16, "GBK"));
        for (Callable<?> early : Arrays.<Callable<?>>asList(() -> PsbcSocketUtil.read10_all(trickle(frames, 16), "GBK"),
                () -> Parser.read(new DataInputStream(trickle(frames, 16)), 20))) {
            try {
                early.call();
                fail();
            } catch (EBServiceException e) {
                assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
            }
        }
    }

    /** The first length bytes, at most three a read, as a socket may deliver them. */
    private static InputStream trickle(byte[] bytes, int length) {
        // Only the bulk read is capped; the single-byte read() of FilterInputStream passes
        // straight through.
        return new FilterInputStream(new ByteArrayInputStream(bytes, 0, length)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        };
    }

    @Test
    public void batchFileSequencesStayDistinctAcrossThreads() throws Exception {
        Set<String> sequences = ConcurrentHashMap.newKeySet();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        // Four threads take 5000 sequences each, and 20000 distinct values means no two calls got
        // the same one. The 30-second wait must end with the pool finished.
        for (int i = 0; i < 4; i++) {
            pool.execute(() -> {
                for (int j = 0; j < 5000; j++) {
                    sequences.add(FilePacker.getPackFileSequence());
                }
            });
        }
        pool.shutdown();
        assertTrue(pool.awaitTermination(30, TimeUnit.SECONDS));
        assertEquals(20000, sequences.size());
    }
}
