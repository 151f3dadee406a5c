package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The routes of the book and series pages and of VIP: book data with the user's state of it,
 * comments, favourites, reading state, purchases, the books' files, series, pay orders and VIP
 * plans. Payment never reaches this server (WeChat Pay is a stand-in that moves no money), so
 * orders stay unpaid: a book that is not free is refused to a buyer as "未支付", and no one becomes
 * VIP by paying. The whole file of a book is served only to a user who may read it (free, bought,
 * VIP book for a VIP); its trial part to anyone.
 */
class BookRoutes {

    private static final int TYPE_TRIAL = 12;

    private final BackendServer server;
    private final JsonObject data;
    private final File files;
    private final Map<Integer, Set<Integer>> favorites = new HashMap<>();
    private final Map<Integer, Set<Integer>> reads = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private int nextOrder = 1;

    BookRoutes(BackendServer server, File home) {
        this.server = server;
        this.data = server.getData();
        this.files = new File(home, "files");
    }

    void register() {
        server.route("book/getBookData", (p, body) -> bookData(p));
        server.route("book/getReviews", (p, body) -> reviews(p));
        server.route("book/sendComment", (p, body) -> sendComment(p));
        server.route("book/favorite", (p, body) -> favorite(p));
        server.route("book/getReadState", (p, body) -> readState(p));
        server.route("book/purchase", (p, body) -> purchase(p));
        server.route("book/file", (p, body) -> bookFile(p));
        server.route("series/getDetail", (p, body) -> seriesDetail(p));
        server.route("series/getInfo", (p, body) -> seriesInfo(p));
        server.route("series/purchase", (p, body) -> seriesPurchase(p));
        server.route("pay/createOrder", (p, body) -> createOrder(p));
        server.route("vip/getCategories", (p, body) -> StoreRoutes.ok(data.getAsJsonObject("vip")));
        server.route("vip/getStatus", (p, body) -> StoreRoutes.ok(vip(userId(p))));
    }

    private static int userId(Map<String, String> params) {
        String id = params.get("user_id");
        return id == null || id.isEmpty() ? -1 : Integer.parseInt(id);
    }

    private static int intParam(Map<String, String> params, String key) {
        return Integer.parseInt(params.get(key));
    }

    private JsonObject findBook(int id) {
        for (JsonElement book : data.getAsJsonArray("books")) {
            if (book.getAsJsonObject().get("id").getAsInt() == id) {
                return book.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findSeries(int id) {
        for (JsonElement series : data.getAsJsonArray("series")) {
            if (series.getAsJsonObject().get("id").getAsInt() == id) {
                return series.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray comments(int bookId) {
        JsonObject all = data.getAsJsonObject("comments");
        if (!all.has(String.valueOf(bookId))) {
            all.add(String.valueOf(bookId), new JsonArray());
        }
        return all.getAsJsonArray(String.valueOf(bookId));
    }

    private boolean bought(int userId, int bookId) {
        JsonArray owned = data.getAsJsonObject("purchases").getAsJsonArray(String.valueOf(userId));
        return owned != null && owned.contains(new JsonPrimitive(bookId));
    }

    private void recordPurchase(int userId, int bookId) {
        JsonObject purchases = data.getAsJsonObject("purchases");
        if (!purchases.has(String.valueOf(userId))) {
            purchases.add(String.valueOf(userId), new JsonArray());
        }
        if (!bought(userId, bookId)) {
            purchases.getAsJsonArray(String.valueOf(userId)).add(bookId);
        }
    }

    private static boolean isFree(JsonObject book) {
        return Double.parseDouble(book.get("price").getAsString()) == 0;
    }

    /**
     * The user's VIP state, kept in the data's "vipStatus" (user id to {vip_state, vip_out_time}),
     * where the VIP store reads it too.
     */
    private JsonObject vip(int userId) {
        if (!data.has("vipStatus")) {
            data.add("vipStatus", new JsonObject());
        }
        JsonObject states = data.getAsJsonObject("vipStatus");
        if (!states.has(String.valueOf(userId))) {
            JsonObject status = new JsonObject();
            status.addProperty("vip_state", 0);
            states.add(String.valueOf(userId), status);
        }
        return states.getAsJsonObject(String.valueOf(userId));
    }

    private boolean mayRead(int userId, JsonObject book) {
        return isFree(book) || bought(userId, book.get("id").getAsInt())
                || (book.has("vip") && book.get("vip").getAsInt() == 1 && vip(userId).get("vip_state").getAsInt() == 1)
                || (book.has("library") && book.get("library").getAsBoolean() && partner(userId));
    }

    /**
     * Whether the user is a partner library's member: one of the data's "accounts" marked so.
     */
    private boolean partner(int userId) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            JsonObject user = account.getAsJsonObject();
            if (user.get("id").getAsInt() == userId && user.has("partner") && user.get("partner").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The book as the user sees it: its files' addresses, whether the user bought it and keeps it
     * as a favourite, and counts from the comments and favourites.
     */
    private JsonObject userBook(JsonObject stored, int userId) {
        JsonObject book = stored.deepCopy();
        int id = book.get("id").getAsInt();
        book.addProperty("file_url", "book/file/book_id/" + id + "/type/1");
        if (book.has("trial") && book.get("trial").getAsBoolean()) {
            book.addProperty("trial_url", "book/file/book_id/" + id + "/type/" + TYPE_TRIAL);
        }
        book.remove("trial");
        book.addProperty("pay_status", bought(userId, id) ? 1 : 0);
        int favoriteCount = book.get("favorites_count").getAsInt();
        boolean favorited = false;
        for (Map.Entry<Integer, Set<Integer>> entry : favorites.entrySet()) {
            if (entry.getValue().contains(id)) {
                favoriteCount++;
                favorited |= entry.getKey() == userId;
            }
        }
        book.addProperty("favorites_count", favoriteCount);
        book.addProperty("favorited", favorited);
        JsonArray comments = comments(id);
        double total = 0;
        for (JsonElement comment : comments) {
            total += comment.getAsJsonObject().get("score").getAsDouble();
        }
        book.addProperty("raters", String.valueOf(comments.size()));
        book.addProperty("score_average", comments.size() == 0 ? "0" : String.format(Locale.US, "%.1f", total / comments.size()));
        return book;
    }

    private Object bookData(Map<String, String> p) {
        JsonObject book = findBook(intParam(p, "book_id"));
        if (book == null) {
            return StoreRoutes.error(404, "图书不存在");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", 200);
        answer.add("book", userBook(book, userId(p)));
        return answer;
    }

    /**
     * The newest comments first, count of them, older than "before" when it is given; with the
     * share of scores of 4 or more among all the book's comments.
     */
    private Object reviews(Map<String, String> p) {
        JsonArray all = comments(intParam(p, "book_id"));
        int count = p.containsKey("count") ? intParam(p, "count") : 10;
        String before = p.get("before");
        JsonArray page = new JsonArray();
        int high = 0;
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject comment = all.get(i).getAsJsonObject();
            if (comment.get("score").getAsInt() >= 4) {
                high++;
            }
            if (page.size() < count && (before == null || comment.get("creation_time").getAsString().compareTo(before) < 0)) {
                page.add(comment);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", 200);
        answer.addProperty("score_ratio", all.size() == 0 ? "0%" : (high * 100 / all.size()) + "%");
        answer.add("comments", page);
        return answer;
    }

    private Object sendComment(Map<String, String> p) {
        int userId = userId(p);
        int score = p.containsKey("score") ? intParam(p, "score") : 0;
        String text = p.get("comment");
        if (userId <= 0) {
            return StoreRoutes.error(401, "请先登录");
        }
        if (findBook(intParam(p, "book_id")) == null) {
            return StoreRoutes.error(404, "图书不存在");
        }
        if (text == null || text.trim().isEmpty() || score < 1 || score > 5) {
            return StoreRoutes.error(400, "请填写评论和评分");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("user_id", userId);
        comment.addProperty("user_name", p.get("user_name"));
        comment.addProperty("score", String.valueOf(score));
        comment.addProperty("creation_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        comment.addProperty("comment", text.trim());
        comments(intParam(p, "book_id")).add(comment);
        return StoreRoutes.ok(new JsonObject());
    }

    private Object favorite(Map<String, String> p) {
        int userId = userId(p);
        int bookId = intParam(p, "book_id");
        if (userId <= 0) {
            return StoreRoutes.error(401, "请先登录");
        }
        if (findBook(bookId) == null) {
            return StoreRoutes.error(404, "图书不存在");
        }
        Set<Integer> mine = favorites.computeIfAbsent(userId, k -> new HashSet<>());
        if ("1".equals(p.get("favorite"))) {
            mine.add(bookId);
        } else {
            mine.remove(bookId);
        }
        return StoreRoutes.ok(new JsonObject());
    }

    private Object readState(Map<String, String> p) {
        Set<Integer> read = reads.get(userId(p));
        JsonObject answer = new JsonObject();
        answer.addProperty("state", read != null && read.contains(intParam(p, "book_id")) ? 1 : 0);
        return StoreRoutes.ok(answer);
    }

    private boolean paidOrder(int userId, String goodsType, int goodsId) {
        for (JsonObject order : orders.values()) {
            if (order.get("user_id").getAsInt() == userId && order.get("goods_type").getAsString().equals(goodsType)
                    && order.get("goods_id").getAsInt() == goodsId && order.get("paid").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A free book is the user's for the asking; any other only after its order is paid.
     */
    private Object purchase(Map<String, String> p) {
        int userId = userId(p);
        JsonObject book = findBook(intParam(p, "book_id"));
        if (userId <= 0) {
            return StoreRoutes.error(401, "请先登录");
        }
        if (book == null) {
            return StoreRoutes.error(404, "图书不存在");
        }
        if (!isFree(book) && !paidOrder(userId, "book", book.get("id").getAsInt())) {
            return StoreRoutes.error(402, "未支付");
        }
        recordPurchase(userId, book.get("id").getAsInt());
        return StoreRoutes.ok(new JsonObject());
    }

    /**
     * The file's bytes; a refused or unknown file fails the request.
     */
    private Object bookFile(Map<String, String> p) throws Exception {
        int userId = userId(p);
        JsonObject book = findBook(intParam(p, "book_id"));
        int type = intParam(p, "type");
        if (book == null) {
            throw new IllegalArgumentException("no such book");
        }
        int id = book.get("id").getAsInt();
        if (type == TYPE_TRIAL) {
            return Files.readAllBytes(new File(files, "trial_" + id + ".epub").toPath());
        }
        if (!mayRead(userId, book)) {
            throw new IllegalStateException("未购买");
        }
        reads.computeIfAbsent(userId, k -> new HashSet<>()).add(id);
        return Files.readAllBytes(new File(files, "book_" + id + ".epub").toPath());
    }

    private JsonObject userSeries(JsonObject stored, int userId) {
        JsonObject series = stored.deepCopy();
        series.addProperty("purchased", paidOrder(userId, "series", series.get("id").getAsInt()));
        return series;
    }

    private Object seriesDetail(Map<String, String> p) {
        JsonObject series = findSeries(Integer.parseInt(p.get("series_id")));
        if (series == null) {
            return StoreRoutes.error(404, "系列不存在");
        }
        int userId = userId(p);
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement book : data.getAsJsonArray("books")) {
            JsonObject b = book.getAsJsonObject();
            if (b.has("series") && b.get("series").isJsonObject()
                    && b.getAsJsonObject("series").get("id").getAsInt() == series.get("id").getAsInt()) {
                books.add(userBook(b, userId));
            }
        }
        books.sort((a, b) -> a.get("serial_number").getAsString().compareTo(b.get("serial_number").getAsString()));
        JsonArray bookArray = new JsonArray();
        books.forEach(bookArray::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", 200);
        answer.add("series", userSeries(series, userId));
        answer.add("books", bookArray);
        return answer;
    }

    private Object seriesInfo(Map<String, String> p) {
        JsonObject series = findSeries(Integer.parseInt(p.get("series_id")));
        return series == null ? StoreRoutes.error(404, "系列不存在") : StoreRoutes.ok(userSeries(series, userId(p)));
    }

    private Object seriesPurchase(Map<String, String> p) {
        int userId = userId(p);
        JsonObject series = findSeries(Integer.parseInt(p.get("series_id")));
        if (series == null) {
            return StoreRoutes.error(404, "系列不存在");
        }
        if (!paidOrder(userId, "series", series.get("id").getAsInt())) {
            return StoreRoutes.error(402, "未支付");
        }
        return StoreRoutes.ok(new JsonObject());
    }

    /**
     * An unpaid order for a book, a series or a VIP plan, at its price.
     */
    private Object createOrder(Map<String, String> p) {
        int userId = userId(p);
        String type = p.get("goods_type");
        int goodsId = intParam(p, "goods_id");
        if (userId <= 0) {
            return StoreRoutes.error(401, "请先登录");
        }
        String amount = null;
        if ("book".equals(type) && findBook(goodsId) != null) {
            amount = findBook(goodsId).get("price").getAsString();
        } else if ("series".equals(type) && findSeries(goodsId) != null) {
            amount = findSeries(goodsId).get("price").getAsString();
        } else if ("vip".equals(type)) {
            for (JsonElement plan : data.getAsJsonObject("vip").getAsJsonArray("categories")) {
                JsonObject c = plan.getAsJsonObject();
                if (c.get("id").getAsInt() == goodsId) {
                    amount = c.get(c.get("discount_price").getAsDouble() > 0 ? "discount_price" : "price").getAsString();
                }
            }
        }
        if (amount == null) {
            return StoreRoutes.error(404, "商品不存在");
        }
        String orderId = "NC" + (nextOrder++);
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("prepay_id", "wx" + orderId);
        order.addProperty("amount", amount);
        order.addProperty("user_id", userId);
        order.addProperty("goods_type", type);
        order.addProperty("goods_id", goodsId);
        order.addProperty("paid", false);
        for (String key : new String[]{"name", "phone", "address"}) {
            if (p.containsKey(key)) {
                order.addProperty(key, p.get(key));
            }
        }
        orders.put(orderId, order);
        JsonObject answer = new JsonObject();
        answer.addProperty("order_id", orderId);
        answer.addProperty("prepay_id", "wx" + orderId);
        answer.addProperty("amount", amount);
        return StoreRoutes.ok(answer);
    }
}
