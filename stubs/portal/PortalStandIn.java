/*
 * Stand-in for the school portal that the app talks to. The real portal (its REST API under
 * https://<school>.schoolportal.example/api/ and its file hosts) can't be had here, so this small
 * server answers the same requests from a JSON data file, for tests and for manual runs.
 *
 * Start: PortalStandIn.start(dataFile) in a test, or as its own process:
 *   java -cp <classes>:gson-2.8.5.jar portal.PortalStandIn stubs/portal/sample-data.json
 * It serves HTTPS on 127.0.0.1:443 (system properties portal.address and portal.port to change them).
 * The JVM that runs the app needs -Djdk.net.hosts.file=src/test/resources/portal/hosts and
 * -Djavax.net.ssl.trustStore=src/test/resources/portal/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit, so that the school hosts of code "demo" reach it.
 *
 * Key pair: system property portal.keystore, else portal.p12 next to the data file, else
 * stubs/portal/portal.p12 under the working directory (PKCS12, password "changeit").
 *
 * Data file: {"school": {...}, "students": [{...}]}; the keys are those of the API answers.
 *   school: code, today (optional "yyyy-MM-dd", the server's "today"), sekolah {nama_sekolah,
 *     logo_sekolah, alamat_sekolah, type_portal}, profil [{jenis, judul, isi, gambar}],
 *     fitur [{type, judul}], spp {name, spp, batas_spp_tgl, keringanan_spp, keringanan_bulan},
 *     libur_mingguan [{day}], hari_libur [{id_hari_libur, tanggal, keterangan, tanggal2}],
 *     tahun_ajaran [{id, ta, aktif, mulai "yyyy-MM", selesai "yyyy-MM", semester [{id, nama}]}],
 *     media_pembelajaran [{id_media_pembelajaran, nama_mapel, singkatan, judul, keterangan,
 *     tipe_file, file}], android_version {version_code, version_name, urgent},
 *     chat_kategori ["1","2","3"], blocked_devices [device ids refused at login],
 *     files {"path": {content_type, text | base64} or "text"}.
 *   student: nis, password, user_id, biodata {nama, nama_wali, kelas, nis, nisn, ...},
 *     tokens [{token, device_id, type_device}], batas (optional overrides of school.spp),
 *     pengumuman [{id_pengumuman, judul, isi, waktu, waktu2, baca}],
 *     spp [{bulan, spp, ta, tanggal, tanggal2, telat, tipe, active, terbayar, grub, nomor_va}],
 *     biaya_lain [{id_biaya_lain, nama, jumlah, terbayar, sisa, jumlah2, batas_bayar,
 *     batas_bayar2, keterangan, tipe, nomor_va}], va [...] (written by va/generate),
 *     absensi [{id_presensi, tanggal, tanggal2, jam_masuk, jam_pulang, telat, setatus, keterangan}],
 *     rapor [{id_tahun_ajaran, semester, id, type, nama, nilai, ranking,
 *     mapel [{id, mapel, singkatan, nilai}], file}], feedback [{id_feedback, kategori, pesan,
 *     waktu, ke_admin, baca, pengirim, me, unix, files [{url, type, status, title}]}].
 * Files named by media, rapor and chat entries are looked up in school.files by path, on every
 * host; answers built from the live store, which tests can read with store() after writes.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalStandIn {

    static final String PASSWORD = "changeit";
    static final String[] BULAN = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
            "Agustus", "September", "Oktober", "November", "Desember"};
    static final DateTimeFormatter WAKTU = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final File dataFile;
    private final JsonObject store;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private ExecutorService executor;

    public PortalStandIn(File dataFile) throws IOException {
        this.dataFile = dataFile;
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            store = new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Loads the data file and serves it on 127.0.0.1:443 (or the port in portal.port). */
    public static PortalStandIn start(File dataFile) throws Exception {
        PortalStandIn portal = new PortalStandIn(dataFile);
        portal.start();
        return portal;
    }

    public void start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        // The first TLS provider: the JDK's own, or Conscrypt where Robolectric has put it first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("portal.port", 443);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("portal.address", "127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The live store (the loaded data file plus every write). Read it inside synchronized (store). */
    public JsonObject store() {
        return store;
    }

    /** The student record with this nis, or null. */
    public JsonObject student(String nis) {
        synchronized (store) {
            for (JsonElement e : arr(store, "students")) {
                if (str(e.getAsJsonObject(), "nis").equals(nis)) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java portal.PortalStandIn DATA.json");
            System.exit(2);
        }
        final PortalStandIn portal = start(new File(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(portal::stop));
        System.out.println("portal stand-in: https://127.0.0.1:" + Integer.getInteger("portal.port", 443)
                + " serving " + args[0]);
        Thread.currentThread().join();
    }

    private File keyStoreFile() {
        String prop = System.getProperty("portal.keystore");
        if (prop != null) {
            return new File(prop);
        }
        File near = new File(dataFile.getAbsoluteFile().getParentFile(), "portal.p12");
        return near.exists() ? near : new File("stubs/portal/portal.p12");
    }

    // ---------------------------------------------------------------- HTTP

    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] body;
    }

    /** A request: path segments, the token, and the form or multipart fields and files. */
    static final class Req {
        String method;
        com.sun.net.httpserver.Headers headers;
        List<String> seg = new ArrayList<>();
        String token;
        Map<String, String> fields = new HashMap<>();
        Map<String, List<String>> lists = new HashMap<>();
        List<Part> files = new ArrayList<>();

        String header(String name) {
            return headers.getFirst(name);
        }

        String field(String name) {
            return fields.get(name);
        }
    }

    static final class Answer {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        String fileName;
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            byte[] body = readAll(ex.getRequestBody());
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.headers = ex.getRequestHeaders();
            String path = ex.getRequestURI().getRawPath();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    req.seg.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
                }
            }
            String auth = req.header("Authorization");
            if (auth != null) {
                req.token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
            }
            parseBody(req, body, req.header("Content-Type"));
            synchronized (store) {
                if (!req.seg.isEmpty() && req.seg.get(0).equals("api")) {
                    req.seg.remove(0);
                    Object res = api(req);
                    answer = res instanceof Answer ? (Answer) res : json((JsonObject) res);
                } else {
                    answer = file(String.join("/", req.seg));
                }
            }
        } catch (Exception e) {
            answer = json(fail("Kesalahan server: " + e));
            answer.status = 500;
        }
        if (answer.fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + answer.fileName + "\"");
        }
        ex.getResponseHeaders().set("Content-Type", answer.contentType);
        ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.body);
        }
        ex.close();
    }

    private Answer json(JsonObject o) {
        Answer a = new Answer();
        a.body = gson.toJson(o).getBytes(StandardCharsets.UTF_8);
        return a;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseBody(Req req, byte[] body, String type) throws IOException {
        if (type == null || body.length == 0) {
            return;
        }
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                req.fields.put(k, v);
                req.lists.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        } else if (lower.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                for (Part p : parseMultipart(body, m.group(1))) {
                    if (p.filename != null) {
                        req.files.add(p);
                    } else if (p.name != null) {
                        String v = new String(p.body, StandardCharsets.UTF_8);
                        req.fields.put(p.name, v);
                        req.lists.computeIfAbsent(p.name, x -> new ArrayList<>()).add(v);
                    }
                }
            }
        }
    }

    static List<Part> parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
        Pattern filename = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd <= end) {
                Part p = new Part();
                for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String l = line.toLowerCase(Locale.ROOT);
                    if (l.startsWith("content-disposition:")) {
                        String v = line.substring(line.indexOf(':') + 1);
                        Matcher m = name.matcher(v.substring(v.indexOf(';') < 0 ? 0 : v.indexOf(';')));
                        p.name = m.find() ? m.group(1) : null;
                        Matcher f = filename.matcher(v);
                        p.filename = f.find() ? f.group(1) : null;
                    } else if (l.startsWith("content-type:")) {
                        p.contentType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                p.body = Arrays.copyOfRange(body, headEnd + blank.length, end);
                parts.add(p);
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- files

    private Answer file(String path) {
        JsonElement entry = obj(school(), "files").get(path);
        Answer a = new Answer();
        if (entry == null || entry.isJsonNull()) {
            a = json(fail("File tidak ditemukan."));
            a.status = 404;
            return a;
        }
        String type = null;
        if (entry.isJsonPrimitive()) {
            a.body = entry.getAsString().getBytes(StandardCharsets.UTF_8);
        } else {
            JsonObject f = entry.getAsJsonObject();
            a.body = f.has("base64") ? Base64.getMimeDecoder().decode(str(f, "base64"))
                    : str(f, "text").getBytes(StandardCharsets.UTF_8);
            type = f.has("content_type") ? str(f, "content_type") : null;
        }
        a.contentType = type != null ? type : guessType(path);
        a.fileName = path.substring(path.lastIndexOf('/') + 1);
        return a;
    }

    static String guessType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        String[][] types = {{".pdf", "application/pdf"}, {".png", "image/png"}, {".jpg", "image/jpeg"},
                {".jpeg", "image/jpeg"}, {".gif", "image/gif"}, {".txt", "text/plain; charset=utf-8"},
                {".html", "text/html; charset=utf-8"}, {".doc", "application/msword"},
                {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {".xls", "application/vnd.ms-excel"},
                {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {".ppt", "application/vnd.ms-powerpoint"},
                {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {".mp4", "video/mp4"}};
        for (String[] t : types) {
            if (p.endsWith(t[0])) {
                return t[1];
            }
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- API

    /** The JSON answer, or (for the report downloads) the stored file as an Answer. */
    private Object api(Req r) {
        List<String> s = r.seg;
        String path = String.join("/", s);
        boolean post = r.method.equalsIgnoreCase("POST");

        // Endpoints that carry no token.
        if (post && path.equals("login")) {
            return login(r);
        }
        if (post && path.equals("lain/android-log")) {
            JsonObject line = new JsonObject();
            line.addProperty("url", nz(r.field("url")));
            line.addProperty("code", nz(r.field("code")));
            line.addProperty("msg", nz(r.field("msg")));
            line.addProperty("waktu", now());
            arr(store, "android_log").add(line);
            return version();
        }
        if (path.equals("lain/android-version")) {
            return version();
        }

        JsonObject st = byToken(r.token);
        if (st == null) {
            return fail("Token tidak valid, silakan login kembali.");
        }
        JsonObject school = school();

        if (post) {
            switch (path) {
                case "logout":
                    return logout(st, r);
                case "login/update-device":
                    return updateDevice(st, r);
                case "feedback/kirim":
                    return kirim(st, r);
                case "va/deactive-va":
                    return deactivateVa(st, nz(r.field("nomor_va")));
                default:
                    return notFound(path);
            }
        }

        if (path.equals("biodata")) {
            JsonArray data = new JsonArray();
            data.add(obj(st, "biodata"));
            return ok(data);
        }
        if (path.equals("profil")) {
            JsonArray data = new JsonArray();
            for (JsonElement e : arr(school, "profil")) {
                JsonObject p = copy(e.getAsJsonObject());
                p.remove("isi");
                p.remove("gambar");
                data.add(p);
            }
            return ok(data);
        }
        if (match(s, "profil", "*")) {
            for (JsonElement e : arr(school, "profil")) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "jenis").equals(s.get(1))) {
                    return ok(p);
                }
            }
            JsonObject empty = new JsonObject();
            empty.addProperty("jenis", s.get(1));
            empty.addProperty("judul", "");
            empty.addProperty("isi", "");
            empty.addProperty("gambar", "");
            return ok(empty);
        }
        if (path.equals("v2/home/feature2")) {
            return ok(arr(school, "fitur"));
        }
        if (path.equals("landing/sekolah")) {
            return ok(obj(school, "sekolah"));
        }
        if (path.equals("landing")) {
            return ok(landing(st));
        }
        if (path.equals("media-pembelajaran")) {
            return ok(arr(school, "media_pembelajaran"));
        }

        // Announcements.
        if (path.equals("pengumuman")) {
            return ok(pengumuman(st, -1));
        }
        if (match(s, "pengumuman", "after", "*")) {
            return ok(pengumuman(st, num(s.get(2))));
        }
        if (path.equals("pengumuman/belum-baca")) {
            int n = 0;
            for (JsonElement e : arr(st, "pengumuman")) {
                if (!str(e.getAsJsonObject(), "baca").equals("1")) {
                    n++;
                }
            }
            return ok(new JsonPrimitive(String.valueOf(n)));
        }
        if (match(s, "pengumuman", "detail", "*")) {
            for (JsonElement e : arr(st, "pengumuman")) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "id_pengumuman").equals(s.get(2))) {
                    p.addProperty("baca", "1");
                    return ok(p);
                }
            }
            return fail("Pengumuman tidak ditemukan.");
        }

        // Attendance.
        if (path.equals("absensi")) {
            return ok(sorted(arr(st, "absensi"), "tanggal", true));
        }
        if (match(s, "absensi", "bulan", "*", "*")) {
            return ok(inMonth(arr(st, "absensi"), s.get(2), s.get(3)));
        }
        if (match(s, "absensi", "hari-libur", "*", "*")) {
            return ok(inMonth(arr(school, "hari_libur"), s.get(2), s.get(3)));
        }
        if (path.equals("absensi/libur-mingguan")) {
            return ok(arr(school, "libur_mingguan"));
        }
        if (path.equals("absensi/daftar-bulan")) {
            return ok(daftarBulan());
        }

        // SPP and other costs.
        if (path.equals("spp/name")) {
            JsonObject data = new JsonObject();
            data.addProperty("name", str(obj(school, "spp"), "name"));
            return ok(data);
        }
        if (path.equals("spp/batas")) {
            return ok(batas(st));
        }
        if (path.equals("spp/spp_va")) {
            String ta = str(activeYear(), "ta");
            JsonArray data = new JsonArray();
            for (JsonElement e : arr(st, "spp")) {
                String rowTa = str(e.getAsJsonObject(), "ta");
                if (rowTa.isEmpty() || ta.isEmpty() || rowTa.equals(ta)) {
                    data.add(e);
                }
            }
            return ok(data);
        }
        if (path.equals("biaya_lain/biaya_lain_va")) {
            return ok(arr(st, "biaya_lain"));
        }
        if (path.equals("biaya_lain/belum-bayar")) {
            int n = 0;
            for (JsonElement e : arr(st, "biaya_lain")) {
                if (num(str(e.getAsJsonObject(), "sisa")) > 0) {
                    n++;
                }
            }
            return ok(new JsonPrimitive(String.valueOf(n)));
        }
        if (match(s, "va", "generate", "*", "*")) {
            return s.get(2).equals("spp") ? generateSppVa(st, s.get(3)) : generateBillVa(st, s.get(2), s.get(3));
        }

        // Chat.
        if (path.equals("feedback")) {
            return ok(feedback(st, null, Long.MIN_VALUE, Long.MAX_VALUE, 0));
        }
        if (match(s, "feedback", "setelah", "*")) {
            return ok(feedback(st, null, num(s.get(2)), Long.MAX_VALUE, 0));
        }
        if (match(s, "feedback", "setelah", "*", "*")) {
            markRead(st, s.get(2));
            return ok(feedback(st, s.get(2), num(s.get(3)), Long.MAX_VALUE, 0));
        }
        if (match(s, "feedback", "sebelum", "*", "*")) {
            markRead(st, s.get(2));
            long before = num(s.get(3));
            return ok(feedback(st, s.get(2), Long.MIN_VALUE, before <= 0 ? Long.MAX_VALUE : before, 10));
        }
        if (path.equals("feedback/unread")) {
            return ok(unread(st));
        }

        // Report cards.
        if (path.equals("v2/rapor/list-ta")) {
            // The current year first, whatever the file's order: the app takes the first as current.
            JsonObject current = activeYear();
            JsonArray years = new JsonArray();
            if (current.size() > 0) {
                years.add(current);
            }
            for (JsonElement e : arr(school, "tahun_ajaran")) {
                if (e != current) {
                    years.add(e);
                }
            }
            return ok(years);
        }
        if (match(s, "v2", "rapor", "list-nilai-semester", "*")) {
            return listNilaiSemester(st, s.get(3));
        }
        if (match(s, "rapor", "list-nilai", "*", "*", "*")) {
            JsonObject rapor = findRapor(st, s.get(2), s.get(4), s.get(3));
            return ok(rapor == null ? new JsonArray() : arr(rapor, "mapel"));
        }
        if (path.equals("rapor/download-rapor") || match(s, "v2", "rapor", "download-rapor", "*", "*")) {
            JsonObject rapor = s.size() == 5 ? findRapor(st, s.get(3), s.get(4), null) : latestRapor(st);
            // The v2 path names the template id; a type name finds grades, not the report file.
            if (rapor == null || str(rapor, "file").isEmpty() || s.size() == 5 && !str(rapor, "id").equals(s.get(3))) {
                return fail("Rapor tidak ditemukan.");
            }
            return file(str(rapor, "file"));
        }
        return notFound(path);
    }

    // ---------------------------------------------------------------- session

    private JsonObject login(Req r) {
        String nis = nz(r.field("nis"));
        String password = nz(r.field("password"));
        String device = nz(r.field("device_id"));
        // A device the school has blocked counts as no device.
        if (device.isEmpty() || arr(school(), "blocked_devices").contains(new JsonPrimitive(device))) {
            return fail("device_id diperlukan.");
        }
        for (JsonElement e : arr(store, "students")) {
            JsonObject st = e.getAsJsonObject();
            boolean who = !nis.isEmpty() && (nis.equals(str(st, "nis")) || nis.equals(str(st, "user_id")));
            if (who && password.equals(str(st, "password"))) {
                byte[] b = new byte[16];
                random.nextBytes(b);
                StringBuilder token = new StringBuilder();
                for (byte x : b) {
                    token.append(String.format("%02x", x));
                }
                JsonObject t = new JsonObject();
                t.addProperty("token", token.toString());
                t.addProperty("device_id", device);
                t.addProperty("type_device", nz(r.field("type_device")));
                arr(st, "tokens").add(t);
                JsonObject data = new JsonObject();
                data.addProperty("token", token.toString());
                data.addProperty("device_id", device);
                data.addProperty("status", "1");
                return ok(data);
            }
        }
        return fail("NIS atau password salah.");
    }

    private JsonObject byToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JsonElement e : arr(store, "students")) {
            for (JsonElement t : arr(e.getAsJsonObject(), "tokens")) {
                if (str(t.getAsJsonObject(), "token").equals(token)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject tokenEntry(JsonObject st, String token) {
        for (JsonElement t : arr(st, "tokens")) {
            if (str(t.getAsJsonObject(), "token").equals(token)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject logout(JsonObject st, Req r) {
        JsonArray tokens = arr(st, "tokens");
        tokens.remove(tokenEntry(st, r.token));
        return ok(new JsonPrimitive("sukses"));
    }

    private JsonObject updateDevice(JsonObject st, Req r) {
        String device = nz(r.field("device_id"));
        if (device.isEmpty()) {
            return fail("device_id diperlukan.");
        }
        JsonObject t = tokenEntry(st, r.token);
        t.addProperty("device_id", device);
        t.addProperty("type_device", nz(r.field("type_device")));
        JsonObject data = new JsonObject();
        data.addProperty("device_id", device);
        data.addProperty("status", "1");
        return ok(data);
    }

    /** ModelLatesVer reads these values at the top level; data carries them as well. */
    private JsonObject version() {
        JsonObject v = obj(school(), "android_version");
        JsonObject answer = ok(v);
        for (Map.Entry<String, JsonElement> e : v.entrySet()) {
            answer.add(e.getKey(), e.getValue());
        }
        return answer;
    }

    // ---------------------------------------------------------------- reads

    private JsonArray pengumuman(JsonObject st, long after) {
        JsonArray data = new JsonArray();
        for (JsonElement e : arr(st, "pengumuman")) {
            if (num(str(e.getAsJsonObject(), "id_pengumuman")) > after) {
                data.add(e);
            }
        }
        return sortedNum(data, "id_pengumuman", true);
    }

    private JsonObject landing(JsonObject st) {
        LocalDate today = today();
        JsonObject data = new JsonObject();
        JsonObject absensi = null;
        for (JsonElement e : arr(st, "absensi")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "tanggal").startsWith(today.toString())) {
                absensi = new JsonObject();
                absensi.addProperty("tanggal", str(a, "tanggal"));
                absensi.addProperty("jam_masuk", str(a, "jam_masuk"));
                absensi.addProperty("jam_pulang", str(a, "jam_pulang"));
                absensi.addProperty("status", str(a, "setatus"));
            }
        }
        data.add("absensi", absensi == null ? JsonNull.INSTANCE : absensi);
        JsonObject spp = null;
        String ta = str(activeYear(), "ta");
        for (JsonElement e : arr(st, "spp")) {
            JsonObject row = e.getAsJsonObject();
            boolean year = ta.isEmpty() || str(row, "ta").isEmpty() || str(row, "ta").equals(ta);
            if (year && num(str(row, "bulan")) == today.getMonthValue() && num(str(row, "terbayar")) > 0) {
                spp = new JsonObject();
                spp.addProperty("tanggal", str(row, "tanggal"));
                spp.addProperty("jumlah", str(row, "spp"));
                spp.addProperty("terbayar", str(row, "terbayar"));
            }
        }
        data.add("spp", spp == null ? JsonNull.INSTANCE : spp);
        return data;
    }

    /** Rows whose "tanggal" (yyyy-MM-dd) falls in the month; month may be "3" or "03". */
    private JsonArray inMonth(JsonArray rows, String month, String year) {
        String prefix = String.format("%s-%02d", year, num(month));
        JsonArray data = new JsonArray();
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), "tanggal").startsWith(prefix)) {
                data.add(e);
            }
        }
        return sorted(data, "tanggal", false);
    }

    /** The months of the active school year up to today's month, oldest first. */
    private JsonArray daftarBulan() {
        JsonObject year = activeYear();
        JsonArray data = new JsonArray();
        if (str(year, "mulai").isEmpty()) {
            return data;
        }
        YearMonth from = YearMonth.parse(str(year, "mulai"));
        YearMonth to = str(year, "selesai").isEmpty() ? from.plusMonths(11) : YearMonth.parse(str(year, "selesai"));
        YearMonth now = YearMonth.from(today());
        if (!now.isBefore(from) && now.isBefore(to)) {
            to = now;
        }
        for (YearMonth m = from; !m.isAfter(to); m = m.plusMonths(1)) {
            JsonObject b = new JsonObject();
            b.addProperty("angka", m.getMonthValue() + "/" + m.getYear());
            b.addProperty("teks", BULAN[m.getMonthValue() - 1] + " " + m.getYear());
            data.add(b);
        }
        return data;
    }

    private JsonObject batas(JsonObject st) {
        JsonObject spp = obj(school(), "spp");
        JsonObject data = new JsonObject();
        for (String k : new String[]{"spp", "batas_spp_tgl", "keringanan_spp", "keringanan_bulan"}) {
            JsonObject own = obj(st, "batas");
            data.addProperty(k, own.has(k) ? str(own, k) : str(spp, k));
        }
        return data;
    }

    private JsonArray feedback(JsonObject st, String kategori, long after, long before, int last) {
        JsonArray data = new JsonArray();
        for (JsonElement e : arr(st, "feedback")) {
            JsonObject m = e.getAsJsonObject();
            long unix = num(str(m, "unix"));
            if ((kategori == null || str(m, "kategori").equals(kategori)) && unix > after && unix < before) {
                data.add(m);
            }
        }
        data = sortedNum(data, "unix", false);
        if (last > 0 && data.size() > last) {
            JsonArray tail = new JsonArray();
            for (int i = data.size() - last; i < data.size(); i++) {
                tail.add(data.get(i));
            }
            data = tail;
        }
        return data;
    }

    /** The student has opened the category: the school's messages in it count as read. */
    private void markRead(JsonObject st, String kategori) {
        for (JsonElement e : arr(st, "feedback")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "kategori").equals(kategori) && !str(m, "me").equals("1")) {
                m.addProperty("baca", "1");
            }
        }
    }

    private JsonArray unread(JsonObject st) {
        JsonArray data = new JsonArray();
        for (JsonElement k : arr(school(), "chat_kategori")) {
            String kategori = k.getAsString();
            JsonArray msgs = feedback(st, kategori, Long.MIN_VALUE, Long.MAX_VALUE, 0);
            int unread = 0;
            for (JsonElement e : msgs) {
                JsonObject m = e.getAsJsonObject();
                if (!str(m, "me").equals("1") && !str(m, "baca").equals("1")) {
                    unread++;
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("kategori", kategori);
            c.addProperty("pesan", msgs.size() == 0 ? "" : str(msgs.get(msgs.size() - 1).getAsJsonObject(), "pesan"));
            c.addProperty("unread", String.valueOf(unread));
            data.add(c);
        }
        return data;
    }

    private JsonObject listNilaiSemester(JsonObject st, String idTa) {
        JsonObject year = null;
        for (JsonElement e : arr(school(), "tahun_ajaran")) {
            if (str(e.getAsJsonObject(), "id").equals(idTa)) {
                year = e.getAsJsonObject();
            }
        }
        if (year == null) {
            return fail("Tahun ajaran tidak ditemukan.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", str(year, "id"));
        data.addProperty("tahun_ajaran", str(year, "ta"));
        JsonArray semesters = new JsonArray();
        for (JsonElement se : arr(year, "semester")) {
            String idSem = str(se.getAsJsonObject(), "id");
            JsonArray rows = new JsonArray();
            for (JsonElement e : arr(st, "rapor")) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "id_tahun_ajaran").equals(idTa) && str(r, "semester").equals(idSem)) {
                    JsonObject row = copy(r);
                    row.remove("mapel");
                    row.remove("file");
                    row.remove("id_tahun_ajaran");
                    rows.add(row);
                }
            }
            JsonObject sem = new JsonObject();
            sem.addProperty("id", num(idSem));
            sem.add("data", rows);
            semesters.add(sem);
        }
        data.add("semester", semesters);
        return ok(data);
    }

    /**
     * The report of that semester whose template id or type is the given value; in the given school
     * year, or (year null) preferably the active one.
     */
    private JsonObject findRapor(JsonObject st, String template, String semester, String idTa) {
        String active = str(activeYear(), "id");
        JsonObject found = null;
        for (JsonElement e : arr(st, "rapor")) {
            JsonObject r = e.getAsJsonObject();
            boolean which = str(r, "id").equals(template) || str(r, "type").equals(template);
            boolean year = idTa == null || str(r, "id_tahun_ajaran").equals(idTa);
            if (which && year && str(r, "semester").equals(semester)) {
                if (found == null || str(r, "id_tahun_ajaran").equals(active)) {
                    found = r;
                }
            }
        }
        return found;
    }

    private JsonObject latestRapor(JsonObject st) {
        JsonObject found = null;
        for (JsonElement e : arr(st, "rapor")) {
            JsonObject r = e.getAsJsonObject();
            if (!str(r, "file").isEmpty() && (found == null
                    || num(str(r, "id_tahun_ajaran")) * 10 + num(str(r, "semester"))
                    >= num(str(found, "id_tahun_ajaran")) * 10 + num(str(found, "semester")))) {
                found = r;
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- writes

    private JsonObject kirim(JsonObject st, Req r) {
        String kategori = r.field("kategori") == null ? "1" : r.field("kategori");
        long unix = nowTime().toEpochSecond(ZoneOffset.UTC);
        for (JsonElement e : arr(st, "feedback")) {
            unix = Math.max(unix, num(str(e.getAsJsonObject(), "unix")) + 1);
        }
        String id = r.field("id_feedback") == null ? String.valueOf(unix) : r.field("id_feedback");
        JsonObject m = new JsonObject();
        m.addProperty("id_feedback", id);
        m.addProperty("kategori", kategori);
        m.addProperty("pesan", nz(r.field("pesan")));
        m.addProperty("waktu", now());
        m.addProperty("ke_admin", "1");
        m.addProperty("baca", "0");
        m.addProperty("pengirim", str(obj(st, "biodata"), "nama"));
        m.addProperty("me", "1");
        m.addProperty("unix", String.valueOf(unix));
        JsonArray files = new JsonArray();
        List<String> types = r.lists.get("type[]");
        for (int i = 0; i < r.files.size(); i++) {
            Part p = r.files.get(i);
            String name = p.filename.replaceAll("[\\\\/]", "_");
            String path = "feedback/" + str(st, "nis") + "/" + unix + "/" + name;
            JsonObject stored = new JsonObject();
            stored.addProperty("content_type", p.contentType == null ? guessType(name) : p.contentType);
            stored.addProperty("base64", Base64.getEncoder().encodeToString(p.body));
            obj(school(), "files").add(path, stored);
            JsonObject f = new JsonObject();
            f.addProperty("url", path);
            boolean image = p.contentType != null && p.contentType.startsWith("image/");
            int type = types != null && i < types.size() ? (int) num(types.get(i)) : image ? 1 : 2;
            f.addProperty("type", type);
            f.addProperty("status", 1);
            f.addProperty("title", name);
            files.add(f);
        }
        m.add("files", files);
        arr(st, "feedback").add(m);
        JsonObject data = new JsonObject();
        data.addProperty("id_feedback", id);
        data.addProperty("unix", String.valueOf(unix));
        return ok(data);
    }

    private String newVaNumber(JsonObject st) {
        String digits = str(st, "nis").replaceAll("\\D", "");
        return String.format("8808%08d%02d", num(digits) % 100000000L, arr(st, "va").size() + 1);
    }

    /** Months "7-9-1" of the active school year, at the school's (or the student's reduced) fee. */
    private JsonObject generateSppVa(JsonObject st, String months) {
        String ta = str(activeYear(), "ta");
        List<String> wanted = new ArrayList<>();
        for (String m : months.split("-")) {
            long b = num(m);
            if (b < 1 || b > 12) {
                return fail("Bulan tidak valid.");
            }
            wanted.add(String.valueOf(b));
        }
        JsonObject va = activeVa(st, "spp", wanted);
        if (va != null) {
            return ok(vaAnswer(va));
        }
        for (String b : wanted) {
            JsonObject row = sppRow(st, b, ta);
            if (row != null && num(str(row, "spp")) - num(str(row, "terbayar")) <= 0) {
                return fail("SPP bulan " + BULAN[Integer.parseInt(b) - 1] + " sudah lunas.");
            }
        }
        for (JsonElement e : arr(st, "va")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "tipe").equals("spp") && str(v, "active").equals("1")) {
                return fail("Masih ada Virtual Account SPP yang aktif.");
            }
        }
        JsonObject batas = batas(st);
        List<String> reduced = Arrays.asList(str(batas, "keringanan_bulan").split(","));
        String nomor = newVaNumber(st);
        long jumlah = 0;
        long sisa = 0;
        boolean partial = false;
        List<JsonObject> rows = new ArrayList<>();
        for (String b : wanted) {
            JsonObject row = sppRow(st, b, ta);
            if (row == null) {
                boolean keringanan = !str(batas, "keringanan_spp").isEmpty() && reduced.contains(b);
                row = new JsonObject();
                row.addProperty("bulan", b);
                row.addProperty("spp", keringanan ? str(batas, "keringanan_spp") : str(batas, "spp"));
                row.addProperty("ta", ta);
                row.addProperty("terbayar", "0");
                row.addProperty("telat", "0");
                row.addProperty("va_baru", true);
                arr(st, "spp").add(row);
            }
            partial |= num(str(row, "terbayar")) > 0;
            jumlah += num(str(row, "spp"));
            sisa += num(str(row, "spp")) - num(str(row, "terbayar"));
            rows.add(row);
        }
        LocalDateTime until = nowTime().plusDays(1);
        for (JsonObject row : rows) {
            row.addProperty("tanggal", today().toString());
            row.addProperty("tanggal2", until.toLocalDate().toString());
            row.addProperty("tipe", "va");
            row.addProperty("active", "1");
            row.addProperty("grub", nomor);
            row.addProperty("nomor_va", nomor);
        }
        va = newVa(st, "spp", wanted, nomor, jumlah, sisa, partial, until);
        va.addProperty("jenis", wanted.size() > 1 ? "G_SPP" : "spp");
        return ok(vaAnswer(va));
    }

    /** Other costs (tipe biaya_lain, tag or another name) with ids "11-12". */
    private JsonObject generateBillVa(JsonObject st, String tipe, String ids) {
        List<String> wanted = Arrays.asList(ids.split("-"));
        JsonObject va = activeVa(st, tipe, wanted);
        if (va != null) {
            return ok(vaAnswer(va));
        }
        List<JsonObject> bills = new ArrayList<>();
        long jumlah = 0;
        long sisa = 0;
        boolean partial = false;
        for (String id : wanted) {
            JsonObject bill = null;
            for (JsonElement e : arr(st, "biaya_lain")) {
                if (str(e.getAsJsonObject(), "id_biaya_lain").equals(id)) {
                    bill = e.getAsJsonObject();
                }
            }
            if (bill == null) {
                return fail("Tagihan " + id + " tidak ditemukan.");
            }
            if (num(str(bill, "sisa")) <= 0) {
                return fail("Tagihan " + str(bill, "nama") + " sudah lunas.");
            }
            if (!str(bill, "nomor_va").isEmpty()) {
                return fail("Tagihan " + str(bill, "nama") + " sudah memiliki Virtual Account lain.");
            }
            partial |= num(str(bill, "terbayar")) > 0;
            jumlah += num(str(bill, "jumlah"));
            sisa += num(str(bill, "sisa"));
            bills.add(bill);
        }
        String nomor = newVaNumber(st);
        boolean tag = false;
        for (JsonObject bill : bills) {
            tag |= str(bill, "tipe").startsWith("tag");
            bill.addProperty("tipe", str(bill, "tipe").startsWith("tag") ? "tag_va" : "va");
            bill.addProperty("nomor_va", nomor);
        }
        LocalDateTime until = nowTime().plusDays(1);
        va = newVa(st, tipe, wanted, nomor, jumlah, sisa, partial, until);
        va.addProperty("jenis", bills.size() > 1 ? "G_Tag" : tag ? "tag" : "lain");
        return ok(vaAnswer(va));
    }

    private JsonObject activeVa(JsonObject st, String tipe, List<String> items) {
        for (JsonElement e : arr(st, "va")) {
            JsonObject v = e.getAsJsonObject();
            List<String> has = new ArrayList<>();
            for (JsonElement i : arr(v, "items")) {
                has.add(i.getAsString());
            }
            if (str(v, "tipe").equals(tipe) && str(v, "active").equals("1") && has.containsAll(items)
                    && items.containsAll(has)) {
                return v;
            }
        }
        return null;
    }

    private JsonObject newVa(JsonObject st, String tipe, List<String> items, String nomor, long jumlah,
                             long sisa, boolean partial, LocalDateTime until) {
        JsonObject va = new JsonObject();
        va.addProperty("nomor_va", nomor);
        va.addProperty("tipe", tipe);
        JsonArray list = new JsonArray();
        for (String i : items) {
            list.add(i);
        }
        va.add("items", list);
        va.addProperty("jumlah", String.valueOf(jumlah));
        va.addProperty("sisa", String.valueOf(sisa));
        va.addProperty("type_billing", partial ? "partial" : "full");
        va.addProperty("waktu_berakhir2", until.format(WAKTU));
        va.addProperty("active", "1");
        arr(st, "va").add(va);
        return va;
    }

    private static JsonObject vaAnswer(JsonObject va) {
        JsonObject data = new JsonObject();
        data.addProperty("tipe", str(va, "jenis"));
        data.addProperty("waktu_berakhir2", str(va, "waktu_berakhir2"));
        data.addProperty("jumlah", str(va, "jumlah"));
        data.addProperty("nomor_va", str(va, "nomor_va"));
        data.addProperty("sisa", str(va, "sisa"));
        data.addProperty("type_billing", str(va, "type_billing"));
        return data;
    }

    private JsonObject sppRow(JsonObject st, String bulan, String ta) {
        for (JsonElement e : arr(st, "spp")) {
            JsonObject row = e.getAsJsonObject();
            if (num(str(row, "bulan")) == num(bulan) && (ta.isEmpty() || str(row, "ta").isEmpty()
                    || str(row, "ta").equals(ta))) {
                return row;
            }
        }
        return null;
    }

    /** Ends the VA: its bills lose the number, SPP months it created unpaid go away again. */
    private JsonObject deactivateVa(JsonObject st, String nomor) {
        JsonObject va = null;
        for (JsonElement e : arr(st, "va")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "nomor_va").equals(nomor) && str(v, "active").equals("1")) {
                va = v;
            }
        }
        if (va == null) {
            return fail("Nomor Virtual Account tidak ditemukan.");
        }
        va.addProperty("active", "0");
        for (JsonElement e : arr(st, "biaya_lain")) {
            JsonObject bill = e.getAsJsonObject();
            if (str(bill, "nomor_va").equals(nomor)) {
                bill.addProperty("tipe", str(bill, "tipe").startsWith("tag") ? "tag" : "lain");
                bill.addProperty("nomor_va", "");
            }
        }
        JsonArray spp = arr(st, "spp");
        for (int i = spp.size() - 1; i >= 0; i--) {
            JsonObject row = spp.get(i).getAsJsonObject();
            if (str(row, "nomor_va").equals(nomor)) {
                if (row.has("va_baru") && num(str(row, "terbayar")) == 0) {
                    spp.remove(i);
                } else {
                    row.addProperty("active", "0");
                }
            }
        }
        return ok(new JsonPrimitive("Virtual Account " + nomor + " berhasil dinonaktifkan."));
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject school() {
        return obj(store, "school");
    }

    private LocalDate today() {
        String t = str(school(), "today");
        return t.isEmpty() ? LocalDate.now() : LocalDate.parse(t);
    }

    private LocalDateTime nowTime() {
        return LocalDateTime.of(today(), LocalTime.now().withNano(0));
    }

    private String now() {
        return nowTime().format(WAKTU);
    }

    /** The school year marked "aktif", else the last one. */
    private JsonObject activeYear() {
        JsonObject found = new JsonObject();
        for (JsonElement e : arr(school(), "tahun_ajaran")) {
            JsonObject y = e.getAsJsonObject();
            if (y.has("aktif") && y.get("aktif").getAsBoolean()) {
                return y;
            }
            found = y;
        }
        return found;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.addProperty("error_message", "");
        o.add("data", data);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("error_message", message);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    static JsonObject notFound(String path) {
        return fail("Alamat tidak dikenal: " + path);
    }

    static boolean match(List<String> seg, String... pattern) {
        if (seg.size() != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(seg.get(i))) {
                return false;
            }
        }
        return true;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static String nz(String s) {
        return s == null ? "" : s.trim();
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            o.add(key, e);
        }
        return e.getAsJsonObject();
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    static JsonArray sorted(JsonArray rows, final String key, final boolean descending) {
        List<JsonElement> list = new ArrayList<>();
        rows.forEach(list::add);
        list.sort((a, b) -> str(a.getAsJsonObject(), key).compareTo(str(b.getAsJsonObject(), key)) * (descending ? -1 : 1));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    static JsonArray sortedNum(JsonArray rows, final String key, final boolean descending) {
        List<JsonElement> list = new ArrayList<>();
        rows.forEach(list::add);
        list.sort((a, b) -> Long.compare(num(str(a.getAsJsonObject(), key)), num(str(b.getAsJsonObject(), key)))
                * (descending ? -1 : 1));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }
}
