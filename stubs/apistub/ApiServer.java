// Stands in for the app's analysis API server (account.signUp, account.setFcmToken, analyze/*).
// Sentiment comes from the VADER analyzer (com.github.apanimesh061:vader-sentiment-analyzer).
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vader.sentiment.analyzer.SentimentAnalyzer;
import com.vader.sentiment.processor.TextProperties;
import com.vader.sentiment.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Form-encoded POSTs, JSON replies. Run: java apistub.ApiServer [port] (default 8765).
 */
public class ApiServer implements HttpHandler {

    private static final String[] EMOTIONS = {"anger", "fear", "disgust", "sadness"};
    private static final String[] EMOTION_STEMS = {"hat|ang|mad|furi|annoy|rag|kill", "fear|afraid|scar|worr|nervous|panic|terr",
            "disgust|gross|sick|nast|awful|ugl|horri|yuck", ""};

    private final HttpServer mServer;
    /** Accounts by email, each as the JSON object signUp returns. */
    private final Map<String, JsonObject> mAccounts = new LinkedHashMap<>();

    private ApiServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The FCM token stored for the account with this email, or null. */
    public synchronized String tokenOf(String email) {
        JsonObject account = mAccounts.get(email);
        return account == null || !account.has("fcm_regId") ? null : account.get("fcm_regId").getAsString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("ApiServer listening on http://localhost:" + port + "/");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        String message = params.get("message");
        JsonObject reply = new JsonObject();
        int status = 200;
        if (path.equals("account.signUp")) {
            reply = SignUp(params);
        } else if (path.equals("account.setFcmToken")) {
            reply = SetFcmToken(params);
        } else if (!path.startsWith("analyze/")) {
            status = 404;
            reply.addProperty("error", "Unknown method " + path);
        } else if (message == null || message.trim().isEmpty()) {
            status = 400;
            reply.addProperty("error", "Message is empty");
        } else {
            reply = Analyze(path.substring(8), message);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject SignUp(Map<String, String> params) {
        JsonObject account = new JsonObject();
        for (String key : new String[]{"email", "firstname", "lastname", "sex"}) {
            String value = params.get(key);
            if (value == null || value.trim().isEmpty())
                return Error(400, "Missing field: " + key);
            account.addProperty(key, value);
        }
        if (mAccounts.containsKey(params.get("email")))
            return Error(301, "Email already registered");
        account.addProperty("id", mAccounts.size() + 1);
        account.addProperty("fcm_regId", params.get("fcm_regId") == null ? "" : params.get("fcm_regId"));
        mAccounts.put(params.get("email"), account);
        JsonObject reply = Ok();
        reply.add("account", account);
        return reply;
    }

    private JsonObject SetFcmToken(Map<String, String> params) {
        for (JsonObject account : mAccounts.values()) {
            if (account.get("id").getAsString().equals(params.get("accountId"))) {
                account.addProperty("fcm_regId", params.get("fcm_regId"));
                return Ok();
            }
        }
        return Error(404, "Account not found");
    }

    /**
     * message: compound as -100..100 and {word, score}; google: (positive - negative) as
     * -100..100 and {keyword, score}; microsoft: compound as a 0..1 fraction; watson: compound
     * as -100..100, {text, relevance} and emotions. Word scores are VADER valences over 4.
     */
    private JsonObject Analyze(String method, String message) throws IOException {
        SentimentAnalyzer analyzer = new SentimentAnalyzer(message);
        analyzer.analyze();
        Map<String, Float> polarity = analyzer.getPolarity();
        double compound = polarity.get("compound");
        Map<String, Float> valences = Utils.getWordValenceDictionary();
        LinkedHashMap<String, Double> words = new LinkedHashMap<>();
        for (String token : new LinkedHashSet<>(new TextProperties(message).getWordsAndEmoticons())) {
            Float valence = valences.get(token.toLowerCase());
            if (valence != null)
                words.put(token.toLowerCase(), Round(Math.max(-1, Math.min(1, valence / 4.0))));
        }
        JsonObject reply = Ok();
        JsonArray keywords = new JsonArray();
        if (method.equals("microsoft")) {
            reply.addProperty("score", Round((compound + 1) / 2));
            return reply;
        } else if (method.equals("watson")) {
            reply.addProperty("score", Math.round(compound * 10000) / 100.0);
            JsonObject emotions = new JsonObject();
            emotions.addProperty("joy", Round(polarity.get("positive")));
            for (String emotion : EMOTIONS)
                emotions.addProperty(emotion, 0.0);
            // A negative word counts for the first emotion whose stems it matches, else sadness.
            for (Map.Entry<String, Double> word : words.entrySet()) {
                for (int i = 0; word.getValue() < 0 && i < EMOTIONS.length; i++) {
                    if (word.getKey().matches("(" + EMOTION_STEMS[i] + ").*")) {
                        emotions.addProperty(EMOTIONS[i], Math.max(emotions.get(EMOTIONS[i]).getAsDouble(), -word.getValue()));
                        break;
                    }
                }
                JsonObject keyword = new JsonObject();
                keyword.addProperty("text", word.getKey());
                keyword.addProperty("relevance", Math.abs(word.getValue()));
                keywords.add(keyword);
            }
            reply.add("emotions", emotions);
        } else {
            boolean google = method.equals("google");
            reply.addProperty("score", (int) Math.round((google ? polarity.get("positive") - polarity.get("negative") : compound) * 100));
            for (Map.Entry<String, Double> word : words.entrySet()) {
                JsonObject keyword = new JsonObject();
                keyword.addProperty(google ? "keyword" : "word", word.getKey());
                keyword.addProperty("score", word.getValue());
                keywords.add(keyword);
            }
        }
        reply.add("keywords", keywords);
        return reply;
    }

    private static double Round(double value) {
        return Math.round(value * 1000) / 1000.0;
    }

    private static JsonObject Ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        return reply;
    }

    private static JsonObject Error(int code, String description) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", true);
        reply.addProperty("error_code", code);
        reply.addProperty("error_description", description);
        return reply;
    }
}
