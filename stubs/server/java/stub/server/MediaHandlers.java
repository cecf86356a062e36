/*
 * Stand-in for the app's backend server, which can't be had here.
 * MediaHandlers: uploaded media (media/upload, multipart file part "data" or Base64 text) kept on
 * disk in a work directory and served back by GET /media/<id>/<file>; the seed media are drawn at
 * start (PNG images, SVG drawings, 3D objects as one-triangle OBJ files; videos as a DASH manifest
 * with small placeholder MP4 files, not real video);
 * the URLs of page elements (image size maps, video mpd, SVG preview); web-link look-ups (media/find, without
 * fetching the page: no outside network here; the link is kept as a media the element names by its key); run reports
 * and how-to PDF resources as generated PDF files; login and room QR code images drawn with zxing (the
 * sign-in payload the app's QR login reads, the room's link).
 */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaHandlers {

    private static final Pattern MEDIA_URL = Pattern.compile("/media/(m\\d+)/");
    private static final String[] IMAGE_SIZES = {"mini", "home", "editor", "player", "shd", "hd"};

    private final Store store;

    MediaHandlers(Store store) {
        this.store = store;
    }

    void register(Map<String, Call.Route> routes) {
        routes.put("media/upload", this::upload);
        routes.put("media/find", this::find);
    }

    // ---- files --------------------------------------------------------------------------------

    /** Draws the seed media into the work directory. */
    void prepareSeedMedia() throws IOException {
        System.setProperty("java.awt.headless", "true");
        for (ObjectNode media : store.all("media")) {
            String id = media.path("id").asText();
            if ("video".equals(media.path("type").asText())) {
                write(id, "video.mp4", PLACEHOLDER_MP4);
                write(id, "audio.mp4", PLACEHOLDER_MP4);
                media.put("file", "manifest.mpd");
                write(id, "manifest.mpd", manifest(id, media.path("duration").asInt(10)));
            } else if ("svg".equals(media.path("type").asText())) {
                media.put("file", id + ".svg");
                write(id, id + ".svg", ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"96\" height=\"96\"><rect width=\"96\" height=\"96\" fill=\""
                        + media.path("color").asText("#3366cc") + "\"/></svg>").getBytes(StandardCharsets.UTF_8));
            } else if ("object".equals(media.path("type").asText())) {
                // A 3D object as a Wavefront OBJ file: one triangle.
                media.put("file", id + ".obj");
                write(id, id + ".obj", "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n".getBytes(StandardCharsets.UTF_8));
            } else {
                media.put("file", id + ".png");
                write(id, id + ".png", png(media.path("width").asInt(640), media.path("height").asInt(480),
                        Color.decode(media.path("color").asText("#3366cc")), id.hashCode()));
            }
        }
    }

    private void write(String id, String name, byte[] data) throws IOException {
        Path file = store.mediaFile(id, name);
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    static byte[] png(int width, int height, Color color, long seed) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        int cell = Math.max(4, Math.min(width, height) / 12);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if ((Long.rotateLeft(seed * 0x9E3779B97F4A7C15L, y * 8 + x) & 1) == 1) {
                    g.fillRect(cell * 2 + x * cell, cell * 2 + y * cell, cell, cell);
                }
            }
        }
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The QR code of the text, black on white, 330 px square with its quiet zone. */
    static byte[] qrCode(String text) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 330, 330);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return png(image);
    }

    /**
     * What the QR code named by the token holds: for a sign-in code, the payload the app's QR login
     * reads (username and token); for a room, its link as the app shows it; null for neither.
     */
    private String qrCodeText(String token) throws IOException {
        Store.Grant grant = store.loginQrCodes.get(token);
        if (grant != null) {
            return Store.object().put("username", store.user(grant.userId).path("username").asText()).put("token", token).toString();
        }
        ObjectNode room = store.findBy("rooms", "id", token);
        if (room == null) {
            return null;
        }
        String domain = Store.JSON.readTree(store.config("domains")).path(store.config("default_language")).asText();
        return "https://" + domain + "/account/" + store.user(room.path("owner_id").asLong()).path("username").asText()
                + "/remote-expert?id=" + token;
    }

    /** An ISO-BMFF file holding only its ftyp box (no media samples). */
    private static final byte[] PLACEHOLDER_MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', '6', 0, 0, 0, 0,
            'i', 's', 'o', '6', 'd', 'a', 's', 'h'};

    private byte[] manifest(String id, int seconds) {
        String base = store.baseUrl + "/media/" + id + "/";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT" + seconds
                + "S\" minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n"
                + " <Period>\n"
                + "  <AdaptationSet mimeType=\"video/mp4\" contentType=\"video\">\n"
                + "   <Representation id=\"video\" codecs=\"avc1.42c01e\" width=\"640\" height=\"360\" bandwidth=\"500000\">\n"
                + "    <BaseURL>" + base + "video.mp4</BaseURL>\n   </Representation>\n  </AdaptationSet>\n"
                + "  <AdaptationSet mimeType=\"audio/mp4\" contentType=\"audio\">\n"
                + "   <Representation id=\"audio\" codecs=\"mp4a.40.2\" bandwidth=\"64000\">\n"
                + "    <BaseURL>" + base + "audio.mp4</BaseURL>\n   </Representation>\n  </AdaptationSet>\n"
                + " </Period>\n</MPD>\n";
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    /** GET /media/<id>/<file>, /media/report/<cycle>.pdf, /media/howto/<id>-<lang>.pdf and /media/qrcode/<token>.png. */
    StubServer.Reply serve(String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length == 4 && "report".equals(parts[2]) && parts[3].endsWith(".pdf")) {
            List<String> lines = WorkflowHandlers.reportLines(store, parts[3].replace(".pdf", ""));
            if (lines != null) {
                return new StubServer.Reply(200, "application/pdf", pdf(lines));
            }
        } else if (parts.length == 4 && "howto".equals(parts[2]) && parts[3].matches("\\d+-[a-z]+\\.pdf")) {
            String[] name = parts[3].replace(".pdf", "").split("-");
            List<String> lines = HowToHandlers.pdfLines(store, Long.parseLong(name[0]), name[1]);
            if (lines != null) {
                return new StubServer.Reply(200, "application/pdf", pdf(lines));
            }
        } else if (parts.length == 4 && "qrcode".equals(parts[2]) && parts[3].endsWith(".png")) {
            String text = qrCodeText(parts[3].replace(".png", ""));
            if (text != null) {
                return new StubServer.Reply(200, "image/png", qrCode(text));
            }
        } else if (parts.length == 4 && !parts[2].contains("..") && !parts[3].contains("..")) {
            Path file = store.mediaFile(parts[2], parts[3]);
            if (Files.isRegularFile(file)) {
                String type = parts[3].endsWith(".mpd") ? "application/dash+xml" : URLConnection.guessContentTypeFromName(parts[3]);
                return new StubServer.Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
            }
        }
        return new StubServer.Reply(404, "application/json", StubServer.error(24, "Wrong picture ID").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A one-page PDF (Helvetica) with the given lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 15 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                    .replaceAll("[^\\x20-\\x7e]", "?")).append(") '\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- page element URLs --------------------------------------------------------------------

    /** Gives an element that holds a media id the URLs the app loads (size map, mpd, string). */
    static void attachUrls(Store store, ObjectNode element) {
        ObjectNode media = store.findBy("media", "id", element.path("media_id").asText(null));
        if (media == null) {
            return;
        }
        String base = store.baseUrl + "/media/" + media.path("id").asText() + "/";
        String type = media.path("type").asText();
        if ("video".equals(type)) {
            element.put("mpd", base + "manifest.mpd");
            element.putObject("url").put("player_mp4", base + "video.mp4").put("hd_mp4", base + "video.mp4");
        } else if ("image".equals(type)) {
            ObjectNode url = element.putObject("url");
            for (String size : IMAGE_SIZES) {
                url.put(size, base + media.path("file").asText());
            }
        } else {
            element.put("url", base + media.path("file").asText());
            if ("svg".equals(type)) {
                // The player reads an SVG element's file address from its preview.
                element.put("preview", base + media.path("file").asText());
            }
        }
    }

    /** The reverse of attachUrls for elements the app sends back: keeps the media id only. */
    static void detachUrls(ObjectNode element) {
        String text = element.path("url").toString() + element.path("mpd").asText("");
        Matcher m = MEDIA_URL.matcher(text);
        if (m.find()) {
            element.put("media_id", m.group(1));
            element.remove("url");
            element.remove("mpd");
        }
    }

    // ---- requests -----------------------------------------------------------------------------

    private ObjectNode upload(Call c) throws IOException {
        ObjectNode me = c.me();
        byte[] data = c.file;
        String name = c.fileName;
        if (data == null) {
            String text = c.str("data");
            if (text == null || text.isEmpty()) {
                throw new Call.ApiError(22, "No pictures to upload");
            }
            if (text.startsWith("data:") && text.contains(",")) {
                text = text.substring(text.indexOf(',') + 1);
            }
            try {
                data = Base64.getMimeDecoder().decode(text);
            } catch (IllegalArgumentException e) {
                throw new Call.ApiError(61, "Wrong DATATYPE");
            }
            name = "upload.bin";
        }
        long quota = store.setting("upload_quota_bytes", 0);
        long used = me.path("upload_bytes").asLong() + data.length;
        if (quota > 0 && used > quota) {
            throw new Call.ApiError(50, "User quota Exceeded");
        }
        me.put("upload_bytes", used);
        String mime = c.fileType != null && !"null".equals(c.fileType) ? c.fileType : URLConnection.guessContentTypeFromName(name);
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(data));
        }
        if (mime == null && data.length >= 8 && "ftyp".equals(new String(data, 4, 4, StandardCharsets.ISO_8859_1))) {
            // an ISO media file (MP4), as the server's content sniffing reads its first box
            mime = "video/mp4";
        }
        String type = mime == null ? "file" : mime.startsWith("image/") ? "image" : mime.startsWith("video/") ? "video" : "file";
        String id = "m" + store.nextId("media");
        String file = name.replaceAll("[^A-Za-z0-9._-]", "_");
        write(id, file, data);
        ObjectNode media = store.list("media").addObject();
        media.put("id", id).put("type", type).put("file", file).put("mime", mime).put("size", data.length)
                .put("user_id", me.path("id").asLong()).put("created_at", Store.now());
        if (c.has("latitude")) {
            media.put("latitude", c.str("latitude")).put("longitude", c.str("longitude"));
        }
        ObjectNode out = Store.object();
        // The app reads the answer as a page element, whose id is a number: the media id's number.
        out.put("id", Long.parseLong(id.substring(1)));
        out.put("type", type);
        out.put("url", store.mediaUrl(id));
        out.putObject("preview").put("url", store.mediaUrl(id));
        return Call.model(out);
    }

    private ObjectNode find(Call c) {
        c.me();
        String type = c.str("type");
        String url = c.str("url");
        if (type == null) {
            throw new Call.ApiError(2, "Missing parameter type");
        }
        List<JsonNode> result = new ArrayList<>();
        if (url != null && !url.isEmpty()) {
            URI uri;
            try {
                uri = URI.create(url.trim());
            } catch (IllegalArgumentException e) {
                throw new Call.ApiError(61, "Wrong DATATYPE");
            }
            if (uri.getHost() == null) {
                throw new Call.ApiError(61, "Wrong DATATYPE");
            }
            ObjectNode element = Store.object();
            element.put("id", store.nextId("element"));
            element.put("type", type);
            element.put("url", uri.toString());
            element.put("link", true);
            // The server keeps the link it looked up as a media: the element names it by its key, so
            // the app stores the element as it is, with nothing to upload.
            String key = "m" + store.nextId("media");
            store.list("media").addObject().put("id", key).put("type", "link").put("url", uri.toString())
                    .put("user_id", c.myId()).put("created_at", Store.now());
            element.put("key", key);
            element.putObject("preview").put("title", uri.getHost()).put("url", uri.toString()).put("host", uri.getHost());
            result.add(element);
        }
        return c.collection(result);
    }
}
