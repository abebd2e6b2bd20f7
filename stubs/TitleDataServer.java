// Stand-in for the title-data server that MainActivity.RedirectInfoFetch asks (PlayFab's
// GetTitleData), which cannot be reached here. It keeps the title data in a JSON file whose keys
// (adlimit, appredirectconfig, crosspromo) each hold the JSON string the app parses again, and
// answers POST /Server/GetTitleData with {"code":200,"data":{"Data":<that file>}}.
// Run: java stubs/TitleDataServer.java PORT FILE   (loopback only)

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class TitleDataServer {
  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), Path.of(args[1]));
    System.out.println("title data on http://127.0.0.1:" + args[0] + "/Server/GetTitleData");
  }

  /** Serves [file] on 127.0.0.1:[port] (0 picks a free port) until stopped. */
  public static HttpServer start(int port, Path file) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/Server/GetTitleData", exchange -> {
      byte[] body;
      int status = 200;
      if (!"POST".equals(exchange.getRequestMethod())) {
        status = 405;
        body = new byte[0];
      } else {
        String data = Files.readString(file).trim();
        body = ("{\"code\":200,\"data\":{\"Data\":" + data + "}}").getBytes(StandardCharsets.UTF_8);
      }
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server;
  }
}
