// Part of the stand-in server (see StandInServer): the sign-in server, which always refuses. It reads
// AuthTask's POST (a ServerLoginBean in JSON) and answers st 1 with the code of BaseLoginActivity that
// fits what was sent: 2 for a wrong user agent, 90 for a request it cannot read or without a user id,
// 3 for a session refresh (it holds no sessions), 6 for an id and password (it knows no users).
// It never answers a session, a key or a valid period.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.arnx.jsonic.JSON;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AuthHandler implements HttpHandler {
    /** Requests answered so far. */
    public static final AtomicInteger ASKED = new AtomicInteger();

    public AuthHandler() {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ASKED.incrementAndGet();
        int cd;
        try {
            Map<?, ?> login = JSON.decode(StandInServer.body(exchange), Map.class);
            if (!"VLJWordBook".equals(exchange.getRequestHeaders().getFirst("User-Agent"))) {
                cd = 2;
            } else if (empty(login.get("uid"))) {
                cd = 90;
            } else if (empty(login.get("pwd"))) {
                cd = empty(login.get("session_id")) ? 90 : 3;
            } else {
                cd = 6;
            }
        } catch (RuntimeException e) {
            cd = 90;
        }
        String reply = "{\"st\":1,\"cd\":" + cd + ",\"msg\":\"refused\"}";
        StandInServer.send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static boolean empty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
