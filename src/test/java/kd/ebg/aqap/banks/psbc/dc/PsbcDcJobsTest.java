/*
 * Drives the plug-in's jobs end to end through EbgHost against the bank it answers from, with one
 * host per setting under test. Payments are made with pay() and moved to their final state by
 * sync(). Each test checks the resulting states, the balances worked from HostTestBase's opening
 * amounts, and the sequence of operation names the bank received.
 */
package kd.ebg.aqap.banks.psbc.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.ebg.aqap.banks.psbc.dc.service.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.batch.company.BatchCompanyQueryPayImPl;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;

import org.junit.Test;

import standin.EbgHost;

/** One test a job, through the host stand-in and the plug-in as the host joins them, against the bank stand-in. */
public class PsbcDcJobsTest extends HostTestBase {

    @Test
    public void settingsAndServiceList() throws Exception {
        EbgHost host = host();
        String banner = host.banner();
        assertTrue(banner, banner.startsWith("中国邮政储蓄银行 PSBC_DC"));
        assertTrue(banner, banner.contains("login: groupNum=1000888 Outsys_Code=KD00001"));
        assertTrue(banner, banner.contains("psbc_dc_detail_with_page=true"));
        assertTrue(banner, banner.contains("PSBC_DC_CONTRACT_NO.100100000001=HT2026-0001"));
        assertEquals(15, host.services().size());
        // Counting distinct classes as well shows that none of the fifteen services is registered
        // twice.
        assertEquals(15, host.services().stream().distinct().count());
        assertTrue(host.services().containsAll(Arrays.asList(AllocationPayImpl.class, BatchCompanyQueryPayImPl.class)));
    }

    @Test
    public void todayBalanceV2AndV3() throws Exception {
        EbgHost v2 = host();
        // The version setting picks the balance operation: 1000 for the default (v2) host and 2000
        // with version 3. The v3 check reads D's available balance, 8000.00.
        EbgHost v3 = host("psbc_dc_version", "3");
        assertEquals(new BigDecimal("50000.00"), balance(v2, A));
        assertEquals(new BigDecimal("8000.00"), v3.balance(D).get(0).getAvailableBalance());
        assertEquals(Collections.singletonList("1000"), v2.bank().opNames());
        assertEquals(Collections.singletonList("2000"), v3.bank().opNames());
    }

    @Test
    public void historyBalance() throws Exception {
        EbgHost host = host();
        // The payment is never synced, yet the history shows it: 50000.00 yesterday and 50000.00 −
        // 100.00 = 49900.00 today.
        host.pay(Collections.singletonList(line("pay", A, D, "100.00", "货款")));
        assertEquals(new BigDecimal("50000.00"), host.hisBalance(A, TODAY.minusDays(1)).get(0).getCurrentBalance());
        assertEquals(new BigDecimal("49900.00"), host.hisBalance(A, TODAY).get(0).getCurrentBalance());
        assertTrue(host.bank().opNames().contains("2100"));
    }

    @Test
    public void detailsUnpagedInSeveralFrames() throws Exception {
        EbgHost host = host("psbc_dc_detail_with_page", "false");
        // Each of the 400 payments credits D with 1.00, so its last record shows 8000.00 + 400 ×
        // 1.00 = 8400.00, and the detail query is the bank's last operation.
        host.pay(batchLines(400)); // about 150 KB of records: the answer comes in two frames
        List<DetailInfo> details = details(host, D);
        assertEquals(400, details.size());
        assertEquals(new BigDecimal("1.00"), details.get(0).getCreditAmount());
        assertEquals(new BigDecimal("8400.00"), details.get(399).getBalance());
        assertEquals("批量付款399", details.get(399).getExplanation());
        assertEquals("1108", host.bank().opNames().get(host.bank().opNames().size() - 1));
    }

    @Test
    public void detailsPagedTwoPages() throws Exception {
        EbgHost host = host("psbc_dc_version", "3");
        // 501 debits of 1.00 leave A at 50000.00 − 501.00 = 49499.00. The bank's third and fourth
        // operations are both 3108, so the details came in two pages.
        host.pay(batchLines(501));
        List<DetailInfo> details = details(host, A);
        assertEquals(501, details.size());
        assertEquals(new BigDecimal("1.00"), details.get(500).getDebitAmount());
        assertEquals(new BigDecimal("49499.00"), details.get(500).getBalance());
        assertEquals(Arrays.asList("3108", "3108"), host.bank().opNames().subList(2, 4));
    }

    @Test
    public void paymentRouting() throws Exception {
        EbgHost host = host();
        // Of the four, only income goes to IncomePayImpl. Salary and capital allocation without an
        // impl field fall to CompanyPayImpl, yet the allocation is sent as 2009 rather than 2020.
        List<PaymentInfo> paid = host.pay(Arrays.asList(
                line("pay", A, D, "1.00", "付款"),
                line("income", A, B, "1.00", "收款"),
                line("pay_for_salary", A, D, "1.00", "工资"),
                line("pay_for_capital_allocation", A, C, "1.00", "调拨")));
        String[] impls = {"CompanyPayImpl", "IncomePayImpl", "CompanyPayImpl", "CompanyPayImpl"};
        for (int i = 0; i < impls.length; i++) {
            assertTrue(paid.get(i).getImplClassName().endsWith("." + impls[i]));
            assertEquals(PaymentState.SUBMITED, paid.get(i).getState());
        }
        assertEquals(Arrays.asList("2020", "2020", "2020", "2009"), host.bank().opNames());
    }

    @Test
    public void transferAndSync() throws Exception {
        EbgHost host = host();
        // 1234.56 moves from A to D: 50000.00 − 1234.56 = 48765.44 and 8000.00 + 1234.56 =
        // 9234.56. The payment stays SUBMITED until sync() sends 1040.
        PaymentInfo p = payOne(host, line("pay", A, D, "1234.56", "货款"));
        assertEquals(PaymentState.SUBMITED, p.getState());
        host.sync();
        assertEquals(PaymentState.SUCCESS, p.getState());
        assertEquals(new BigDecimal("48765.44"), balance(host, A));
        assertEquals(new BigDecimal("9234.56"), balance(host, D));
        assertEquals(Arrays.asList("2020", "1040"), host.bank().opNames().subList(0, 2));
    }

    @Test
    public void authorizedApprovedAndRejected() throws Exception {
        // In authorized mode, the first payment is still SUBMITED with bank code 4 after the first
        // sync. Approving the 300.00 and rejecting the 400.00 leaves A at 50000.00 − 300.00 =
        // 49700.00. Each payment is sent alone as 2080, before the sync's 2040.
        EbgHost host = host("psbc_dc_payment_model", "payment_authorized", "psbc_dc_version", "3");
        List<PaymentInfo> paid = host.pay(Arrays.asList(line("pay", A, D, "300.00", "授权一"), line("pay", A, D, "400.00", "授权二")));
        host.sync();
        assertEquals("4", paid.get(0).getBankCode());
        assertEquals(PaymentState.SUBMITED, paid.get(0).getState());
        host.bank().approve(paid.get(0).getBankDetailSeqId());
        host.bank().reject(paid.get(1).getBankDetailSeqId());
        host.sync();
        assertEquals(PaymentState.SUCCESS, paid.get(0).getState());
        assertEquals(PaymentState.FAIL, paid.get(1).getState());
        assertEquals(new BigDecimal("49700.00"), balance(host, A));
        assertEquals(Arrays.asList("2080", "2080", "2040"), host.bank().opNames().subList(0, 3));
    }

    @Test
    public void collectionAndSync() throws Exception {
        EbgHost host = host();
        // For income, the line's first account collects from the second: A rises to 50000.00 +
        // 100.00 = 50100.00 and B falls to 1000.00 − 100.00 = 900.00.
        PaymentInfo p = payOne(host, line("income", A, B, "100.00", "上缴"));
        host.sync();
        assertEquals(PaymentState.SUCCESS, p.getState());
        assertEquals(new BigDecimal("50100.00"), balance(host, A));
        assertEquals(new BigDecimal("900.00"), balance(host, B));
    }

    @Test
    public void sweepAndSync() throws Exception {
        EbgHost host = host();
        // The impl field AllocationPayImpl and the use 上划 send the sweep as 1106, synced by the
        // same 1040 as a transfer; C gains 50.00 to reach 20050.00.
        PaymentInfo p = payOne(host, line("pay_for_capital_allocation", B, C, "50.00", "归集", "AllocationPayImpl", "上划"));
        host.sync();
        assertEquals(PaymentState.SUCCESS, p.getState());
        assertEquals(new BigDecimal("20050.00"), balance(host, C));
        assertEquals(Arrays.asList("1106", "1040"), host.bank().opNames().subList(0, 2));
    }

    @Test
    public void batchAndSync() throws Exception {
        EbgHost host = host();
        // Three lines of 1.00 through BatchCompanyPayImpl go to the bank as one 2025 and sync as
        // one 2026, leaving A at 49997.00.
        List<PaymentInfo> paid = host.pay(batchLines(3));
        host.sync();
        for (PaymentInfo p : paid) {
            assertEquals(PaymentState.SUCCESS, p.getState());
        }
        assertEquals(new BigDecimal("49997.00"), balance(host, A));
        assertEquals(Arrays.asList("2025", "2026"), host.bank().opNames().subList(0, 2));
    }
}
