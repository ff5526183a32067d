// Stand-in for the maker's download server: licence check (always refused), app version, APK, encrypted reserved-portal list.
package stubs.server;

import stubs.server.StandInServers.Req;
import stubs.server.StandInServers.Resp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class DownloadServer implements StandInServers.Route {
    /** The .enc format the app decrypts (util/EncUtils): Base64(IV16 + AES-256-CBC/PKCS5), key PBKDF2-HMAC-SHA1. */
    private static final String SECRET = "0123456789abcdef0123456789abcdef";
    private static final String SALT = "abcdef0123456789abcdef0123456789";
    private static final int ITERATIONS = 65535;

    private final Map<String, Object> mApps;
    private final Object mReservedPortals;
    private final String mPrefix;
    private SecretKeySpec mKey;

    DownloadServer(Map<String, Object> makerJson, String downloadBase) {
        mApps = Json.map(makerJson.get("apps"));
        mReservedPortals = makerJson.get("reserved_portals");
        mPrefix = downloadBase.substring(downloadBase.indexOf("/", "http://".length()));
    }

    @Override
    public Resp handle(Req req) throws Exception {
        if (!req.path.startsWith(mPrefix)) return null;
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        switch (name) {
            case "check_product_mac.php":
                // The licence check: no MAC is licensed here, whatever is sent.
                return Resp.json(Json.obj("status", "FAIL", "error_code", "E1003"));
            case "check_app_version.php": {
                Map<String, Object> app = Json.map(mApps.get(req.p("a")));
                return app.isEmpty() ? Resp.json(Json.obj("status", "FAIL", "error_code", "unknown app: " + req.p("a")))
                        : Resp.json(app);
            }
            case "check_reserved_portal.json.enc":
                return Resp.text(200, "application/octet-stream", encrypt(Json.write(Json.obj("items", mReservedPortals))));
            default:
                for (Object app : mApps.values()) {
                    if (Json.str(Json.map(app), "app_name").equals(name)) {
                        return Resp.bytes("application/vnd.android.package-archive", apk(Json.map(app)));
                    }
                }
                return Resp.status(404, "Not found");
        }
    }

    private synchronized String encrypt(String text) throws Exception {
        if (mKey == null) {
            PBEKeySpec spec = new PBEKeySpec(SECRET.toCharArray(), SALT.getBytes(StandardCharsets.UTF_8), ITERATIONS, 256);
            mKey = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** A small zip (an APK's container) naming the version it stands for. */
    private static byte[] apk(Map<String, Object> app) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write((Json.str(app, "app_name") + " " + Json.str(app, "version_name") + " (" + Json.str(app, "version") + ")\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
