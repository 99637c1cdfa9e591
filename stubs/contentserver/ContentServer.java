/*
 * Stand-in for the game's content server (not rebuilt here): serves on 127.0.0.1 the catalog
 * archive (ETag, 304 for a matching If-None-Match), the pictures the catalog names, encrypted as
 * the app reads them (zipped for the non-"svg" types), and their thumbnails, all made from the
 * text files in stubs/contentserver and src/main/catalog.
 * Start: java -cp <classes> contentserver.ContentServer [port] [catalog dir] [files dir]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ContentServer {

    /** The picture key; the app holds it encrypted in R.string.app_net_key. */
    static final String PICTURE_KEY = "bralazo-pic-2026";
    private static final Pattern PATH = Pattern.compile("<path id=\"(\\d+)_(\\d+)_(\\d+)_(\\d+)\" fill=\"#([0-9A-Fa-f]{6})\"");

    private final File catalogDir;
    private final File filesDir;
    private HttpServer server;

    public ContentServer(File catalogDir, File filesDir) {
        this.catalogDir = catalogDir;
        this.filesDir = filesDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        File catalog = new File(args.length > 1 ? args[1] : "src/main/catalog");
        File files = new File(args.length > 2 ? args[2] : "stubs/contentserver");
        ContentServer cs = new ContentServer(catalog, files);
        cs.start(port);
        System.out.println("content server on " + cs.baseUrl());
    }

    /** Port 0 takes a free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.endsWith("pic.zip")) {
                byte[] archive = buildArchive();
                String etag = etagOf(archive);
                ex.getResponseHeaders().set("ETag", etag);
                if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                    send(ex, 304, null);
                } else {
                    send(ex, 200, archive);
                }
            } else if (path.startsWith("pictures/") && new File(filesDir, path).isFile()) {
                send(ex, 200, encrypt(Files.readAllBytes(new File(filesDir, path).toPath())));
            } else if (path.matches("pictures/\\w+\\.zip")) {
                byte[] zip = pictureZip(path.substring("pictures/".length(), path.length() - 4));
                send(ex, zip == null ? 404 : 200, zip);
            } else if (path.startsWith("thumbs/")) {
                byte[] png = thumbnail(path);
                send(ex, png == null ? 404 : 200, png);
            } else {
                send(ex, 404, null);
            }
        } catch (Exception e) {
            send(ex, 500, null);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /**
     * The catalog JSON files zipped, with PicturePrefix set to this server so the pictures are
     * fetched here. Fixed entry times keep the ETag the same while the files are unchanged.
     */
    private byte[] buildArchive() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        File[] files = catalogDir.listFiles((d, n) -> n.endsWith(".json"));
        Arrays.sort(files);
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : files) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                if (f.getName().equals("pictures.json")) {
                    text = text.replaceFirst("\"PicturePrefix\"\\s*:\\s*\"[^\"]*\"",
                            Matcher.quoteReplacement("\"PicturePrefix\": \"" + baseUrl() + "/\""));
                }
                ZipEntry entry = new ZipEntry(f.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(text.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String etagOf(byte[] archive) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(archive)) {
            hex.append(String.format("%02x", b));
        }
        return "\"" + hex + "\"";
    }

    /** A random 16-byte IV, then the file in AES/CBC under the picture key. */
    static byte[] encrypt(byte[] plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PICTURE_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(plain);
        byte[] out = new byte[16 + data.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(data, 0, out, 16, data.length);
        return out;
    }

    /**
     * pictures/<uuid>.zip, the form of the pictures whose type is not "svg": a plain zip of
     * <uuid>/<uuid>.svg and the background <uuid>/<uuid>_bgp.bin (the finished picture as a PNG),
     * each encrypted, made from pictures/<uuid>.svg. Null when that SVG is unknown.
     */
    private byte[] pictureZip(String uuid) throws Exception {
        File svg = new File(filesDir, "pictures/" + uuid + ".svg");
        if (!svg.isFile()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(uuid + "/" + uuid + ".svg"));
            zip.write(encrypt(Files.readAllBytes(svg.toPath())));
            zip.putNextEntry(new ZipEntry(uuid + "/" + uuid + "_bgp.bin"));
            zip.write(encrypt(thumbnail("thumbs/" + uuid + "_complete.png")));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * thumbs/<uuid>_complete.png draws the picture's regions in their colours, _cover.png in grey;
     * other covers are the solid colours listed in thumbs.txt. Null when unknown.
     */
    private byte[] thumbnail(String path) throws IOException {
        Matcher m = Pattern.compile("thumbs/(\\w+)_(cover|complete)\\.png").matcher(path);
        File svg = m.matches() ? new File(filesDir, "pictures/" + m.group(1) + ".svg") : null;
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 120);
        if (svg != null && svg.isFile()) {
            String text = new String(Files.readAllBytes(svg.toPath()), StandardCharsets.UTF_8);
            Matcher p = PATH.matcher(text.substring(0, text.indexOf("<g id=\"others\">")));
            while (p.find()) {
                Color c = new Color(Integer.parseInt(p.group(5), 16));
                if (m.group(2).equals("cover")) {
                    int grey = (c.getRed() * 3 + c.getGreen() * 6 + c.getBlue()) / 10;
                    c = new Color(grey, grey, grey);
                }
                g.setColor(c);
                g.fillRect(Integer.parseInt(p.group(1)), Integer.parseInt(p.group(2)),
                        Integer.parseInt(p.group(3)), Integer.parseInt(p.group(4)));
            }
        } else {
            String color = null;
            List<String> lines = Files.readAllLines(new File(filesDir, "thumbs.txt").toPath());
            for (String line : lines) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && parts[0].equals(path)) {
                    color = parts[1];
                }
            }
            if (color == null) {
                return null;
            }
            g.setColor(new Color(Integer.parseInt(color, 16)));
            g.fillRect(0, 0, 120, 120);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
