// Stand-in for the platform server (stubserver): the speech-to-text service the UE4 bridge calls
// (POST https://speech.googleapis.com/v1/speech:recognize?key=...). It recognises no words: it reads
// the LINEAR16 audio it is sent and answers, in the service's response shape, with a transcript
// that describes what it read (sample count, rate, length and CRC-32 of the audio bytes). A request
// without a key, with another encoding or with unreadable audio gets the service's error shape.
package stubserver;

import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

public final class SpeechRoutes implements Routes {

    @Override
    public void register(PlatformServer server) {
        server.route("POST", "/v1/speech:recognize", this::recognize);
    }

    private static void error(Exchange ex, int status, String reason, String message) throws Exception {
        ex.replyJson(status, Json.obj("error", Json.obj("code", status, "message", message, "status", reason)));
    }

    @SuppressWarnings("unchecked")
    private void recognize(Exchange ex) throws Exception {
        // Only a key query parameter is accepted here, unlike the real service, which also accepts
        // an OAuth bearer token in the Authorization header.
        String key = ex.query("key");
        if (key == null || key.isEmpty()) {
            error(ex, 403, "PERMISSION_DENIED", "The request is missing a valid API key.");
            return;
        }
        Map<String, Object> body = ex.json();
        Object config = body.get("config");
        Object audio = body.get("audio");
        if (!(config instanceof Map) || !(audio instanceof Map)) {
            error(ex, 400, "INVALID_ARGUMENT", "config and audio are required.");
            return;
        }
        Map<String, Object> cfg = (Map<String, Object>) config;
        Object encoding = cfg.get("encoding");
        Object rate = cfg.get("sampleRateHertz");
        Object language = cfg.get("languageCode");
        Object content = ((Map<String, Object>) audio).get("content");
        // Only LINEAR16 passes here, unlike the real service, which also accepts other encodings
        // such as FLAC and MULAW.
        if (!"LINEAR16".equals(encoding)) {
            error(ex, 400, "INVALID_ARGUMENT", "Invalid recognition 'config': unsupported encoding " + encoding + ".");
            return;
        }
        if (!(rate instanceof Long) || (Long) rate <= 0) {
            error(ex, 400, "INVALID_ARGUMENT", "Invalid recognition 'config': bad sample rate hertz.");
            return;
        }
        if (!(language instanceof String) || ((String) language).isEmpty()) {
            error(ex, 400, "INVALID_ARGUMENT", "Invalid recognition 'config': missing language code.");
            return;
        }
        if (!(content instanceof String)) {
            error(ex, 400, "INVALID_ARGUMENT", "RecognitionAudio not set.");
            return;
        }
        byte[] pcm;
        try {
            pcm = Base64.getDecoder().decode((String) content);
        } catch (IllegalArgumentException e) {
            error(ex, 400, "INVALID_ARGUMENT", "Invalid value at 'audio.content' (TYPE_BYTES), Base64 decoding failed.");
            return;
        }
        long samples = pcm.length / 2;
        if (samples == 0) {
            // nothing was said: the service answers without results
            ex.replyJson(Json.obj());
            return;
        }
        long hertz = (Long) rate;
        long millis = samples * 1000 / hertz;
        CRC32 crc = new CRC32();
        crc.update(pcm);
        String transcript = String.format(Locale.ROOT, "%d samples at %d Hz (%d ms), crc32 %08x",
                samples, hertz, millis, crc.getValue());
        String endTime = String.format(Locale.ROOT, "%d.%03ds", millis / 1000, millis % 1000);
        ex.replyJson(Json.obj(
                "results", List.of(Json.obj(
                        "alternatives", List.of(Json.obj("transcript", transcript)),
                        "resultEndTime", endTime,
                        "languageCode", ((String) language).toLowerCase(Locale.ROOT))),
                "totalBilledTime", ((millis + 999) / 1000) + "s"));
    }
}
