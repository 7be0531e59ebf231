package mediaserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in, for trying and testing the editor on this machine, of the web servers the editor
 * talks to: the image server, the upload script, the page the document is posted to and an oEmbed
 * provider. It serves on the loopback interface only, from one folder:
 * <ul>
 * <li>GET /images/ lists the images it holds as links; GET /images/NAME serves one;</li>
 * <li>POST /upload stores the file of a multipart form in the folder and answers its URL;</li>
 * <li>POST /documents stores the first field of a posted form and answers its URL; GET
 * /documents/NAME serves it;</li>
 * <li>GET /oembed?url=U answers the oEmbed JSON for U: a photo for an image, a video for a video
 * file, a link otherwise.</li>
 * </ul>
 * HEAD is answered as GET, without the body.
 * Start: {@code java -cp target/classes mediaserver.MediaServer [port [folder]]} (port 8089 and
 * a folder under the temporary folder when not given).
 */
public final class MediaServer {

    private final ServerSocket socket;
    private final File images;
    private final File documents;

    public MediaServer(int port, File folder) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.images = new File(folder, "images");
        this.documents = new File(folder, "documents");
        images.mkdirs();
        documents.mkdirs();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        final File folder = args.length > 1 ? new File(args[1]) : new File(System.getProperty("java.io.tmpdir"), "mediaserver");
        final MediaServer server = new MediaServer(port, folder);
        System.out.println("Serving " + folder + " at " + server.getBase());
        server.start();
        Thread.currentThread().join();
    }

    /** The URL the server answers at, ending in a slash. */
    public String getBase() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** Answers requests on a background thread until stop is called. */
    public void start() {
        final Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(client);
                            }
                        }, "media server request").start();
                    } catch (IOException e) {
                        // closed by stop
                    }
                }
            }
        }, "media server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            final InputStream in = c.getInputStream();
            final String[] requestLine = readLine(in).split(" ");
            final Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                final int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            final byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            final String target = requestLine[1];
            final String path = URLDecoder.decode(target.split("\\?", 2)[0], StandardCharsets.UTF_8);
            final String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
            // HEAD is answered as GET, with the status line and headers only.
            final boolean head = requestLine[0].equals("HEAD");
            final ByteArrayOutputStream answer = new ByteArrayOutputStream();
            respond(head ? answer : c.getOutputStream(), head ? "GET" : requestLine[0], path, query, headers, body);
            if (head) c.getOutputStream().write(answer.toByteArray(), 0, indexOf(answer.toByteArray(), "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), 0) + 4);
        } catch (IOException | RuntimeException e) {
            // the client sees the connection close
        }
    }

    private void respond(OutputStream out, String method, String path, String query, Map<String, String> headers, byte[] body) throws IOException {
        if (method.equals("GET") && (path.equals("/images") || path.equals("/images/"))) {
            send(out, 200, "text/html; charset=UTF-8", listImages().getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.startsWith("/images/")) {
            sendFile(out, new File(images, path.substring("/images/".length())));
        } else if (method.equals("GET") && path.startsWith("/documents/")) {
            sendFile(out, new File(documents, path.substring("/documents/".length())));
        } else if (method.equals("POST") && path.equals("/upload")) {
            final String stored = storeUpload(headers.getOrDefault("content-type", ""), body);
            if (stored == null) send(out, 400, "text/plain", "No file in the form".getBytes(StandardCharsets.UTF_8));
            else send(out, 200, "text/plain", (getBase() + "images/" + stored).getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && path.equals("/documents")) {
            final File stored = uniqueFile(documents, "document.html");
            Files.write(stored.toPath(), firstField(new String(body, StandardCharsets.US_ASCII)).getBytes(StandardCharsets.UTF_8));
            send(out, 200, "text/plain", (getBase() + "documents/" + stored.getName()).getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.equals("/oembed")) {
            final String url = formFields(query).get("url");
            if (url == null) send(out, 400, "text/plain", "No url given".getBytes(StandardCharsets.UTF_8));
            else send(out, 200, "application/json+oembed", oEmbed(url).getBytes(StandardCharsets.UTF_8));
        } else {
            send(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String listImages() {
        final StringBuilder html = new StringBuilder("<html><head><title>Images</title></head><body><ul>");
        final String[] names = images.list();
        Arrays.sort(names);
        for (String name : names) {
            html.append("<li><a href=\"").append(getBase()).append("images/").append(name).append("\">")
                .append(name).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    /** Stores the file part of a multipart form under its own name, made unique; null without one. */
    private String storeUpload(String contentType, byte[] body) throws IOException {
        final int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        final byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.US_ASCII);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            final int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            final int next = indexOf(body, boundary, headersEnd);
            if (headersEnd < 0 || next < 0) return null;
            final String partHeaders = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            final int f = partHeaders.indexOf("filename=\"");
            if (f >= 0) {
                final String name = new File(partHeaders.substring(f + 10, partHeaders.indexOf('"', f + 10))).getName();
                final File stored = uniqueFile(images, name.isEmpty() ? "upload" : name);
                // The part's data ends with the CR LF before the next boundary.
                Files.write(stored.toPath(), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                return stored.getName();
            }
            start = next;
        }
        return null;
    }

    /** The oEmbed answer for a URL, from what its file name says it is. */
    private String oEmbed(String url) {
        final String name = url.replaceAll("[?#].*$", "");
        final String lower = name.toLowerCase(Locale.ROOT);
        final String title = name.substring(name.lastIndexOf('/') + 1);
        final StringBuilder json = new StringBuilder("{\"version\":\"1.0\",\"provider_name\":\"Media stand-in\",\"title\":")
            .append(quote(title)).append(',');
        if (lower.matches(".*\\.(png|gif|jpe?g|bmp)$")) {
            final int[] size = imageSize(url, title);
            json.append("\"type\":\"photo\",\"url\":").append(quote(url))
                .append(",\"width\":").append(size[0]).append(",\"height\":").append(size[1]);
        } else if (lower.matches(".*\\.(mp4|webm|ogg|ogv)$")) {
            json.append("\"type\":\"video\",\"width\":320,\"height\":240,\"html\":")
                .append(quote("<video src=\"" + url + "\" width=\"320\" height=\"240\" controls=\"controls\"></video>"));
        } else {
            json.append("\"type\":\"link\"");
        }
        return json.append('}').toString();
    }

    /** The size of an image this server holds; other images are given as 320 by 240. */
    private int[] imageSize(String url, String name) {
        if (url.startsWith(getBase() + "images/")) {
            try {
                final BufferedImage image = ImageIO.read(new File(images, name));
                if (image != null) return new int[] {image.getWidth(), image.getHeight()};
            } catch (IOException e) {
                // unreadable: the default size
            }
        }
        return new int[] {320, 240};
    }

    private static Map<String, String> formFields(String form) {
        final Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String firstField(String form) {
        final String pair = form.split("&", 2)[0];
        return URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
    }

    private static File uniqueFile(File folder, String name) {
        File file = new File(folder, name);
        for (int i = 1; file.exists(); i++) {
            final int dot = name.lastIndexOf('.');
            file = new File(folder, dot > 0 ? name.substring(0, dot) + '-' + i + name.substring(dot) : name + '-' + i);
        }
        return file;
    }

    private void sendFile(OutputStream out, File file) throws IOException {
        if (!file.isFile() || !file.getParentFile().equals(images) && !file.getParentFile().equals(documents)) {
            send(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final String type = Files.probeContentType(file.toPath());
        send(out, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void send(OutputStream out, int status, String type, byte[] content) throws IOException {
        final String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Request")
            + "\r\nContent-Type: " + type + "\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(content);
        out.flush();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String readLine(InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
