// Stand-in for the platform server (stubserver): GC2, the game constants.
//   GET /gc2/template-groups/{serviceCode}-v4/{version}?common=v4&sdkver=..&market=..&game=v4
// Headers GameCode (required), ServiceCode, eTag. The reply carries the constants of State XOR-ed
// with the DECKEY response header, the secret constants as RSA-OAEP(SHA-256) items under the
// private key that DECKEY holds (PKCS#8, Base64), the caller's geoIp, and an eTag of the constants:
// a request whose eTag matches gets errorCode 20000 (not changed) and no constants.
// It also puts the URL constants the SDK reads, each on this server (PlatformServer.BASE_URL);
// other route classes add or replace constants with State.putConstant in their register().
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public final class Gc2Routes implements Routes {
    static final Set<String> SERVICE_CODES = Set.of("netmarbles4", "nchina4");
    static final int NOT_CHANGED = 20000;

    private final KeyPair keyPair;
    private final String decKey;
    private State state;

    public Gc2Routes() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        decKey = Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
    }

    @Override
    public void register(PlatformServer server) {
        state = server.state();
        String base = PlatformServer.BASE_URL;
        // gateways (the SDK accepts only URLs its own check passes: lower case, no path)
        state.putConstant("gatewayUrl", base);
        state.putConstant("gatewayUrl_auth", base);
        state.putConstant("gatewayUrl_gc2", base);
        state.putConstant("gatewayUrl_webview", base);
        // logger and probes
        state.putConstant("loggerUrl", base + "/logger/v1/logs");
        state.putSecretConstant("loggerAuthentication", "Bearer " + State.randomHex(16));
        state.putConstant("useLogger", "true");
        state.putConstant("loggerSize", "100");
        state.putConstant("latencyUrl", base + "/latency");
        state.putConstant("ovenUrl", base + "/oven");
        // web views, terms, forum
        state.putConstant("noticeUrl", base + "/webview/notice");
        state.putConstant("webviewUrl", base + "/webview/page");
        state.putConstant("gameInfoUrl", base + "/webview/gameinfo");
        state.putConstant("gameGuideUrl", base + "/webview/gameguide");
        state.putConstant("couponUrl", base + "/webview/coupon");
        state.putConstant("consultUrl_v2", base + "/webview/customersupport/{pageType}/{gameCode}");
        state.putConstant("selfCertificationUrl", base + "/webview/selfcertification");
        state.putConstant("channel_connect_url", base + "/webview/channelconnect");
        state.putConstant("channelViewConf", "{\"defaultPopupEnable\":true,\"guestPopupEnable\":true,\"maxDefaultPopupCount\":3}");
        state.putConstant("forumServerUrl", base + "/forum");
        state.putConstant("forumApiUrl", base + "/forum/api");
        state.putConstant("forumWebViewUrl", base + "/forum/webview");
        state.putConstant("termsUrl", base + "/terms/v1");
        state.putConstant("agreementUrl", base + "/terms/v1/agreements");
        state.putConstant("termsPrivacyKRLink", base + "/terms/privacy/kr");
        state.putConstant("buyLimitUrl", base + "/webview/buylimit");
        // the game's buy limit applies where the stand-in stands
        state.putConstant("useBuyLimit", "true");
        state.putConstant("buyLimitCountries", Geo.LOCAL_COUNTRY);
        // and COPPA, with its adult age there
        state.putConstant("useCoppa", "true");
        state.putConstant("coppaCountries", "{\"" + Geo.LOCAL_COUNTRY + "\":14}");
        state.putConstant("coppaUrl", base + "/webview/coppa");
        state.putConstant("ageGateUrl", base + "/webview/agegate");
        state.putConstant("emailAuthUrl", base + "/emailauth");

        server.route("GET", "/gc2/template-groups/{group}/{version}", this::constants);
        server.route("GET", "/latency", ex -> ex.reply(204, null, new byte[0]));
    }

    private void constants(Exchange ex) throws Exception {
        String group = ex.param("group");
        String serviceCode = group.endsWith("-v4") ? group.substring(0, group.length() - 3) : "";
        String version = ex.param("version");
        String gameCode = ex.header("GameCode");
        if (!SERVICE_CODES.contains(serviceCode)) {
            ex.replyJson(404, Json.obj("errorCode", 404, "errorMessage", "unknown template group " + group));
            return;
        }
        if (gameCode == null || gameCode.isEmpty()) {
            ex.replyJson(400, Json.obj("errorCode", 400, "errorMessage", "GameCode header is missing"));
            return;
        }
        String sdkver = ex.query("sdkver");
        if (sdkver != null && !sdkver.equals(version)) {
            ex.replyJson(400, Json.obj("errorCode", 400, "errorMessage", "sdkver " + sdkver + " is not " + version));
            return;
        }

        Geo geo = Geo.of(ex.remoteAddress());
        Map<String, Object> geoIp = Json.obj(
                "clientIp", geo.clientIp,
                "geoLocation", geo.country,
                "isoCountry", geo.country,
                "isoCity", geo.isoCity,
                "cityName", geo.cityName,
                "countryName", geo.countryName);

        String constantsJson = Json.write(state.constants());
        Map<String, String> secrets = state.secretConstants();
        String checksum = sha256(serviceCode + "\n" + version + "\n" + ex.query("market") + "\n"
                + constantsJson + "\n" + Json.write(secrets));
        ex.setHeader("eTag", checksum);

        if (checksum.equals(ex.header("eTag"))) {
            ex.replyJson(Json.obj("errorCode", NOT_CHANGED, "errorMessage", "constants not changed",
                    "resultData", Json.obj("geoIp", geoIp)));
            return;
        }

        // each secret item is one "key":"value" member, the SDK joins them into an object
        List<Object> secretItems = new ArrayList<>();
        for (Map.Entry<String, String> e : secrets.entrySet()) {
            secretItems.add(encryptRsa(Json.write(e.getKey()) + ":" + Json.write(e.getValue())));
        }
        ex.setHeader("DECKEY", decKey);
        ex.replyJson(Json.obj("errorCode", 0, "errorMessage", "",
                "resultData", Json.obj(
                        "encConstants", xor(constantsJson, decKey),
                        "encSecretConstants", xor(Json.write(secretItems), decKey),
                        "geoIp", geoIp)));
    }

    private String encryptRsa(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic(),
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String xor(String text, String key) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            out.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return out.toString();
    }

    static String sha256(String text) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
