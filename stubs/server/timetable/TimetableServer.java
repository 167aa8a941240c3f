/*
 * Stand-in for the railway's timetable SOAP service, written for this project (the real service
 * can't be reached here). Plain JDK: it answers SOAP 1.1 POSTs on localhost, dispatching on the
 * local name of the Body's first element (Iskalnik_mob, Postaje_vlaka, Ovira, Ovire, Zamude),
 * and computes every answer from its data file, read again on each request (format: the comments
 * at the top of voznired.txt). Usernames and passwords are not checked.
 *
 * Start by hand: java -cp target/test-classes timetable.TimetableServer 8095 stubs/server/voznired.txt
 */
package timetable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TimetableServer {

    static final String NO_SERVICE = "Servis trenutno ni na voljo!";
    static final String PAST_DATE = "Izbran datum iskanja ne sme biti manjši od današnjega dne!";
    static final String NO_CONNECTION = "Za relacijo na izbrani dan ni povezave!";
    static final int MIN_TRANSFER = 5;
    static final String[] DAY_NAMES = {"pon", "tor", "sre", "čet", "pet", "sob", "ned"};

    record Station(String number, String name, int km) {}

    record Stop(Station station, String arrival, String departure) {}

    record Train(String number, String type, String bike, String days, List<Stop> stops) {
        /** This train from one station to a later one, or null where it doesn't ride so. */
        Leg leg(Station from, Station to) {
            int board = -1;
            for (int i = 0; i < stops.size(); i++) {
                Stop stop = stops.get(i);
                if (stop.station() == from && !stop.departure().isEmpty()) {
                    board = i;
                } else if (board >= 0 && stop.station() == to && !stop.arrival().isEmpty()) {
                    return new Leg(this, board, i);
                }
            }
            return null;
        }
    }

    record Leg(Train train, int board, int alight) {
        Stop from() { return train.stops().get(board); }
        Stop to() { return train.stops().get(alight); }
        int departure() { return minutes(from().departure()); }
        int arrival() { return minutes(to().arrival()); }
    }

    record Obstacle(String id, String time, String line, String relation, String description, String kind) {}

    record Delay(String id, Train train, Station station, String value) {}

    /** The data file, as read for one request. */
    static class Timetable {
        final Map<String, Station> stations = new LinkedHashMap<>();
        final Map<String, Train> trains = new LinkedHashMap<>();
        final List<Obstacle> obstacles = new ArrayList<>();
        final List<Delay> delays = new ArrayList<>();
        final Map<String, Station> byName = new HashMap<>();

        Timetable(Path data) throws IOException {
            for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|");
                switch (f[0]) {
                    case "P" -> {
                        Station station = new Station(f[1], f[2], Integer.parseInt(f[3]));
                        stations.put(f[1], station);
                        byName.put(f[2], station);
                    }
                    case "V" -> {
                        List<Stop> stops = new ArrayList<>();
                        for (String stop : f[5].split(" ")) {
                            String[] parts = stop.split("[@-]", -1);
                            stops.add(new Stop(stations.get(parts[0]), parts[1], parts[2]));
                        }
                        trains.put(f[1], new Train(f[1], f[2], f[3], f[4], stops));
                    }
                    case "O" -> obstacles.add(new Obstacle(f[1], f[2], f[3], f[4], f[5], f[6]));
                    case "Z" -> delays.add(new Delay(f[1], trains.get(f[2]), stations.get(f[3]), f[4]));
                    default -> { }
                }
            }
        }

        /** The first obstacle whose two relation stations both lie on the leg. */
        Obstacle obstacle(Leg leg) {
            for (Obstacle obstacle : obstacles) {
                String[] ends = obstacle.relation().split("-");
                int found = 0;
                for (int i = leg.board(); i <= leg.alight(); i++) {
                    Station station = leg.train().stops().get(i).station();
                    if (station == byName.get(ends[0]) || station == byName.get(ends[1])) {
                        found++;
                    }
                }
                if (found == 2) {
                    return obstacle;
                }
            }
            return null;
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Timetable service stand-in on http://localhost:" + args[0] + "/VozniRed.asmx");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> handle(exchange, data));
        server.start();
        return server;
    }

    public static void handle(HttpExchange exchange, Path data) throws IOException {
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
            Element call = firstChild(firstChild(envelope));
            Map<String, String> params = new HashMap<>();
            for (Element param = firstChild(call); param != null; param = nextSibling(param)) {
                params.put(param.getLocalName(), param.getTextContent().trim());
            }
            Timetable timetable = new Timetable(data);
            String method = call.getLocalName();
            String result = switch (method) {
                case "Iskalnik_mob" -> search(timetable, params);
                case "Postaje_vlaka" -> trainStops(timetable, params);
                case "Ovira" -> obstacle(timetable, params.get("ovira_id"));
                case "Ovire" -> obstacles(timetable);
                case "Zamude" -> delays(timetable);
                default -> throw new IllegalArgumentException("Unknown method " + method);
            };
            body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result
                    + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Iskalnik_mob: connections from vs to iz (through vi, where given) on the date da. */
    static String search(Timetable timetable, Map<String, String> params) {
        Station from = timetable.stations.get(params.get("vs"));
        Station to = timetable.stations.get(params.get("iz"));
        String viaNumber = params.getOrDefault("vi", "");
        Station via = timetable.stations.get(viaNumber);
        LocalDate date;
        try {
            date = LocalDate.parse(params.get("da"), DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (RuntimeException e) {
            date = null;
        }
        if (date == null || from == null || to == null || from == to || (!viaNumber.isEmpty() && via == null)) {
            return error(NO_SERVICE);
        }
        if (date.isBefore(LocalDate.now())) {
            return error(PAST_DATE);
        }
        String day = String.valueOf(date.getDayOfWeek().getValue());
        List<Train> running = timetable.trains.values().stream().filter(t -> t.days().contains(day)).toList();
        List<List<Leg>> connections = new ArrayList<>();
        for (Train train : running) {
            Leg direct = train.leg(from, to);
            if (direct != null && (via == null || (train.leg(from, via) != null && train.leg(via, to) != null))) {
                connections.add(List.of(direct));
            } else if (direct == null) {
                List<Leg> best = null;
                for (Stop stop : train.stops()) {
                    Leg first = train.leg(from, stop.station());
                    if (first == null || (via != null && stop.station() != via)) {
                        continue;
                    }
                    for (Train next : running) {
                        Leg second = next.leg(stop.station(), to);
                        if (next != train && second != null && second.departure() >= first.arrival() + MIN_TRANSFER
                                && (best == null || second.arrival() < best.get(1).arrival())) {
                            best = List.of(first, second);
                        }
                    }
                }
                if (best != null) {
                    connections.add(best);
                }
            }
        }
        List<List<Leg>> all = List.copyOf(connections);
        // A connection is left out where another one leaves no earlier and arrives no later.
        connections.removeIf(c -> all.stream().anyMatch(d -> d != c && departure(d) >= departure(c)
                && arrival(d) <= arrival(c) && (departure(d) > departure(c) || arrival(d) < arrival(c))));
        if (connections.isEmpty()) {
            return error(NO_CONNECTION);
        }
        connections.sort(Comparator.comparingInt(TimetableServer::departure));
        boolean today = date.equals(LocalDate.now());
        StringBuilder xml = new StringBuilder("<Povezave>");
        for (List<Leg> connection : connections) {
            int km = 0;
            String days = "1234567";
            for (Leg leg : connection) {
                km += Math.abs(leg.to().station().km() - leg.from().station().km());
                days = days.replaceAll("[^" + leg.train().days() + "]", "");
            }
            xml.append("<Povezava>").append(tag("Veljavnost", validity(days)))
                    .append(tag("CasPotovanja", duration(arrival(connection) - departure(connection))))
                    .append(tag("Cena", String.format(Locale.ROOT, "%.2f", 1.30 + 0.08 * km)));
            for (Leg leg : connection) {
                Train train = leg.train();
                Delay delay = null;
                for (Delay d : timetable.delays) {
                    if (today && d.train() == train) {
                        delay = d;
                    }
                }
                Obstacle obstacle = timetable.obstacle(leg);
                xml.append("<Vlak>").append(tag("Stevilka", train.number())).append(tag("Vrsta", train.type()))
                        .append("<Vstop>").append(tag("Ime", leg.from().station().name()))
                        .append(tag("Cas", leg.from().departure())).append(tag("Postaja", leg.from().station().number()))
                        .append("</Vstop><Izstop>").append(tag("Ime", leg.to().station().name()))
                        .append(tag("Cas", leg.to().arrival())).append(tag("Postaja", leg.to().station().number()))
                        .append("</Izstop>").append(tag("CasVoznje", duration(leg.arrival() - leg.departure())))
                        .append("<Zamuda>").append(tag("Vrednost", delay == null ? "" : delay.value()))
                        .append(tag("Postaja", delay == null ? "" : delay.station().name())).append("</Zamuda>")
                        .append(tag("Ovira", obstacle == null ? "" : obstacle.kind() + ", " + obstacle.relation()))
                        .append(tag("Kolo", train.bike())).append(tag("OviraId", obstacle == null ? "0" : obstacle.id()))
                        .append("</Vlak>");
            }
            xml.append("</Povezava>");
        }
        return xml.append("</Povezave>").toString();
    }

    /** Postaje_vlaka: train vl's stops from p_OD to p_DO, both included. */
    static String trainStops(Timetable timetable, Map<String, String> params) {
        Train train = timetable.trains.get(params.get("vl"));
        Leg leg = train == null ? null
                : train.leg(timetable.stations.get(params.get("p_OD")), timetable.stations.get(params.get("p_DO")));
        if (leg == null) {
            throw new IllegalArgumentException("Train " + params.get("vl") + " does not ride that way");
        }
        StringBuilder xml = new StringBuilder("<NewDataSet><Postaje>");
        for (Stop stop : train.stops().subList(leg.board(), leg.alight() + 1)) {
            xml.append("<Postaja>").append(tag("St", stop.station().number())).append(tag("Ime", stop.station().name()))
                    .append(tag("Prihod", stop.arrival())).append(tag("Odhod", stop.departure())).append("</Postaja>");
        }
        return xml.append("</Postaje></NewDataSet>").toString();
    }

    /** Ovira: one obstacle's description. */
    static String obstacle(Timetable timetable, String id) {
        for (Obstacle obstacle : timetable.obstacles) {
            if (obstacle.id().equals(id)) {
                return "<NewDataSet><Ovira>" + tag("Opis", obstacle.description()) + "</Ovira></NewDataSet>";
            }
        }
        throw new IllegalArgumentException("No obstacle " + id);
    }

    static String obstacles(Timetable timetable) {
        StringBuilder xml = new StringBuilder("<Ovire>");
        for (Obstacle o : timetable.obstacles) {
            xml.append("<Ovira>").append(tag("Id", o.id())).append(tag("Cas", o.time())).append(tag("Proga", o.line()))
                    .append(tag("Relacija", o.relation())).append(tag("Opis", o.description()))
                    .append(tag("Vrsta", o.kind())).append("</Ovira>");
        }
        return xml.append("</Ovire>").toString();
    }

    static String delays(Timetable timetable) {
        StringBuilder xml = new StringBuilder("<Zamude>");
        for (Delay d : timetable.delays) {
            List<Stop> stops = d.train().stops();
            xml.append("<Zamuda>").append(tag("Id", d.id())).append(tag("Postaja", d.station().name()))
                    .append(tag("Relacija", stops.get(0).station().name() + "-" + stops.get(stops.size() - 1).station().name()))
                    .append(tag("Vlak", d.train().number())).append(tag("Zamuda", d.value()))
                    .append(tag("Vrsta", d.train().type())).append("</Zamuda>");
        }
        return xml.append("</Zamude>").toString();
    }

    static String error(String text) {
        return tag("Napaka", text);
    }

    static String validity(String days) {
        if (days.equals("1234567")) {
            return "Vozi vsak dan";
        }
        if (days.equals("12345")) {
            return "Vozi ob delavnikih";
        }
        StringBuilder text = new StringBuilder("Vozi ob dnevih:");
        for (char day : days.toCharArray()) {
            text.append(' ').append(DAY_NAMES[day - '1']);
        }
        return text.toString();
    }

    static int departure(List<Leg> connection) {
        return connection.get(0).departure();
    }

    static int arrival(List<Leg> connection) {
        return connection.get(connection.size() - 1).arrival();
    }

    static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    static String duration(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    static String tag(String name, String text) {
        return text.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Element firstChild(Node node) {
        Node child = node.getFirstChild();
        while (child != null && !(child instanceof Element)) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    static Element nextSibling(Node node) {
        Node sibling = node.getNextSibling();
        while (sibling != null && !(sibling instanceof Element)) {
            sibling = sibling.getNextSibling();
        }
        return (Element) sibling;
    }
}
