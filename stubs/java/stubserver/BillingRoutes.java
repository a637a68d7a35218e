// Stand-in for the billing server (stubserver route class): the product list, transactions the game
// server registers, pre-verification of market purchases, remaining (undelivered) transactions,
// delivery for the game server, and subscriptions (initialize, verify, info). Every answer is
// checked against the server's own records: its players and tokens (State), its catalogue, the
// transactions and subscription orders it issued, and the obfuscated account id, which must be
// the player id encrypted with the iapKey/iapIv it hands out as GC2 constants.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BillingRoutes implements Routes {
    static final String BASE = "/billing";

    /** Pre-verify and delivery results: 0 accepted, 2 already processed; the others refuse. */
    static final int OK = 0, ALREADY = 2, NOT_REGISTERED = 9001, OTHER_PLAYER = 9002, OTHER_PRODUCT = 9003,
            OTHER_ACCOUNT = 9004, OTHER_PURCHASE = 9005, NOT_VERIFIED = 9006;

    /** One product of the catalogue. */
    static final class Product {
        final String itemId, storeProductId, name, kindType, productGroupId, marketGroupId, currency;
        final long amount;

        Product(String itemId, String storeProductId, String name, String kindType, String productGroupId,
                String marketGroupId, long amount, String currency) {
            this.itemId = itemId;
            this.storeProductId = storeProductId;
            this.name = name;
            this.kindType = kindType;
            this.productGroupId = productGroupId;
            this.marketGroupId = marketGroupId;
            this.amount = amount;
            this.currency = currency;
        }
    }

    /** A transaction registered for a player, or a subscription order. */
    static final class Transaction {
        final long id;
        final String playerId, profileId;
        final Product product;
        final long createdAt = System.currentTimeMillis();
        String token, marketTID = "", currencyOnMarket = "", amountMicrosOnMarket = "";
        boolean preVerified, delivered;

        Transaction(long id, String playerId, Product product, String profileId) {
            this.id = id;
            this.playerId = playerId;
            this.product = product;
            this.profileId = profileId;
        }
    }

    private final Map<String, Product> catalogue = new LinkedHashMap<>();
    private final Map<Long, Transaction> transactions = new LinkedHashMap<>();
    private final AtomicLong nextId = new AtomicLong(100000000000L + State.random().nextInt(1000000) * 100000L);
    private final byte[] iapKey = new byte[16];
    private final byte[] iapIv = new byte[16];
    private State state;

    public BillingRoutes() {
        catalogue.put("1001", new Product("1001", "gem_100", "100 Gems", "D", "", "", 1200, "KRW"));
        catalogue.put("1002", new Product("1002", "gem_500", "500 Gems", "D", "", "", 5900, "KRW"));
        catalogue.put("2001", new Product("2001", "vip-monthly", "VIP Monthly", "S", "G2001", "vip_monthly", 11000, "KRW"));
        State.random().nextBytes(iapKey);
        State.random().nextBytes(iapIv);
    }

    @Override
    public void register(PlatformServer server) {
        state = server.state();
        state.putConstant("iapServerUrl", PlatformServer.BASE_URL + BASE);
        state.putSecretConstant("iapKey", Base64.getEncoder().encodeToString(iapKey));
        state.putSecretConstant("iapIv", Base64.getEncoder().encodeToString(iapIv));
        server.route("POST", BASE + "/v1/iap/skus", this::skus);
        server.route("POST", BASE + "/v1/iap/regist", this::regist);
        server.route("POST", BASE + "/v1/iap/preverify", this::preVerify);
        server.route("GET", BASE + "/v1/iap/remains", this::remains);
        server.route("POST", BASE + "/v1/iap/deliver", this::deliver);
        server.route("POST", BASE + "/v1/subscriptions/initialize", this::subscriptionInitialize);
        server.route("POST", BASE + "/v1/subscriptions/verify", this::subscriptionVerify);
        server.route("GET", BASE + "/v1/subscriptions", this::subscriptionInfo);
    }

    /** The signed-in player of the token header, or null after answering 401. */
    private State.Player player(Exchange ex, String tokenHeader, String playerId) throws Exception {
        State.Player player = state.playerByToken(ex.header(tokenHeader));
        if (player == null || (playerId != null && !player.playerId.equals(playerId))) {
            ex.replyJson(401, Json.obj("errorCode", 401, "errorMessage", "invalid " + tokenHeader));
            return null;
        }
        return player;
    }

    private void skus(Exchange ex) throws Exception {
        Map<String, Object> body = ex.json();
        if (player(ex, "accessToken", (String) body.get("userKey")) == null) return;
        List<Object> list = new ArrayList<>();
        if ("googleplay".equals(body.get("storeCd"))) {
            for (Product p : catalogue.values()) {
                list.add(Json.obj("PRODUCT_NO", p.itemId, "STORE_PRODUCT_NO", p.storeProductId, "PRODUCT_NAME", p.name,
                        "PRODUCT_NOTE", "", "DISP_AMOUNT", String.valueOf(p.amount), "AMOUNT_MICROS", p.amount * 1000000L,
                        "CURRENCY_CD", p.currency, "CURRENCY_SYMBOL", "\u20a9", "KIND_TYPE", p.kindType,
                        "PRODUCT_GROUP_ID", p.productGroupId, "MARKET_GROUP_ID", p.marketGroupId,
                        "TARGET_TYPE", "PID", "DISCOUNT_TARGET_TYPE", "PID"));
            }
        }
        ex.replyJson(Json.obj("resCode", 0, "skuList", list));
    }

    /** The game server registers a purchase of itemId; the answer is the purchase data for the client. */
    private synchronized void regist(Exchange ex) throws Exception {
        State.Player player = state.player(ex.form("userKey"));
        Product product = catalogue.get(ex.form("itemId"));
        if (player == null || product == null || product.kindType.equals("S")) {
            ex.replyJson(Json.obj("resCode", NOT_REGISTERED, "errorMessage", "unknown player or item"));
            return;
        }
        Transaction tx = new Transaction(nextId.incrementAndGet(), player.playerId, product, State.randomHex(8));
        transactions.put(tx.id, tx);
        String applicationId = ex.form("applicationId");
        ex.replyJson(Json.obj("resCode", 0, "transactionId", String.valueOf(tx.id), "applicationId",
                applicationId == null ? "" : applicationId, "productId", product.storeProductId, "itemId", product.itemId,
                "kindType", product.kindType, "amount", product.amount, "currencyUnit", product.currency,
                "profileId", tx.profileId));
    }

    @SuppressWarnings("unchecked")
    private synchronized void preVerify(Exchange ex) throws Exception {
        State.Player player = player(ex, "accessToken", ex.form("userKey"));
        if (player == null) return;
        List<Object> results = new ArrayList<>();
        for (Object item : (List<Object>) Json.parse(ex.form("purchases"))) {
            Map<String, Object> purchase = (Map<String, Object>) item;
            long id = number(purchase.get("transactionId"));
            Transaction tx = transactions.get(id);
            String token = String.valueOf(purchase.get("token"));
            Map<String, Object> market = Json.parseObject(orEmpty(purchase.get("originalJsonOnMarket"), "{}"));
            int result;
            if (tx == null || tx.product.kindType.equals("S")) {
                result = NOT_REGISTERED;
            } else if (!tx.playerId.equals(player.playerId)) {
                result = OTHER_PLAYER;
            } else if (!tx.product.storeProductId.equals(purchase.get("productId"))) {
                result = OTHER_PRODUCT;
            } else if (!player.playerId.equals(decrypt(orEmpty(market.get("obfuscatedAccountId"), "")))) {
                result = OTHER_ACCOUNT;
            } else if (token.isEmpty() || (tx.token != null && !tx.token.equals(token))) {
                result = OTHER_PURCHASE;
            } else {
                result = tx.preVerified ? ALREADY : OK;
                tx.token = token;
                tx.marketTID = orEmpty(purchase.get("marketTID"), "");
                tx.currencyOnMarket = orEmpty(purchase.get("currencyCodeOnMarket"), "");
                tx.amountMicrosOnMarket = orEmpty(purchase.get("amountMicrosOnMarket"), "");
                tx.preVerified = true;
            }
            results.add(Json.obj("transactionId", String.valueOf(id), "originalTransactionId", "0",
                    "userKey", player.playerId, "result", result, "resultCode", result,
                    "itemId", tx == null ? "" : tx.product.itemId, "productId", orEmpty(purchase.get("productId"), ""),
                    "storeType", "googleplay", "itemAmt", tx == null ? 0 : tx.product.amount,
                    "itemCurrencyCode", tx == null ? "" : tx.product.currency,
                    "currencyCodeOnMarket", orEmpty(purchase.get("currencyCodeOnMarket"), ""),
                    "amountMicrosOnMarket", orEmpty(purchase.get("amountMicrosOnMarket"), "")));
        }
        ex.replyJson(Json.obj("resCode", 0, "results", results));
    }

    /** Pre-verified transactions of the player that the game has not delivered yet. */
    private synchronized void remains(Exchange ex) throws Exception {
        State.Player player = player(ex, "accessToken", ex.query("userKey"));
        if (player == null) return;
        List<Object> results = new ArrayList<>();
        for (Transaction tx : transactions.values()) {
            if (tx.playerId.equals(player.playerId) && tx.preVerified && !tx.delivered && !tx.product.kindType.equals("S")) {
                results.add(Json.obj("transactionId", String.valueOf(tx.id), "productId", tx.product.storeProductId,
                        "currencyCodeOnMarket", tx.currencyOnMarket, "amountMicrosOnMarket", tx.amountMicrosOnMarket,
                        "marketTID", tx.marketTID.isEmpty() ? tx.token : tx.marketTID,
                        "date", String.valueOf(tx.createdAt), "storeCountry", ""));
            }
        }
        ex.replyJson(Json.obj("resCode", 0, "results", results));
    }

    /**
     * The game server delivers the items of pre-verified transactions (JSON: userKey,
     * transactionIds); the answer is what the game hands to the client's consume.
     */
    @SuppressWarnings("unchecked")
    private synchronized void deliver(Exchange ex) throws Exception {
        Map<String, Object> body = ex.json();
        List<Object> results = new ArrayList<>();
        for (Object item : (List<Object>) body.get("transactionIds")) {
            long id = number(item);
            Transaction tx = transactions.get(id);
            int result;
            if (tx == null) {
                result = NOT_REGISTERED;
            } else if (!tx.playerId.equals(body.get("userKey"))) {
                result = OTHER_PLAYER;
            } else if (!tx.preVerified) {
                result = NOT_VERIFIED;
            } else {
                result = tx.delivered ? ALREADY : OK;
                tx.delivered = true;
            }
            results.add(Json.obj("transactionId", String.valueOf(id), "result", result, "paymentState", 1));
        }
        ex.replyJson(Json.obj("resCode", 0, "results", results));
    }

    private synchronized void subscriptionInitialize(Exchange ex) throws Exception {
        Map<String, Object> body = ex.json();
        State.Player player = player(ex, "gameToken", (String) body.get("playerId"));
        if (player == null) return;
        Product product = catalogue.get(body.get("itemId"));
        if (product == null || !product.kindType.equals("S")) {
            ex.replyJson(404, Json.obj("errorCode", 404, "errorMessage", "no subscription " + body.get("itemId")));
            return;
        }
        Transaction order = new Transaction(nextId.incrementAndGet(), player.playerId, product, State.randomHex(8));
        transactions.put(order.id, order);
        ex.replyJson(Json.obj("orderId", String.valueOf(order.id), "marketProductCode", product.storeProductId,
                "type", "SUBSCRIPTION", "productGroupId", product.productGroupId, "marketGroupId", product.marketGroupId,
                "profileId", order.profileId, "productCode", product.itemId, "amount", product.amount,
                "currencyCode", product.currency));
    }

    /** Orders with an orderId must be this player's; an order without one is found by its token. */
    @SuppressWarnings("unchecked")
    private synchronized void subscriptionVerify(Exchange ex) throws Exception {
        Map<String, Object> body = ex.json();
        State.Player player = player(ex, "gameToken", (String) body.get("playerId"));
        if (player == null) return;
        List<Object> receipts = new ArrayList<>();
        for (Object item : (List<Object>) body.get("orders")) {
            Map<String, Object> order = (Map<String, Object>) item;
            String token = orEmpty(order.get("token"), "");
            String orderId = orEmpty(order.get("orderId"), "");
            Transaction tx = orderId.isEmpty() ? subscriptionByToken(player.playerId, token) : transactions.get(number(orderId));
            int status;
            if (tx == null || !tx.product.kindType.equals("S")) {
                status = NOT_REGISTERED;
            } else if (!tx.playerId.equals(player.playerId)) {
                status = OTHER_PLAYER;
            } else if (token.isEmpty() || (tx.token != null && !tx.token.equals(token))) {
                status = OTHER_PURCHASE;
            } else {
                status = tx.preVerified ? ALREADY : OK;
                tx.token = token;
                tx.preVerified = true;
            }
            receipts.add(Json.obj("status", status, "purchase", Json.obj("purchaseToken", token,
                    "orderId", tx == null ? 0 : tx.id, "transactionId", "", "marketCode", "googleplay",
                    "products", order.get("products"))));
        }
        ex.replyJson(Json.obj("receipts", receipts));
    }

    private Transaction subscriptionByToken(String playerId, String token) {
        for (Transaction tx : transactions.values()) {
            if (tx.product.kindType.equals("S") && tx.playerId.equals(playerId) && token.equals(tx.token)) return tx;
        }
        return null;
    }

    private synchronized void subscriptionInfo(Exchange ex) throws Exception {
        State.Player player = player(ex, "gameToken", ex.query("playerId"));
        if (player == null) return;
        List<Object> subscriptions = new ArrayList<>();
        for (Transaction tx : transactions.values()) {
            if (tx.product.kindType.equals("S") && tx.playerId.equals(player.playerId) && tx.preVerified) {
                subscriptions.add(Json.obj("productGroupId", tx.product.productGroupId, "productCode", tx.product.itemId,
                        "status", "ACTIVE", "startTime", tx.createdAt, "endTime", tx.createdAt + 30L * 24 * 3600 * 1000,
                        "marketCode", "googleplay", "marketOrderId", tx.token, "autoRenew", true));
            }
        }
        ex.replyJson(Json.obj("resultData", Json.obj("playerId", player.playerId, "gameCode", ex.header("gameCode"),
                "subscriptions", subscriptions)));
    }

    /** The player id in an obfuscated account id (AES/CBC/PKCS5 with iapKey/iapIv), or null. */
    private String decrypt(String obfuscatedAccountId) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(iapKey, "AES"), new IvParameterSpec(iapIv));
            return new String(cipher.doFinal(Base64.getDecoder().decode(obfuscatedAccountId)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static long number(Object value) {
        try {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String orEmpty(Object value, String empty) {
        return value == null || String.valueOf(value).isEmpty() ? empty : String.valueOf(value);
    }
}
