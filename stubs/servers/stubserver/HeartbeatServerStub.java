/*
 * Stand-in for the anti-addiction heartbeat server. Started with an interval and an allowance in
 * seconds, it answers each heartbeat (gid, uid, token, duration) with code 200, a token, that
 * interval and time_remaining = the allowance less the duration last reported; once nothing
 * remains it answers 100. It keeps the fields of every heartbeat it received.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HeartbeatServerStub extends StubServer {
    public static final String PATH = "/online/heartbeat";
    private final int interval;
    private final int allowance;
    private final List<Map<String, String>> heartbeats = new ArrayList<>();

    public HeartbeatServerStub(int interval, int allowance) throws IOException {
        super(PATH);
        this.interval = interval;
        this.allowance = allowance;
    }

    /** The heartbeat address, for the setting hykb.heartbeat.url. */
    public String url() {
        return address() + PATH;
    }

    public synchronized List<Map<String, String>> heartbeats() {
        return new ArrayList<>(heartbeats);
    }

    @Override
    protected synchronized String answer(String path, HttpExchange exchange) throws IOException {
        Map<String, String> heartbeat = fields(body(exchange));
        heartbeats.add(heartbeat);
        long remaining = allowance - Long.parseLong(heartbeat.getOrDefault("duration", "0"));
        if (remaining <= 0) {
            return "{\"code\":100,\"message\":\"no play time left\",\"result\":{}}";
        }
        return "{\"code\":200,\"message\":\"ok\",\"result\":{\"token\":\"" + UUID.randomUUID()
                + "\",\"interval\":" + interval + ",\"time_remaining\":" + remaining + "}}";
    }
}
