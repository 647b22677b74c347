// Part of the stand-in server (see StandInServer). To be written.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class LangHandler implements HttpHandler {
    public LangHandler(StandInServer server) {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.send(exchange, 404, new byte[0], "text/plain");
    }
}
