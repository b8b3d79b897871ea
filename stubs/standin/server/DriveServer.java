// Stand-in for the drive server (XML over HTTP) that pl.privozo.dysk.api.ApiClient talks to; in-process, 127.0.0.1 only.
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small drive server keeping accounts, sessions, IMSI registrations, folder trees with file
 * contents, quota, public links and folder shares in memory. Every reply is computed from that
 * state. Errors are {@code <error code message><details/></error>} with an HTTP error status.
 */
public final class DriveServer {

    /** The own root folder of every account. */
    public static final String ROOT = "/Sky Moje Dokumenty";
    /** How many files the recent list holds. */
    private static final int RECENT = 10;
    private static final String ALNUM = "0123456789abcdefghijklmnopqrstuvwxyz";
    /** A plain address: dot-atom local part, host name labels. */
    private static final Pattern ADDRESS = Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
        + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");
    /** The provider's own mail domains: their addresses register only as existing mailboxes. */
    private static final Set<String> OWN_DOMAINS = new HashSet<String>(Arrays.asList("privozo.pl", "poczta.privozo.pl"));
    /** Role names (RFC 2142) not given out as accounts. */
    private static final Set<String> ROLE_NAMES = new HashSet<String>(Arrays.asList(
        "abuse", "admin", "hostmaster", "noc", "postmaster", "root", "security", "webmaster"));

    private final Map<String, DriveAccount> accounts = new LinkedHashMap<String, DriveAccount>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, DriveImsi> imsis = new HashMap<String, DriveImsi>();
    private final Set<String> mailboxes = new HashSet<String>();
    /** Link id to its owner's account and path. */
    private final Map<String, String[]> links = new LinkedHashMap<String, String[]>();
    /** Public links an account may hold; status -2 past it. */
    private int linkLimit = Integer.MAX_VALUE;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** Starts on 127.0.0.1 at a free port. */
    public synchronized DriveServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Base URL, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addAccount(String email, String password) {
        accounts.put(email, new DriveAccount(email, password));
    }

    public synchronized void setQuota(String email, long total) {
        accounts.get(email).quota = total;
    }

    /** Puts a file (and its missing parent folders) into the account's tree. */
    public synchronized void putFile(String email, String path, byte[] content) {
        DriveNode parent = mkdirs(accounts.get(email).root, parent(path));
        parent.put(new DriveNode(name(path), content));
    }

    public synchronized void putFolder(String email, String path) {
        mkdirs(accounts.get(email).root, path);
    }

    /** A file's bytes, or null when the path is no file. */
    public synchronized byte[] readFile(String email, String path) {
        DriveNode node = find(accounts.get(email).root, path);
        return node == null || node.isDir() ? null : node.content;
    }

    public synchronized boolean exists(String email, String path) {
        return find(accounts.get(email).root, path) != null;
    }

    /** A mailbox of the provider's own mail (it has an account there already). */
    public synchronized void addMailbox(String email) {
        mailboxes.add(email);
    }

    /** Sets an IMSI's registration: active or not, bound to an account's email or not. */
    public synchronized void putImsi(String imsi, boolean active, String email) {
        DriveImsi reg = new DriveImsi();
        reg.active = active;
        reg.email = email;
        imsis.put(imsi, reg);
    }

    /** Shares the owner's folder with another account, "r" or "rw". */
    public synchronized void share(String owner, String path, String email, String privileges) {
        DriveNode dir = find(accounts.get(owner).root, path);
        dir.shares.put(email, privileges);
        dir.owner = accounts.get(owner);
    }

    public synchronized void setLinkLimit(int limit) {
        linkLimit = limit;
    }

    /** The users a folder is shared with and their privileges. */
    public synchronized Map<String, String> shares(String owner, String path) {
        return new LinkedHashMap<String, String>(find(accounts.get(owner).root, path).shares);
    }

    /** The last activation code sent by SMS to the IMSI, or null. */
    public synchronized String smsCode(String imsi) {
        DriveImsi reg = imsis.get(imsi);
        return reg == null ? null : reg.code;
    }

    // --- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (DriveError e) {
            send(ex, e.status, "application/xml", ("<error code=\"" + e.code + "\" message=\""
                + esc(e.getMessage()) + "\">" + e.details + "</error>").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, List<String>> q = params(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("/mobile/")) {
            mobile(ex, path, q, body);
            return;
        }
        if ("/login".equals(path)) {
            login(ex, q);
            return;
        }
        if (path.startsWith("/p/")) {
            String[] link = links.get(path.substring(3));
            DriveNode node = link == null ? null : resolve(accounts.get(link[0]), link[1]);
            if (node == null || node.isDir()) {
                throw new DriveError(404, "L", "No such link");
            }
            send(ex, 200, node.mime(), node.content);
            return;
        }
        DriveAccount me = authorize(ex);
        String p = first(q, "path");
        switch (path) {
            case "/logout":
                sessions.values().remove(me.email);
                ok(ex, "");
                return;
            case "/tree": {
                int depth = Integer.parseInt(first(q, "depth") == null ? "-1" : first(q, "depth"));
                StringBuilder xml = new StringBuilder();
                if (p == null || "/".equals(p)) {
                    List<String[]> top = new ArrayList<String[]>();
                    List<DriveNode> nodes = new ArrayList<DriveNode>();
                    top.add(new String[]{ROOT, null});
                    nodes.add(me.root);
                    for (DriveNode in : incoming(me)) {
                        top.add(new String[]{"/" + in.name, in.owner.email});
                        nodes.add(in);
                    }
                    xml.append(listHead(nodes));
                    for (int i = 0; i < nodes.size(); i++) {
                        element(xml, me, nodes.get(i), top.get(i)[0], depth - 1);
                    }
                    xml.append("</elements>");
                } else {
                    DriveNode dir = dir(me, p);
                    children(xml, me, dir, p, depth);
                }
                ok(ex, xml.toString());
                return;
            }
            case "/quota":
                ok(ex, "<used>" + me.root.size() + "</used><total>" + me.quota + "</total>");
                return;
            case "/search": {
                String phrase = first(q, "phrase").toLowerCase(Locale.ROOT);
                List<String> found = new ArrayList<String>();
                search(me.root, ROOT, phrase, found);
                for (DriveNode in : incoming(me)) {
                    search(in, "/" + in.name, phrase, found);
                }
                StringBuilder xml = new StringBuilder("<elements size=\"0\" count=\"" + found.size()
                    + "\" totalCount=\"" + found.size() + "\">");
                for (String f : found) {
                    element(xml, me, resolve(me, f), f, 0);
                }
                ok(ex, xml.append("</elements>").toString());
                return;
            }
            case "/recent": {
                List<String[]> found = new ArrayList<String[]>();
                recent(me.root, ROOT, found);
                for (DriveNode in : incoming(me)) {
                    recent(in, "/" + in.name, found);
                }
                found.sort((a, b) -> b[1].compareTo(a[1]));
                List<String[]> last = found.subList(0, Math.min(RECENT, found.size()));
                StringBuilder xml = new StringBuilder("<elements size=\"0\" count=\"" + last.size()
                    + "\" totalCount=\"" + last.size() + "\">");
                for (String[] f : last) {
                    element(xml, me, resolve(me, f[0]), f[0], 0);
                }
                ok(ex, xml.append("</elements>").toString());
                return;
            }
            case "/download": {
                DriveNode node = resolve(me, p);
                if (node == null || node.isDir()) {
                    throw missing(me, p);
                }
                send(ex, 200, node.mime(), node.content);
                return;
            }
            case "/upload": {
                DriveNode dir = writableDir(me, p);
                String name = first(q, "name");
                DriveNode old = dir.children.get(name);
                if (owner(me, p).root.size() - (old == null ? 0 : old.size()) + body.length
                    > owner(me, p).quota) {
                    throw new DriveError(507, "Q1", "Quota exceeded");
                }
                DriveNode file = new DriveNode(name, body);
                dir.put(file);
                StringBuilder xml = new StringBuilder(listHead(List.of(file)));
                element(xml, me, file, p + "/" + name, 0);
                ok(ex, xml.append("</elements>").toString());
                return;
            }
            case "/zip":
                zip(ex, me, names(body, "element", "name"));
                return;
            default:
                files(ex, me, path, q, body);
        }
    }

    private void files(HttpExchange ex, DriveAccount me, String path, Map<String, List<String>> q,
        byte[] body) throws Exception {
        switch (path) {
            case "/mkdir":
                for (String dir : names(body, "dir", "name")) {
                    DriveNode parent = writableDir(me, parent(dir));
                    if (parent.children.containsKey(name(dir))) {
                        throw new DriveError(409, "F1", "Exists: " + dir);
                    }
                    parent.put(new DriveNode(name(dir), null));
                }
                break;
            case "/move":
            case "/copy":
                for (Element e : elements(body, "element")) {
                    String src = e.getAttribute("src");
                    String dst = e.getAttribute("dst");
                    DriveNode node = resolve(me, src);
                    if (node == null || "/move".equals(path) && !node.hash(src).equals(e.getAttribute("srcHash"))) {
                        throw new DriveError(404, "F2", "Missing or changed: " + src);
                    }
                    DriveNode target = writableDir(me, parent(dst));
                    if (target.children.containsKey(name(dst)) || dst.startsWith(src + "/")) {
                        throw new DriveError(409, "F1", "Cannot put at " + dst);
                    }
                    if ("/move".equals(path)) {
                        writableDir(me, parent(src)).children.remove(node.name);
                        node.name = name(dst);
                        target.put(node);
                        moveLinks(me, src, dst);
                    } else {
                        target.put(node.copy(name(dst)));
                    }
                }
                break;
            case "/delete":
                for (String name : names(body, "element", "name")) {
                    DriveNode node = resolve(me, name);
                    if (node == null) {
                        throw missing(me, name);
                    }
                    if (node.owner != null && name.lastIndexOf('/') == 0) {
                        node.shares.remove(me.email);
                    } else {
                        writableDir(me, parent(name)).children.remove(node.name);
                        moveLinks(me, name, null);
                    }
                }
                break;
            case "/links": {
                StringBuilder files = new StringBuilder();
                StringBuilder dirs = new StringBuilder();
                for (Map.Entry<String, String[]> link : links.entrySet()) {
                    if (me.email.equals(link.getValue()[0])) {
                        boolean dir = resolve(me, link.getValue()[1]).isDir();
                        (dir ? dirs : files).append(linkXml(link.getKey(), link.getValue()[1]));
                    }
                }
                ok(ex, "<files>" + files + "</files><dirs>" + dirs + "</dirs>");
                return;
            }
            case "/links/create": {
                StringBuilder files = new StringBuilder();
                StringBuilder dirs = new StringBuilder();
                StringBuilder failed = new StringBuilder();
                for (String name : names(body, "public", "name")) {
                    DriveNode node = resolve(me, name);
                    String id = null;
                    int own = 0;
                    for (Map.Entry<String, String[]> link : links.entrySet()) {
                        if (me.email.equals(link.getValue()[0])) {
                            own++;
                            if (name.equals(link.getValue()[1])) {
                                id = link.getKey();
                            }
                        }
                    }
                    int status = node == null ? -1 : ROOT.equals(name) || id == null && own >= linkLimit ? -2
                        : !name.startsWith(ROOT + "/") ? -3 : 0;
                    if (status != 0) {
                        failed.append("<element name=\"").append(esc(name)).append("\" status=\"")
                            .append(status).append("\"/>");
                        continue;
                    }
                    if (id == null) {
                        id = token(12);
                        links.put(id, new String[]{me.email, name});
                    }
                    (node.isDir() ? dirs : files).append(linkXml(id, name));
                }
                if (failed.length() > 0) {
                    throw new DriveError(400, "L1", "Link not created",
                        "<details><failed>" + failed + "</failed></details>");
                }
                ok(ex, "<files>" + files + "</files><dirs>" + dirs + "</dirs>");
                return;
            }
            case "/links/cancel":
                for (String id : q.getOrDefault("link", List.of())) {
                    String[] link = links.get(id);
                    if (link == null || !me.email.equals(link[0])) {
                        throw new DriveError(404, "L", "No such link: " + id);
                    }
                    links.remove(id);
                }
                break;
            case "/shares/grant":
            case "/shares/revoke": {
                boolean grant = path.endsWith("grant");
                Element share = elements(body, grant ? "share" : "unshare").get(0);
                String dirPath = share.getAttribute("path");
                DriveNode dir = find(me.root, dirPath);
                if (dir == null || !dir.isDir() || ROOT.equals(dirPath)) {
                    throw new DriveError(404, "P1", "No folder: " + dirPath);
                }
                for (Element user : elements(body, "user")) {
                    String email = user.getAttribute("name");
                    if (grant ? !accounts.containsKey(email) || me.email.equals(email)
                        : !dir.shares.containsKey(email)) {
                        throw new DriveError(400, "S2", "Share not changed for " + email);
                    }
                    if (grant) {
                        dir.shares.put(email, user.getAttribute("privileges"));
                        dir.owner = me;
                    } else {
                        dir.shares.remove(email);
                    }
                }
                break;
            }
            default:
                throw new DriveError(404, "E404", "Unknown operation " + path);
        }
        ok(ex, "");
    }

    // --- mobile API and login

    private void mobile(HttpExchange ex, String path, Map<String, List<String>> q, byte[] body)
        throws IOException {
        if ("/mobile/register".equals(path)) {
            Map<String, List<String>> form = params(new String(body, StandardCharsets.UTF_8));
            String email = first(form, "email");
            String password = first(form, "password");
            if (accounts.containsKey(email)) {
                throw new DriveError(409, "MOB2", "Already registered");
            }
            int status = registrationStatus(email, password);
            if (status != 0) {
                throw new DriveError(400, "MOB3", "Registration failed",
                    "<details><status>" + status + "</status></details>");
            }
            addAccount(email, password);
            ok(ex, "");
            return;
        }
        String imsi = first(q, "imsi");
        DriveImsi reg = imsis.get(imsi);
        switch (path) {
            case "/mobile/imsi":
                String status = reg == null ? "IMSI_UNKNOWN" : reg.active
                    ? reg.email == null ? "IMSI_ACTIVE" : "IMSI_REGISTERED"
                    : reg.email == null ? "IMSI_TRY" : "IMSI_TRYREGISTERED";
                ok(ex, imsiXml(status, reg));
                return;
            case "/mobile/imsi/activation":
                if (imsi == null || !imsi.matches("[0-9]{15}")) {
                    throw playError(400, "PLAY10", "BAD_REQUEST");
                }
                if (reg != null && reg.active) {
                    throw playError(409, "PLAY13", null);
                }
                if (reg == null) {
                    reg = new DriveImsi();
                    imsis.put(imsi, reg);
                }
                if (++reg.requests > 3) {
                    throw playError(429, "PLAY11", null);
                }
                reg.code = String.format("%06d", random.nextInt(1000000));
                ok(ex, "");
                return;
            case "/mobile/imsi/activate":
                if (reg == null || reg.active || reg.code == null) {
                    throw playError(403, "PLAY10", "FORBIDDEN");
                }
                if (!reg.code.equals(first(q, "code"))) {
                    throw playError(403, "PLAY14", null);
                }
                reg.active = true;
                reg.requests = 0;
                // The reply tells whether an account is bound to the IMSI yet.
                ok(ex, imsiXml(reg.email == null ? "IMSI_UNKNOWN" : "IMSI_REGISTERED", reg));
                return;
            default:
                throw new DriveError(404, "E404", "Unknown operation " + path);
        }
    }

    /**
     * MOB3 details status: -41 an own-domain mailbox (already an account), 5 an address refused
     * (not plain, or an own-domain address with no mailbox), 4 a role name, 2 a password without
     * an ASCII digit and a letter or of 6 to 32 non-space characters; 0 accepted.
     */
    private int registrationStatus(String email, String password) {
        if (email == null || !ADDRESS.matcher(email).matches()) {
            return 5;
        }
        int at = email.lastIndexOf('@');
        if (OWN_DOMAINS.contains(email.substring(at + 1).toLowerCase(Locale.ROOT))) {
            return mailboxes.contains(email) ? -41 : 5;
        }
        if (ROLE_NAMES.contains(email.substring(0, at).toLowerCase(Locale.ROOT))) {
            return 4;
        }
        return password == null || !password.matches("(?=.*[0-9])(?=.*\\p{L})\\S{6,32}") ? 2 : 0;
    }

    private void login(HttpExchange ex, Map<String, List<String>> q) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        int colon = auth == null ? -1 : auth.indexOf(':');
        DriveAccount account = auth == null || !auth.startsWith("ONETLOGIN ") || colon < 0 ? null
            : accounts.get(auth.substring(10, colon));
        if (account == null || !account.password.equals(auth.substring(colon + 1))) {
            throw new DriveError(401, "A1", "Bad login or password");
        }
        DriveImsi reg = imsis.get(first(q, "imsi"));
        if (reg != null && reg.active) {
            reg.email = account.email;
        }
        String token = token(64);
        sessions.put(token, account.email);
        ok(ex, "<token>" + token + "</token>");
    }

    private DriveAccount authorize(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String email = auth == null || !auth.startsWith("ONET ") ? null : sessions.get(auth.substring(5));
        if (email == null) {
            throw new DriveError(401, "A1", "No session");
        }
        return accounts.get(email);
    }

    // --- tree helpers

    /** Folders shared with this account, each shown as a top-level folder. */
    private List<DriveNode> incoming(DriveAccount me) {
        List<DriveNode> found = new ArrayList<DriveNode>();
        for (DriveAccount a : accounts.values()) {
            collectShared(a.root, me.email, found);
        }
        return found;
    }

    private void collectShared(DriveNode node, String email, List<DriveNode> found) {
        if (node.shares.containsKey(email)) {
            found.add(node);
        }
        for (DriveNode child : node.children.values()) {
            if (child.isDir()) {
                collectShared(child, email, found);
            }
        }
    }

    /** A path as this account sees it: its own tree, or below an incoming share. */
    private DriveNode resolve(DriveAccount me, String path) {
        if (path == null) {
            return null;
        }
        if (path.equals(ROOT) || path.startsWith(ROOT + "/")) {
            return find(me.root, path);
        }
        for (DriveNode in : incoming(me)) {
            String top = "/" + in.name;
            if (path.equals(top) || path.startsWith(top + "/")) {
                return walk(in, path.substring(top.length()));
            }
        }
        return null;
    }

    private DriveAccount owner(DriveAccount me, String path) {
        for (DriveNode in : incoming(me)) {
            if (path.equals("/" + in.name) || path.startsWith("/" + in.name + "/")) {
                return in.owner;
            }
        }
        return me;
    }

    private static DriveNode find(DriveNode root, String path) {
        return path.equals(ROOT) || path.startsWith(ROOT + "/") ? walk(root, path.substring(ROOT.length())) : null;
    }

    private static DriveNode walk(DriveNode node, String rel) {
        for (String segment : rel.split("/")) {
            if (segment.length() > 0) {
                node = node == null || !node.isDir() ? null : node.children.get(segment);
            }
        }
        return node;
    }

    private DriveNode dir(DriveAccount me, String path) {
        DriveNode dir = resolve(me, path);
        if (dir == null || !dir.isDir()) {
            throw new DriveError(404, "P1", "No folder: " + path);
        }
        return dir;
    }

    /** The folder, which this account may write into (S1 in a read-only share). */
    private DriveNode writableDir(DriveAccount me, String path) {
        DriveNode dir = dir(me, path);
        for (DriveNode in : incoming(me)) {
            if ((path.equals("/" + in.name) || path.startsWith("/" + in.name + "/"))
                && !"rw".equals(in.shares.get(me.email))) {
                throw new DriveError(403, "S1", "Read-only share: " + path);
            }
        }
        return dir;
    }

    private DriveError missing(DriveAccount me, String path) {
        DriveNode parent = resolve(me, parent(path));
        return parent == null || !parent.isDir() ? new DriveError(404, "P1", "No folder: " + path)
            : new DriveError(404, "F2", "No file: " + path);
    }

    private static DriveNode mkdirs(DriveNode root, String path) {
        DriveNode node = root;
        for (String segment : path.substring(ROOT.length()).split("/")) {
            if (segment.length() > 0) {
                DriveNode next = node.children.get(segment);
                if (next == null) {
                    next = new DriveNode(segment, null);
                    node.put(next);
                }
                node = next;
            }
        }
        return node;
    }

    /** Public links follow a move (dst) or go with a delete (null). */
    private void moveLinks(DriveAccount me, String src, String dst) {
        for (Map.Entry<String, String[]> link : new ArrayList<Map.Entry<String, String[]>>(links.entrySet())) {
            String path = link.getValue()[1];
            if (me.email.equals(link.getValue()[0]) && (path.equals(src) || path.startsWith(src + "/"))) {
                if (dst == null) {
                    links.remove(link.getKey());
                } else {
                    link.getValue()[1] = dst + path.substring(src.length());
                }
            }
        }
    }

    private void search(DriveNode node, String path, String phrase, List<String> found) {
        for (DriveNode child : node.children.values()) {
            String childPath = path + "/" + child.name;
            if (child.name.toLowerCase(Locale.ROOT).contains(phrase)) {
                found.add(childPath);
            }
            search(child, childPath, phrase, found);
        }
    }

    /** Files below the node as {path, zero-padded time}. */
    private void recent(DriveNode node, String path, List<String[]> found) {
        for (DriveNode child : node.children.values()) {
            String childPath = path + "/" + child.name;
            if (!child.isDir()) {
                found.add(new String[]{childPath, String.format("%020d", child.timestamp)});
            }
            recent(child, childPath, found);
        }
    }

    private void zip(HttpExchange ex, DriveAccount me, List<String> names) throws IOException {
        List<Object[]> entries = new ArrayList<Object[]>();
        for (String name : names) {
            DriveNode node = resolve(me, name);
            if (node == null) {
                throw missing(me, name);
            }
            int slash = name.indexOf('/', 1);
            collectZip(node, slash < 0 ? "" : name.substring(slash + 1), entries);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Object[] entry : entries) {
            zip.putNextEntry(new ZipEntry((String) entry[0]));
            if (entry[1] != null) {
                zip.write((byte[]) entry[1]);
            }
            zip.closeEntry();
        }
        zip.close();
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private void collectZip(DriveNode node, String rel, List<Object[]> entries) {
        if (!node.isDir()) {
            entries.add(new Object[]{rel, node.content});
            return;
        }
        if (rel.length() > 0) {
            entries.add(new Object[]{rel + "/", null});
        }
        for (DriveNode child : node.children.values()) {
            collectZip(child, rel.length() == 0 ? child.name : rel + "/" + child.name, entries);
        }
    }

    // --- XML

    private static String listHead(List<DriveNode> nodes) {
        long size = 0;
        for (DriveNode n : nodes) {
            size += n.size();
        }
        return "<elements size=\"" + size + "\" count=\"" + nodes.size() + "\" totalCount=\""
            + nodes.size() + "\">";
    }

    private void children(StringBuilder xml, DriveAccount me, DriveNode dir, String path, int depth) {
        xml.append(listHead(new ArrayList<DriveNode>(dir.children.values())));
        for (DriveNode child : dir.children.values()) {
            element(xml, me, child, path + "/" + child.name, depth - 1);
        }
        xml.append("</elements>");
    }

    /** One element; its children follow while depth is not 0 (negative: all levels). */
    private void element(StringBuilder xml, DriveAccount me, DriveNode node, String path, int depth) {
        xml.append("<element name=\"").append(esc(path)).append("\" displayName=\"")
            .append(esc(node.name)).append("\" type=\"").append(node.isDir() ? "dir" : "file")
            .append("\" timestamp=\"").append(node.timestamp).append("\" hash=\"")
            .append(node.hash(path)).append('"');
        if (!node.isDir()) {
            xml.append(" size=\"").append(node.content.length).append("\" mime=\"")
                .append(node.mime()).append('"');
        }
        boolean incoming = node.owner != null && node.owner != me && path.lastIndexOf('/') == 0;
        if (incoming) {
            xml.append(" visibility=\"shared\" direction=\"incoming\" state=\"1\" privileges=\"")
                .append(node.shares.get(me.email)).append("\"><owner name=\"")
                .append(esc(node.owner.email)).append("\"/>");
        } else if (!node.shares.isEmpty() && node.owner == me) {
            xml.append(" visibility=\"shared\" direction=\"outgoing\"><users>");
            for (Map.Entry<String, String> share : node.shares.entrySet()) {
                xml.append("<user name=\"").append(esc(share.getKey())).append("\" privileges=\"")
                    .append(share.getValue()).append("\" state=\"1\"/>");
            }
            xml.append("</users>");
        } else {
            xml.append(" visibility=\"private\">");
        }
        if (node.isDir() && depth != 0) {
            children(xml, me, node, path, depth);
        }
        xml.append("</element>");
    }

    private static String linkXml(String id, String name) {
        return "<public name=\"" + esc(name) + "\" link=\"" + id + "\"/>";
    }

    private static String imsiXml(String status, DriveImsi reg) {
        return "<status>" + status + "</status>"
            + (reg == null || reg.email == null ? "" : "<email>" + esc(reg.email) + "</email>");
    }

    private static DriveError playError(int http, String code, String desc) {
        return new DriveError(http, code, "Activation refused",
            desc == null ? "" : "<details><desc>" + desc + "</desc></details>");
    }

    private static List<Element> elements(byte[] body, String tag) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        NodeList nodes = doc.getElementsByTagName(tag);
        List<Element> found = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    private static List<String> names(byte[] body, String tag, String attr) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Element e : elements(body, tag)) {
            names.add(e.getAttribute(attr));
        }
        return names;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;");
    }

    // --- HTTP

    private static void ok(HttpExchange ex, String inner) throws IOException {
        send(ex, 200, "application/xml; charset=UTF-8",
            ("<response>" + inner + "</response>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        if (raw != null && raw.length() > 0) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                map.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
            }
        }
        return map;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null ? null : values.get(0);
    }

    private static String parent(String path) {
        return path.substring(0, Math.max(path.lastIndexOf('/'), 0));
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private String token(int length) {
        StringBuilder str = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            str.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        }
        return str.toString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
