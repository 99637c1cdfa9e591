/*
 * Stand-in for the game's content server (not rebuilt here): serves on 127.0.0.1 the catalog
 * archive (ETag, 304 for a matching If-None-Match), the pictures the catalog names, encrypted as
 * the app reads them (zipped for the non-"svg" types), their thumbnails, and the cover and palette
 * the older fill screen (EditActivity) colours, all made from the text files in stubs/contentserver
 * and src/main/catalog.
 * Start: java -cp <classes> contentserver.ContentServer [port] [catalog dir] [files dir]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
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
            } else if (path.matches("thumbs/\\w+_cover\\.json")) {
                byte[] json = palette(path.substring("thumbs/".length(), path.length() - "_cover.json".length()));
                send(ex, json == null ? 404 : 200, json);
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
     * thumbs/<uuid>_complete.png draws the picture's regions in their colours at 120 x 120;
     * _cover.png is the line art EditActivity colours, at its 2048 x 2048: each region outlined in
     * black over transparency (the screen lays the cover over its fills, and a grid shows it as an
     * uncoloured picture). Other covers are the solid colours listed in thumbs.txt. Null when
     * unknown.
     */
    private byte[] thumbnail(String path) throws IOException {
        Matcher m = Pattern.compile("thumbs/(\\w+)_(cover|complete)\\.png").matcher(path);
        List<int[]> regions = m.matches() ? regions(m.group(1)) : null;
        boolean cover = regions != null && m.group(2).equals("cover");
        BufferedImage img = new BufferedImage(cover ? 2048 : 120, cover ? 2048 : 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (cover) {
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(8));
            for (int[] r : regions) {
                g.drawRect(px(r[0]), px(r[1]), px(r[0] + r[2]) - px(r[0]), px(r[1] + r[3]) - px(r[1]));
            }
        } else if (regions != null) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 120, 120);
            for (int[] r : regions) {
                g.setColor(new Color(r[4]));
                g.fillRect(r[0], r[1], r[2], r[3]);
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

    /**
     * thumbs/<uuid>_cover.json, the cover's palette as EditActivity reads it: one entry per colour
     * in order of first use, each region named by the index (y * 2048 + x) of its centre on the
     * cover, with its side as the size of its number. Null when the SVG is unknown.
     */
    private byte[] palette(String uuid) throws IOException {
        List<int[]> regions = regions(uuid);
        if (regions == null) {
            return null;
        }
        Map<Integer, List<int[]>> byColour = new LinkedHashMap<>();
        for (int[] r : regions) {
            byColour.computeIfAbsent(r[4], k -> new ArrayList<>()).add(r);
        }
        StringJoiner entities = new StringJoiner(",", "{\"entities\":[", "]}");
        int position = 0;
        for (Map.Entry<Integer, List<int[]>> e : byColour.entrySet()) {
            StringJoiner indexes = new StringJoiner(",");
            StringJoiner sizes = new StringJoiner(",");
            for (int[] r : e.getValue()) {
                indexes.add(String.valueOf((px(r[1]) + px(r[1] + r[3])) / 2 * 2048 + (px(r[0]) + px(r[0] + r[2])) / 2));
                sizes.add(String.valueOf(px(Math.min(r[2], r[3]))));
            }
            Color c = new Color(e.getKey());
            entities.add(String.format("{\"color\":{\"a\":255,\"r\":%d,\"g\":%d,\"b\":%d},\"position\":\"%d\",\"indexes\":[%s],\"sizes\":[%s]}",
                    c.getRed(), c.getGreen(), c.getBlue(), ++position, indexes, sizes));
        }
        return entities.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The picture's rectangles, {x, y, w, h, rgb} in its 120 x 120 viewBox; null when its SVG is unknown. */
    private List<int[]> regions(String uuid) throws IOException {
        File svg = new File(filesDir, "pictures/" + uuid + ".svg");
        if (!svg.isFile()) {
            return null;
        }
        String text = new String(Files.readAllBytes(svg.toPath()), StandardCharsets.UTF_8);
        Matcher p = PATH.matcher(text.substring(0, text.indexOf("<g id=\"others\">")));
        List<int[]> regions = new ArrayList<>();
        while (p.find()) {
            regions.add(new int[]{Integer.parseInt(p.group(1)), Integer.parseInt(p.group(2)),
                    Integer.parseInt(p.group(3)), Integer.parseInt(p.group(4)), Integer.parseInt(p.group(5), 16)});
        }
        return regions;
    }

    /** viewBox units to pixels of the 2048 x 2048 cover. */
    private static int px(int units) {
        return units * 2048 / 120;
    }
}
