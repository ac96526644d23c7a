/*
 * Gives each test EbgHost objects built from the settings in stubs/host.properties, with per-test
 * overrides, and closes every host it built once the test ends. Helpers build pipe-separated
 * payment lines and query balances and the details from yesterday to today. The account constants
 * and their opening balances are what the tests' expected amounts are worked from.
 */
package kd.ebg.aqap.banks.psbc.dc;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;

import org.junit.After;

import standin.EbgHost;

/** Starts the host stand-in, and with it the bank stand-in on a free loopback port, from stubs/ with overrides. */
public abstract class HostTestBase {
    static final String A = "100100000001"; // 50000.00, contract HT2026-0001
    static final String B = "100100000002"; // 1000.00
    static final String C = "100100000003"; // 20000.00
    static final String D = "100100000004"; // 8000.00
    /**
     * Read once when the class loads; details() asks for the day before this date through this
     * date.
     */
    static final LocalDate TODAY = LocalDate.now();

    /**
     * Every host from host() is added here so that closeHosts can close it. JUnit 4 makes a new
     * test object for each test method, so this list holds only the current test's hosts.
     */
    private final List<EbgHost> hosts = new ArrayList<>();

    EbgHost host(String... overrides) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/host.properties"), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        // Overrides come as key, value pairs and replace the file's value for the same key, as in
        // host("psbc_dc_version", "3"). An odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < overrides.length; i += 2) {
            settings.setProperty(overrides[i], overrides[i + 1]);
        }
        EbgHost host = new EbgHost(settings);
        hosts.add(host);
        return host;
    }

    @After
    public void closeHosts() throws IOException {
        for (EbgHost host : hosts) {
            host.close();
        }
    }

    /** A payment line: subBizType, payer, payee, amount, explanation, then impl and use where given. */
    static String line(String type, String from, String to, String amount, String text, String... more) {
        // For example, line("pay", A, D, "1.00", "x") gives pay|100100000001|付款方|100100000004|收款方,
        // then the fixed bank name, then 1.00|x.
        StringBuilder sb = new StringBuilder(String.join("|", type, from, "付款方", to, "收款方", "中国邮政储蓄银行", amount, text));
        for (String field : more) {
            sb.append('|').append(field);
        }
        return sb.toString();
    }

    static PaymentInfo payOne(EbgHost host, String line) {
        return host.pay(java.util.Collections.singletonList(line)).get(0);
    }

    static BigDecimal balance(EbgHost host, String accNo) {
        return host.balance(accNo).get(0).getCurrentBalance();
    }

    static List<DetailInfo> details(EbgHost host, String accNo) {
        return host.detail(accNo, TODAY.minusDays(1), TODAY);
    }

    static List<String> batchLines(int count) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            lines.add(line("pay", A, D, "1.00", "批量付款" + i, "BatchCompanyPayImpl"));
        }
        return lines;
    }
}
