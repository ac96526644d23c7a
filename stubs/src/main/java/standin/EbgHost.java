// Stand-in for the platform's host: loads the plug-in, holds its settings, runs its jobs from commands.
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.ebg.aqap.banks.psbc.dc.PsbcDcMetaDateImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.model.BankAcnt;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class EbgHost implements Closeable {
    static final String USAGE = "usage: balance ACC | hisbalance ACC yyyyMMdd | detail ACC yyyyMMdd yyyyMMdd | pay FILE"
            + " | sync | approve SEQ | reject SEQ";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final Properties settings = new Properties();
    private final PsbcDcMetaDateImpl meta = new PsbcDcMetaDateImpl();
    private final List<Class<? extends IBankService>> services;
    private final PsbcBank bank;
    private final List<PaymentInfo> payments = new ArrayList<>();

    /** Loads the plug-in with these settings; where they name an accounts file, starts the bank stand-in on it. */
    public EbgHost(Properties hostSettings) throws IOException {
        settings.putAll(hostSettings);
        meta.baseConfigInit();
        meta.metaDataInit();
        services = meta.getBizImplClasses();
        String accounts = settings.getProperty("accounts");
        bank = accounts == null ? null : new PsbcBank(Paths.get(accounts));
        if (bank != null) {
            settings.setProperty("ip", bank.host());
            settings.setProperty("port", String.valueOf(bank.port()));
            settings.setProperty("frontProxy_ip", bank.host());
            settings.setProperty("frontProxy_port", String.valueOf(bank.uploadPort()));
        }
        enter();
        for (PropertyConfigItem item : meta.getPropertyConfig().getAllPropertyConfigItems()) {
            if (item.getCurrentValue() != null) {
                settings.setProperty(item.getKey(), item.getCurrentValue());
            }
        }
    }

    private void enter() {
        RequestContextUtils.set(meta.getCharSet(), meta.getTimeOut(), settings);
    }

    public PsbcBank bank() {
        return bank;
    }

    public List<Class<? extends IBankService>> services() {
        return services;
    }

    public List<PaymentInfo> payments() {
        return payments;
    }

    public String banner() {
        enter();
        StringBuilder sb = new StringBuilder(String.format("%s %s (%s), %s %s, timeout %ss", meta.getBankName(),
                meta.getBankVersionID(), meta.getBankVersionName(), meta.getExchangeProtocol(), meta.getCharSet(),
                meta.getTimeOut()));
        sb.append("\nbank: ").append(settings.getProperty("ip")).append(':').append(settings.getProperty("port"))
                .append(", upload: ").append(settings.getProperty("frontProxy_ip")).append(':')
                .append(settings.getProperty("frontProxy_port"));
        sb.append("\nlogin:");
        for (BankLoginConfig login : meta.getBankLoginBanksConfig()) {
            sb.append(' ').append(login.getKey()).append('=').append(settings.getProperty(login.getKey(), ""));
        }
        sb.append("\nsettings:");
        for (PropertyConfigItem item : meta.getPropertyConfig().getAllPropertyConfigItems()) {
            for (String key : settings.stringPropertyNames()) {
                if (key.equals(item.getKey()) || key.startsWith(item.getKey() + ".")) {
                    sb.append(' ').append(key).append('=').append(settings.getProperty(key));
                }
            }
        }
        sb.append("\nservices:");
        for (Class<? extends IBankService> service : services) {
            sb.append(' ').append(service.getSimpleName());
        }
        return sb.toString();
    }

    public List<BalanceInfo> balance(String accNo) {
        enter();
        return create(IBalance.class).doBiz(new BankBalanceRequest(new BankAcnt(accNo, ""), LocalDate.now(), "CNY")).getBalances();
    }

    public List<BalanceInfo> hisBalance(String accNo, LocalDate day) {
        enter();
        return create(IHisBalance.class).doBiz(new BankBalanceRequest(new BankAcnt(accNo, ""), day, "CNY")).getBalances();
    }

    /** Details through the registered IDetail whose match() takes the request. */
    public List<DetailInfo> detail(String accNo, LocalDate from, LocalDate to) {
        enter();
        BankDetailRequest request = new BankDetailRequest(new BankAcnt(accNo, ""), from, to, "CNY", Sequence.genSequence());
        for (Class<? extends IBankService> service : services) {
            if (IDetail.class.isAssignableFrom(service)) {
                IDetail detail = (IDetail) newInstance(service);
                if (detail.match(request)) {
                    return detail.detail(request).getDetails();
                }
            }
        }
        throw new IllegalStateException("no IDetail matches");
    }

    /**
     * Pays lines {@code subBizType|accNo|accName|incomeAccNo|incomeAccName|incomeBankName|amount|explanation[|impl[|use]]}:
     * the registered IPretreat sets each impl class unless the line names one; grouped by the impl's batch size.
     */
    public List<PaymentInfo> pay(List<String> lines) {
        enter();
        List<PaymentInfo> batch = new ArrayList<>();
        for (String line : lines) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                batch.add(payment(line.split("\\|", -1)));
            }
        }
        IPretreat pretreat = create(IPretreat.class);
        Map<String, List<PaymentInfo>> byImpl = new LinkedHashMap<>();
        for (PaymentInfo p : batch) {
            try {
                if (p.getImplClassName() == null) {
                    pretreat.appendData(p);
                }
                byImpl.computeIfAbsent(p.getImplClassName(), k -> new ArrayList<>()).add(p);
            } catch (RuntimeException e) {
                p.setMessage(e.getMessage());
            }
        }
        for (Map.Entry<String, List<PaymentInfo>> group : byImpl.entrySet()) {
            IPay impl = (IPay) newInstance(service(group.getKey()));
            for (List<PaymentInfo> chunk : chunks(group.getValue(), impl.getBatchSize())) {
                String batchSeqId = Sequence.genSequence();
                for (PaymentInfo p : chunk) {
                    p.setBankBatchSeqId(batchSeqId);
                }
                run(chunk, () -> impl.doBiz(new BankPayRequest(chunk)));
                for (PaymentInfo p : chunk) {
                    if (p.getState() != null) {
                        p.setSubmitSuccessTime(LocalDateTime.now());
                        payments.add(p);
                    }
                }
            }
        }
        return batch;
    }

    /** Syncs each payment not final through its impl's defaultQueryClass(), by batch. */
    public List<PaymentInfo> sync() {
        enter();
        Map<String, List<PaymentInfo>> groups = new LinkedHashMap<>();
        for (PaymentInfo p : payments) {
            if (p.getState() != PaymentState.SUCCESS && p.getState() != PaymentState.FAIL) {
                IPay impl = (IPay) newInstance(service(p.getImplClassName()));
                groups.computeIfAbsent(impl.defaultQueryClass().getName() + "|" + p.getBankBatchSeqId(),
                        k -> new ArrayList<>()).add(p);
            }
        }
        List<PaymentInfo> synced = new ArrayList<>();
        for (Map.Entry<String, List<PaymentInfo>> group : groups.entrySet()) {
            IQueryPay query = (IQueryPay) newInstance(service(group.getKey().split("\\|")[0]));
            for (List<PaymentInfo> chunk : chunks(group.getValue(), query.getBatchSize())) {
                run(chunk, () -> query.doBiz(new BankPayRequest(chunk)));
                synced.addAll(chunk);
            }
        }
        return synced;
    }

    /** Runs one call of a service; its error becomes the payments' message. */
    private static void run(List<PaymentInfo> chunk, Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            for (PaymentInfo p : chunk) {
                p.setMessage(e.getMessage());
            }
        }
    }

    private static <T> List<List<T>> chunks(List<T> list, int size) {
        List<List<T>> chunks = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            chunks.add(list.subList(i, Math.min(i + size, list.size())));
        }
        return chunks;
    }

    private PaymentInfo payment(String[] f) {
        if (f.length < 8 || f.length > 10) {
            throw new IllegalArgumentException("a payment line has 8 to 10 fields");
        }
        PaymentInfo p = new PaymentInfo();
        p.setSubBizType(f[0].trim());
        p.setAccNo(f[1].trim());
        p.setAccName(f[2].trim());
        p.setIncomeAccNo(f[3].trim());
        p.setIncomeAccName(f[4].trim());
        p.setIncomeBankName(f[5].trim());
        p.setAmount(new BigDecimal(f[6].trim()));
        p.setExplanation(f[7]);
        p.setCurrency("CNY");
        p.setBankDetailSeqId(Sequence.genSequence());
        if (f.length > 8 && !f[8].trim().isEmpty()) {
            p.setImplClassName(service(f[8].trim()).getName());
        }
        if (f.length > 9) {
            p.setUseCn(f[9].trim());
        }
        return p;
    }

    /** A registered service class by its full or simple name. */
    private Class<? extends IBankService> service(String name) {
        for (Class<? extends IBankService> service : services) {
            if (service.getName().equals(name) || service.getSimpleName().equals(name)) {
                return service;
            }
        }
        throw new IllegalArgumentException("not a registered service: " + name);
    }

    private <T> T create(Class<T> type) {
        for (Class<? extends IBankService> service : services) {
            if (type.isAssignableFrom(service)) {
                return type.cast(newInstance(service));
            }
        }
        throw new IllegalStateException("no registered " + type.getSimpleName());
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One command line, as typed: its result as text; a wrong command or field gives the usage line. */
    public String run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0] + "/" + w.length) {
                case "balance/2":
                    return join(balance(w[1]));
                case "hisbalance/3":
                    return join(hisBalance(w[1], LocalDate.parse(w[2], DAY)));
                case "detail/4":
                    List<DetailInfo> details = detail(w[1], LocalDate.parse(w[2], DAY), LocalDate.parse(w[3], DAY));
                    return join(details) + details.size() + " details";
                case "pay/2":
                    return join(pay(Files.readAllLines(Paths.get(w[1]), StandardCharsets.UTF_8)));
                case "sync/1":
                    return join(sync());
                case "approve/2":
                    return bank.approve(w[1]);
                case "reject/2":
                    return bank.reject(w[1]);
                default:
                    return USAGE;
            }
        } catch (IllegalArgumentException | java.time.DateTimeException | IOException e) {
            return e.getMessage() + "\n" + USAGE;
        } catch (RuntimeException e) {
            return "error: " + e.getMessage();
        }
    }

    private static String join(List<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            sb.append(item).append('\n');
        }
        return sb.toString();
    }

    @Override
    public void close() throws IOException {
        if (bank != null) {
            bank.close();
        }
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", System.getProperty("log", "warn"));
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        if (args.length != 1) {
            out.println("usage: EbgHost host.properties");
            return;
        }
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        try (EbgHost host = new EbgHost(settings)) {
            out.println(host.banner());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    out.println(host.run(line).trim());
                }
            }
        }
    }
}
