// Stands in for the servers the app talks to: the speed test's download file (setting download_url = base + "/download"),
// the outer-IP service (out_ip_url = base + "/ip") and the IP operator lookup (ip_url = base + "/ipNew?ip=").
// Run by hand: java stubs/host/java/com/valrobex/speed/host/StandInServer.java <port>
package com.valrobex.speed.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final long DOWNLOAD_LENGTH = 1L << 30;
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4 = Pattern.compile(OCTET + "(\\." + OCTET + "){3}");

    /** Starts the server on 127.0.0.1 and the port (0 = any free port); its base URL is http://127.0.0.1:getAddress().getPort(). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/download", StandInServer::download);
        server.createContext("/ip", ex -> send(ex, "text/plain; charset=utf-8", ex.getRemoteAddress().getAddress().getHostAddress()));
        server.createContext("/ipNew", StandInServer::ipNew);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
    }

    // Zero bytes from one buffer until the length is sent or the client stops reading.
    private static void download(HttpExchange ex) {
        byte[] buffer = new byte[64 * 1024];
        try {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, DOWNLOAD_LENGTH);
            OutputStream out = ex.getResponseBody();
            for (long sent = 0; sent < DOWNLOAD_LENGTH; sent += buffer.length) {
                out.write(buffer);
            }
        } catch (IOException e) {
            // the client closed the connection
        } finally {
            ex.close();
        }
    }

    private static void ipNew(HttpExchange ex) throws IOException {
        InetAddress address = literal(query(ex, "ip"));
        String json;
        if (address == null) {
            json = "{\"resultcode\":\"201\",\"reason\":\"错误的请求参数\",\"result\":null,\"error_code\":201901}";
        } else {
            String isp = address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress() ? "局域网" : "未知";
            json = "{\"resultcode\":\"200\",\"reason\":\"查询成功\",\"result\":{\"Country\":\"\","
                    + "\"Province\":\"\",\"City\":\"\",\"Isp\":\"" + isp + "\"},\"error_code\":0}";
        }
        send(ex, "application/json; charset=utf-8", json);
    }

    private static String query(HttpExchange ex, String name) {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    // The address an IP literal names, or null; names are never resolved (IPv6 is checked by URI's parser first).
    private static InetAddress literal(String ip) {
        try {
            if (ip != null && IPV4.matcher(ip).matches()) {
                return InetAddress.getByName(ip);
            }
            if (ip != null && ip.matches("[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*")) {
                new URI("http://[" + ip + "]/");
                return InetAddress.getByName("[" + ip + "]");
            }
        } catch (URISyntaxException | UnknownHostException e) {
            // not a literal
        }
        return null;
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
