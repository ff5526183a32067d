// Stand-in for the Sto device-profile server (getallbymac) and the OpenVPN profile its data names.
package stubs.server;

import stubs.server.StandInServers.Req;
import stubs.server.StandInServers.Resp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StoServer implements StandInServers.Route {
    private final List<Map<String, Object>> mProfiles;
    private final List<Object> mOvpn;

    StoServer(Map<String, Object> stoJson) {
        mProfiles = Json.maps(stoJson.get("profiles"));
        mOvpn = Json.list(stoJson.get("ovpn"));
    }

    @Override
    public Resp handle(Req req) {
        if (req.path.equals("/api/vpn/client.ovpn")) {
            List<String> lines = new ArrayList<>();
            for (Object line : mOvpn) lines.add(line.toString());
            return Resp.text(200, "application/x-openvpn-profile", String.join("\n", lines) + "\n");
        }
        if (!req.path.startsWith("/api/profiles/")) return null;
        if (req.header("api-key").isEmpty()) {
            Resp resp = Resp.json(Json.obj("apiResult", 0, "message", "api-key header required", "data", null));
            return new Resp(401, resp.type, resp.body);
        }
        if (!req.path.equals("/api/profiles/getallbymac")) {
            Resp resp = Resp.json(Json.obj("apiResult", 0, "message", "Unknown call", "data", null));
            return new Resp(404, resp.type, resp.body);
        }
        String mac = req.p("mac");
        Map<String, Object> match = null;
        for (Map<String, Object> p : mProfiles) {
            List<Object> models = Json.list(p.get("modelids"));
            boolean modelOk = models.isEmpty() || models.stream().anyMatch(m -> m.toString().equals(req.p("modelid")));
            if (modelOk && Json.str(p, "mac").equalsIgnoreCase(mac)) {
                match = p;
                break;
            }
            if (modelOk && match == null && Json.str(p, "mac").equals("*") && !mac.isEmpty()) match = p;
        }
        return match == null
                ? Resp.json(Json.obj("apiResult", 0, "message", "No profile for " + mac + " / model " + req.p("modelid"), "data", null))
                : Resp.json(Json.obj("apiResult", 1, "message", "OK", "data", match.get("data")));
    }
}
