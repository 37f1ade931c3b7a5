// Stand-in for the app's SOAP web service (droid.asmx) and its pictures, which can't be had here:
// a small HTTP server on this machine, state in memory, starting empty. The app's URLs keep their
// hosts; start() points the JVM's proxy settings (http.proxyHost, http.proxyPort) at this server.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DroidService {
    static final String NS = "http://tempuri.org/";
    /** Field and record separators of GetMessages and GetMessage, as the app's split patterns read them. */
    static final String FIELD = "||~~|~~||";
    static final String RECORD = "##~~#~~##";
    private static final Pattern PICTURE = Pattern.compile("/images/UserImages/(thumbs/)?([^/]+)\\.jpg");

    static class Picture {
        final String id, gender, age;
        final byte[] jpeg;
        int sum, count;

        Picture(String id, String gender, String age, byte[] jpeg) {
            this.id = id;
            this.gender = gender;
            this.age = age;
            this.jpeg = jpeg;
        }

        double average() {
            return count == 0 ? 0 : (double) sum / count;
        }
    }

    static class Grade {
        final String accountID;
        final int grade;
        final LocalDate day = LocalDate.now();

        Grade(String accountID, int grade) {
            this.accountID = accountID;
            this.grade = grade;
        }
    }

    static class Mail {
        final int id;
        final String to, from, title, text, date;
        boolean read, replied, spam, active = true;

        Mail(int id, String to, String from, String title, String text) {
            this.id = id;
            this.to = to;
            this.from = from;
            this.title = title;
            this.text = text;
            this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        }
    }

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, String> levels = new HashMap<>();
    private final Map<String, String> emails = new HashMap<>();
    private final Map<String, Picture> pictures = new LinkedHashMap<>();
    private final List<Grade> grades = new ArrayList<>();
    private final List<String[]> reports = new ArrayList<>();
    /** Match requests, "from to": whether "to" rejected it. */
    private final Map<String, Boolean> requests = new LinkedHashMap<>();
    private final List<Mail> mails = new ArrayList<>();

    private DroidService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts an empty service on a free port of this machine and points the JVM's HTTP proxy at it. */
    public static DroidService start() throws IOException {
        DroidService service = new DroidService();
        service.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.server.getAddress().getPort()));
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets an account's level (FREE, FFL, PAID): a test's own call; no web method sets it. */
    public synchronized void setLevel(String accountID, String level) {
        levels.put(accountID, level);
    }

    /** The reports stored for a picture, as their codes. */
    public synchronized List<String> reports(String pictureID) {
        return reports.stream().filter(r -> r[0].equals(pictureID)).map(r -> r[1]).collect(Collectors.toList());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher picture = PICTURE.matcher(path);
        int status = 200;
        byte[] answer;
        String type = "text/xml; charset=utf-8";
        if (path.endsWith("/webservices/droid.asmx") && "POST".equals(exchange.getRequestMethod())) {
            try {
                answer = call(exchange);
            } catch (Exception e) {
                status = 500;
                answer = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.toString()) + "</faultstring></soap:Fault>");
            }
        } else if (picture.matches() && (answer = jpeg(picture.group(2))) != null) {
            type = "image/jpeg";
        } else {
            status = 404;
            answer = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized byte[] jpeg(String id) {
        Picture p = pictures.get(id);
        return p == null ? null : p.jpeg;
    }

    /** Reads the method and its parameters from the request envelope and answers it: one string, <Method>Result. */
    private byte[] call(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
        Element method = firstElement((Element) root.getElementsByTagNameNS("*", "Body").item(0));
        Map<String, String> p = new HashMap<>();
        for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                p.put(n.getLocalName(), n.getTextContent());
            }
        }
        String name = method.getLocalName();
        String result;
        synchronized (this) {
            result = answer(name, p);
        }
        return envelope("<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + escape(result) + "</" + name + "Result></" + name + "Response>");
    }

    private String answer(String method, Map<String, String> p) {
        String account = p.get("accountID");
        switch (method) {
            case "AccountCheck":
                return levels.getOrDefault(account, "FREE");
            case "MyVotes":
                return String.valueOf(gradesBy(account).size());
            case "MyDays":
                return String.valueOf(gradesBy(account).stream().map(g -> g.day).distinct().count());
            case "MyAvg":
                return String.valueOf((int) gradesBy(account).stream().mapToInt(g -> g.grade).average().orElse(0));
            case "GetEmail":
                return emails.getOrDefault(account, "");
            case "UpdateAccount":
                if (!p.get("email").isEmpty()) {
                    emails.put(account, p.get("email"));
                }
                return "True";
            case "UploadPicture":
                pictures.put(account, new Picture(account, p.get("gender"), p.get("age"), Base64.getMimeDecoder().decode(p.get("picture"))));
                return "Picture submitted. Other members can now grade it.";
            case "MyGrade": {
                Picture mine = pictures.get(account);
                return mine == null ? "0||0" : mine.sum + "||" + mine.count;
            }
            case "GetRandom":
                return getRandom(p.get("gender"), p.get("age"));
            case "SetGrade": {
                Picture graded = pictures.get(p.get("ID"));
                if (graded == null) {
                    return "False";
                }
                int grade = Integer.parseInt(p.get("grade"));
                graded.sum += grade;
                graded.count++;
                grades.add(new Grade(account, grade));
                return "True";
            }
            case "ReportPic":
                reports.add(new String[] {p.get("ID"), p.get("reportCode"), account});
                return "True";
            case "GetTop10":
                return top10(p.get("sortBy"), p.get("gender"));
            case "MatchMe":
                requests.put(account + " " + p.get("matchID"), false);
                return "True";
            case "DeleteMyRequest":
                requests.remove(account + " " + p.get("matcherID"));
                return "True";
            case "RespondToMatch":
                if ("-1".equals(p.get("response"))) {
                    requests.replace(p.get("requesterID") + " " + account, true);
                } else {
                    requests.put(account + " " + p.get("requesterID"), false);
                }
                return "True";
            case "CountMyMatches":
                return String.valueOf(matches(account, p.get("type")).size());
            case "MyMatches":
                return String.join(",", matches(account, p.get("type")));
            case "SendMessage":
                if (p.get("message").trim().isEmpty()) {
                    return "The message is empty.";
                }
                mails.add(new Mail(mails.size() + 1, p.get("toID"), p.get("fromID"), p.get("title"), p.get("message")));
                return "True";
            case "GetUnreadMessageCount":
                return String.valueOf(inbox(account).stream().filter(m -> !m.read).count());
            case "GetMessages": {
                List<Mail> inbox = inbox(account);
                if (inbox.isEmpty()) {
                    return "null";
                }
                List<String> records = new ArrayList<>();
                for (int i = inbox.size() - 1; i >= 0; i--) {
                    Mail m = inbox.get(i);
                    records.add(String.join(FIELD, String.valueOf(m.id), m.title, m.date, m.from, m.read ? "1" : "0", m.replied ? "1" : "0"));
                }
                return String.join(RECORD, records);
            }
            case "GetMessage": {
                Mail m = mail(p.get("messageID"));
                if (m == null || !m.to.equals(account)) {
                    return "";
                }
                if ("1".equals(p.get("doUpdate"))) {
                    m.read = true;
                }
                return String.join(FIELD, m.from, m.date, m.title, m.text);
            }
            case "UpdateMessage": {
                Mail m = mail(p.get("messageID"));
                if (m == null) {
                    return "False";
                }
                m.read = flag(p.get("isRead"), m.read);
                m.replied = flag(p.get("isReplied"), m.replied);
                m.spam = flag(p.get("isSpam"), m.spam);
                m.active = flag(p.get("isActive"), m.active);
                return "True";
            }
            default:
                throw new IllegalArgumentException("No web method " + method);
        }
    }

    private List<Grade> gradesBy(String account) {
        return grades.stream().filter(g -> g.accountID.equals(account)).collect(Collectors.toList());
    }

    private String getRandom(String gender, String age) {
        List<Picture> found = pictures.values().stream()
            .filter(pic -> ("%".equals(gender) || pic.gender.equals(gender)) && ("%".equals(age) || pic.age.equals(age)))
            .collect(Collectors.toList());
        if (found.isEmpty()) {
            return "";
        }
        Picture pic = found.get(random.nextInt(found.size()));
        return String.join("||", pic.id, pic.gender, String.valueOf(pic.sum), String.valueOf(pic.count));
    }

    /** The ids of the ten best graded pictures of a gender, by average grade or by number of grades. */
    private String top10(String sortBy, String gender) {
        Comparator<Picture> byAverage = Comparator.comparingDouble(Picture::average);
        Comparator<Picture> byVotes = Comparator.comparingInt(pic -> pic.count);
        Comparator<Picture> order = "votes".equals(sortBy) ? byVotes.thenComparing(byAverage) : byAverage.thenComparing(byVotes);
        return pictures.values().stream()
            .filter(pic -> pic.count > 0 && ("%".equals(gender) || pic.gender.equals(gender)))
            .sorted(order.reversed())
            .limit(10)
            .map(pic -> pic.id)
            .collect(Collectors.joining(","));
    }

    /** doubles: both asked; pending: the account asked, unanswered; requests: asked the account, unanswered. */
    private List<String> matches(String account, String type) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Boolean> request : requests.entrySet()) {
            String[] pair = request.getKey().split(" ", -1);
            Boolean back = requests.get(pair[1] + " " + pair[0]);
            boolean answered = request.getValue() || back != null;
            if ("doubles".equals(type) && pair[0].equals(account) && !request.getValue() && Boolean.FALSE.equals(back)) {
                ids.add(pair[1]);
            } else if ("pending".equals(type) && pair[0].equals(account) && !answered) {
                ids.add(pair[1]);
            } else if ("requests".equals(type) && pair[1].equals(account) && !answered) {
                ids.add(pair[0]);
            }
        }
        return ids;
    }

    private List<Mail> inbox(String account) {
        return mails.stream().filter(m -> m.active && m.to.equals(account)).collect(Collectors.toList());
    }

    private Mail mail(String id) {
        return mails.stream().filter(m -> String.valueOf(m.id).equals(id)).findFirst().orElse(null);
    }

    private static boolean flag(String value, boolean current) {
        return "-1".equals(value) ? current : "1".equals(value);
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
            + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
