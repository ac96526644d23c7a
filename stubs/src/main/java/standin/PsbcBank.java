// Stand-in for the PSBC bank's front server (TCP, 10-byte head + GBK XML) and its front proxy's file upload (HTTP),
// on loopback, doing the real work on an in-memory ledger loaded from an accounts file (account|name|balance).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class PsbcBank implements Closeable {
    static final Charset GBK = Charset.forName("GBK");
    static final int MAX_FRAME = 99999;
    static final String BANK_NAME = "中国邮政储蓄银行";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");

    /** An account of the ledger and its transactions, oldest first. */
    static class Account {
        final String no;
        final String name;
        long balance;
        final List<Txn> txns = new ArrayList<>();

        Account(String no, String name, long balance) {
            this.no = no;
            this.name = name;
            this.balance = balance;
        }
    }

    /** One booked transaction as the account's owner sees it. */
    static class Txn {
        LocalDateTime time;
        String serial, opp, oppName, oppBank, usage, remark, reserved2, enterpriseId;
        long amount, balanceAfter;
        boolean in;
    }

    /** A payment order: what to book, and its state (1 done, 0 failed; 4 waiting, 8 done, 7 failed, 9 rejected). */
    static class Order {
        String from, to, toName, toBank, usage, remark, reserved2, id, result, serial = "", bookDate = "";
        long amount;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> files = new HashMap<>();
    private final List<String> opNames = new ArrayList<>();
    private long lastSerial = 100000000L;
    private final ServerSocket server;
    private final HttpServer upload;

    public PsbcBank(Path accountsFile) throws IOException {
        for (String line : Files.readAllLines(accountsFile, Charset.forName("UTF-8"))) {
            String[] f = line.split("\\|");
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                accounts.put(f[0].trim(), new Account(f[0].trim(), f[1].trim(), cents(f[2])));
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = new ServerSocket(0, 50, loopback);
        upload = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        upload.createContext("/", exchange -> {
            byte[] answer = upload(new String(readAll(exchange.getRequestBody()), GBK)).getBytes(GBK);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        upload.start();
        Thread accept = new Thread(this::serve, "psbc-bank");
        accept.setDaemon(true);
        accept.start();
    }

    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    public int uploadPort() {
        return upload.getAddress().getPort();
    }

    /** The OpName of each request answered, in order. */
    public synchronized List<String> opNames() {
        return new ArrayList<>(opNames);
    }

    @Override
    public void close() throws IOException {
        upload.stop(0);
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                String answer = answer(readFrames(socket.getInputStream()));
                socket.getOutputStream().write(frames(answer));
            } catch (IOException e) {
                // a closed server or a client gone: wait for the next one
            }
        }
    }

    /** One request: frames of a 10-byte head (5-digit body length, more-frames flag, "0000") and a body. */
    static String readFrames(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] head = new byte[10];
        do {
            data.readFully(head);
            byte[] part = new byte[Integer.parseInt(new String(head, 0, 5, GBK))];
            data.readFully(part);
            body.write(part);
        } while (head[5] != '0');
        return new String(body.toByteArray(), GBK);
    }

    /** The answer in frames of at most 99999 bytes, split between characters. */
    static byte[] frames(String xml) {
        CharsetEncoder encoder = GBK.newEncoder().onUnmappableCharacter(CodingErrorAction.REPLACE);
        CharBuffer chars = CharBuffer.wrap(xml);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        do {
            ByteBuffer frame = ByteBuffer.allocate(MAX_FRAME);
            encoder.encode(chars, frame, true);
            String head = String.format("%05d%s0000", frame.position(), chars.hasRemaining() ? "1" : "0");
            out.write(head.getBytes(GBK), 0, 10);
            out.write(frame.array(), 0, frame.position());
        } while (chars.hasRemaining());
        return out.toByteArray();
    }

    synchronized String answer(String request) {
        Element param = new Element("Param");
        String opName = "";
        try {
            Element root = parse(request);
            opName = root.getChild("Head").getChildText("OpName");
            opNames.add(opName);
            Element p = root.getChild("Param");
            switch (opName) {
                case "1000":
                case "2000":
                    Account account = account(p.getChildText("Query_Account"));
                    add(param, "Balance", account.balance);
                    add(param, "Usable_Balance", account.balance);
                    break;
                case "2100":
                    add(param, "Balance", balanceAt(account(p.getChildText("Query_Account")), day(p, "Begin_Date")));
                    break;
                case "1108":
                case "2108":
                    records(param, p, 0, Integer.MAX_VALUE);
                    break;
                case "3108":
                    records(param, p, Integer.parseInt(p.getChildText("PageNo")), Integer.parseInt(p.getChildText("PageNum")));
                    break;
                case "2020":
                case "2009":
                case "1106":
                case "1080":
                case "2080":
                    Order order = order(p);
                    orders.put(order.id, order);
                    if (opName.endsWith("080")) {
                        order.result = "4";
                        add(param, "Result", "1");
                    } else {
                        book(order, "1", "0");
                        add(param, "Result", order.result);
                    }
                    add(param, "Bank_Serial", order.serial);
                    add(param, "Trans_Date", order.bookDate);
                    break;
                case "1040":
                case "2040":
                    status(param, known(p.getChildText("EnterpriseID")));
                    break;
                case "2025":
                    batch(p);
                    add(param, "Result", "1");
                    break;
                case "2026":
                    for (Element set : p.getChildren("RecordSet")) {
                        for (Element seqNo : set.getChildren("Seq_No")) {
                            Element record = new Element("RecordSet");
                            add(record, "Seq_No", seqNo.getText());
                            status(record, known(seqNo.getText()));
                            param.addContent(record);
                        }
                    }
                    break;
                default:
                    throw new IllegalArgumentException("未知的交易码 " + opName);
            }
            return reply(opName, "00", "", param);
        } catch (RuntimeException e) {
            return reply(opName, "01", String.valueOf(e.getMessage()), null);
        }
    }

    private static Element parse(String xml) {
        try {
            return new SAXBuilder().build(new StringReader(xml.substring(xml.indexOf('<')))).getRootElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("报文格式错误 " + e.getMessage());
        }
    }

    private static String reply(String opName, String code, String msg, Element param) {
        Element root = new Element("root");
        Element head = add(root, "Head", null);
        add(head, "OpName", opName);
        add(head, "OpRetCode", code);
        add(head, "OpRetMsg", msg);
        if (param != null) {
            root.addContent(param);
        }
        return "<?xml version=\"1.0\" encoding=\"GBK\"?>"
                + new XMLOutputter(Format.getCompactFormat().setEncoding("GBK")).outputString(root);
    }

    private static Element add(Element parent, String name, Object text) {
        Element child = new Element(name);
        if (text != null) {
            child.setText(String.valueOf(text));
        }
        parent.addContent(child);
        return child;
    }

    private Account account(String no) {
        Account account = accounts.get(no);
        if (account == null) {
            throw new IllegalArgumentException("账号不存在 " + no);
        }
        return account;
    }

    private Order known(String id) {
        Order order = orders.get(id);
        if (order == null) {
            throw new IllegalArgumentException("交易不存在 " + id);
        }
        return order;
    }

    private static LocalDate day(Element p, String name) {
        return LocalDate.parse(p.getChildText(name), DAY);
    }

    private static long cents(String yuan) {
        return new BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
    }

    /** The balance at the end of a day: today's less what came after. */
    private static long balanceAt(Account account, LocalDate day) {
        long balance = account.balance;
        for (Txn t : account.txns) {
            if (t.time.toLocalDate().isAfter(day)) {
                balance -= t.in ? t.amount : -t.amount;
            }
        }
        return balance;
    }

    private void records(Element param, Element p, int pageNo, int pageSize) {
        LocalDate begin = day(p, "Begin_Date");
        LocalDate end = day(p, "End_Date");
        Account account = account(p.getChildText("Query_Account"));
        List<Txn> found = new ArrayList<>();
        for (Txn t : account.txns) {
            if (!t.time.toLocalDate().isBefore(begin) && !t.time.toLocalDate().isAfter(end)) {
                found.add(t);
            }
        }
        long first = (long) pageNo * pageSize;
        for (int i = (int) Math.min(first, found.size()); i < Math.min(first + pageSize, found.size()); i++) {
            Txn t = found.get(i);
            Element r = add(param, "RecordSet", null);
            add(r, "Cust_Acct", account.no);
            add(r, "Name", t.oppName);
            add(r, "Account", t.opp);
            add(r, "Bank", t.oppBank);
            add(r, "Amount", t.amount);
            add(r, "Balance", t.balanceAfter);
            add(r, "Flag", t.in ? "1" : "0");
            add(r, "Bank_Serial", t.serial);
            add(r, "Trans_Date", t.time.format(DAY));
            add(r, "Trans_Time", t.time.format(TIME));
            add(r, "Usage", t.usage);
            add(r, "Remark", t.remark);
            add(r, "Reserved2", t.reserved2);
            add(r, "EnterpriseID", t.enterpriseId);
        }
        add(param, "NextPage", first + pageSize < found.size() ? String.valueOf(pageNo + 1) : "-1");
    }

    private static Order order(Element p) {
        Order order = new Order();
        order.from = p.getChildText("Pay_Account");
        order.to = p.getChildText("Rec_Account");
        order.toName = p.getChildText("Rec_Name");
        order.toBank = p.getChildText("Rec_Bank");
        order.amount = Long.parseLong(p.getChildText("Amount"));
        order.id = p.getChildText("EnterpriseID");
        order.usage = p.getChildText("Usage");
        order.remark = p.getChildText("Remark");
        order.reserved2 = p.getChildText("Reserved2");
        return order;
    }

    /** Books an order: debit the payer, credit the payee where it is in this bank; no funds or no payer fails it. */
    private void book(Order order, String done, String failed) {
        Account from = accounts.get(order.from);
        if (from == null || from.balance < order.amount) {
            order.result = failed;
            return;
        }
        LocalDateTime now = LocalDateTime.now();
        order.serial = String.valueOf(++lastSerial);
        order.bookDate = now.format(DAY);
        order.result = done;
        Account to = accounts.get(order.to);
        post(from, order, now, false, order.to, to != null ? to.name : order.toName, to != null ? BANK_NAME : order.toBank);
        if (to != null) {
            post(to, order, now, true, from.no, from.name, BANK_NAME);
        }
    }

    private static void post(Account account, Order order, LocalDateTime time, boolean in, String opp, String oppName,
                             String oppBank) {
        account.balance += in ? order.amount : -order.amount;
        Txn t = new Txn();
        t.time = time;
        t.serial = order.serial;
        t.opp = opp;
        t.oppName = oppName;
        t.oppBank = oppBank;
        t.usage = order.usage;
        t.remark = order.remark;
        t.reserved2 = order.reserved2;
        t.enterpriseId = order.id;
        t.amount = order.amount;
        t.in = in;
        t.balanceAfter = account.balance;
        account.txns.add(t);
    }

    private static void status(Element parent, Order order) {
        add(parent, "Result", order.result);
        add(parent, "Bank_Serial", order.serial);
        add(parent, "Book_Date", order.bookDate);
    }

    /** 2025: books every line of an uploaded file (count, then id|payer|name|payee|payee name|currency|?|yuan|?|use|). */
    private void batch(Element p) {
        String content = files.get(p.getChildText("File_Name"));
        if (content == null) {
            throw new IllegalArgumentException("文件不存在 " + p.getChildText("File_Name"));
        }
        List<String> lines = Arrays.asList(content.split("\n"));
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split("\\|", -1);
            Order order = new Order();
            order.id = f[0];
            order.from = p.getChildText("Cust_Acct");
            order.to = f[3];
            order.toName = f[4];
            order.amount = cents(f[7]);
            order.usage = f[9];
            orders.put(order.id, order);
            book(order, "1", "0");
        }
    }

    /** The front proxy's upload: keeps the Base64-decoded GBK file under its name. */
    private synchronized String upload(String request) {
        Element root = new Element("simulator");
        Element head = add(root, "head", null);
        Element status = add(add(add(root, "body", null), "rspPara", null), "status", null);
        try {
            Element reqPara = parse(request).getChild("body").getChild("reqPara");
            files.put(reqPara.getChildText("fileName"), new String(Base64.decodeBase64(reqPara.getChildText("fileContent")), GBK));
            add(head, "rspcode", "BIZ_SUCCESS");
            add(status, "code", "BIZ_SUCCESS");
        } catch (RuntimeException e) {
            add(head, "rspcode", "BIZ_FAIL");
            add(head, "rspMsg", e.getMessage());
            add(status, "code", "BIZ_FAIL");
        }
        return new XMLOutputter(Format.getCompactFormat().setEncoding("GBK")).outputString(new org.jdom2.Document(root));
    }

    /** The bank's online-banking approval of a waiting instruction: books it (8 done, 7 failed). */
    public synchronized String approve(String id) {
        Order order = waiting(id);
        book(order, "8", "7");
        return id + " Result=" + order.result;
    }

    /** The bank's online-banking refusal of a waiting instruction (9 rejected). */
    public synchronized String reject(String id) {
        waiting(id).result = "9";
        return id + " Result=9";
    }

    private Order waiting(String id) {
        Order order = known(id);
        if (!"4".equals(order.result)) {
            throw new IllegalArgumentException("指令不在待授权状态 " + id + " Result=" + order.result);
        }
        return order;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
