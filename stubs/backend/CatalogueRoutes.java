package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The store's catalogue routes: banner ads, programs and their lists, ranking boards, categories by
 * age, tags and search, partners and the VIP store. Tags, boards, programs, ads
 * and partners come from catalogue.json; the books and series from data.json, from which rankings,
 * filters and pages are computed on each request.
 */
class CatalogueRoutes {

    /** Age groups of the category page, by index: all, 3-6, 6-9, 9-12, 12-15, 15-18. */
    private static final int[][] AGES = {{0, 99}, {3, 6}, {6, 9}, {9, 12}, {12, 15}, {15, 18}};

    private final BackendServer server;
    private final JsonObject data;
    private final JsonObject catalogue;

    CatalogueRoutes(BackendServer server, File home) throws java.io.IOException {
        this.server = server;
        this.data = server.getData();
        this.catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(home, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    void register() {
        server.route("ad/getAds", (params, body) -> ads(params.get("position")));
        server.route("program/getPrograms", (params, body) -> programs());
        server.route("program/getRecommendBooks", (params, body) ->
                recommendBooks(num(params.get("recommend_id")), num(params.get("user_id"))));
        server.route("rank/getBoards", (params, body) -> list("boards", catalogue.get("boards")));
        server.route("rank/getItems", (params, body) -> rankItems(params));
        server.route("category/getSortList", (params, body) -> sortList(num(params.get("age"))));
        server.route("category/getBooks", (params, body) ->
                sortBooks(params.get("cat"), num(params.get("age")), num(params.get("user_id"))));
        server.route("tag/getNewTags", (params, body) -> categories());
        server.route("partner/getGroup", (params, body) -> partnerGroup(params.get("type")));
        server.route("book/search", (params, body) -> search(params));
        server.route("series/getListeningBooks", (params, body) ->
                bookList(seriesBooks(num(params.get("series_id"))), num(params.get("user_id"))));
        server.route("library/getBooks", (params, body) -> libraryBooks(num(params.get("user_id"))));
        server.route("vip/getVipBooks", (params, body) -> vipBooks(num(params.get("user_id"))));
    }

    // ---- store home

    private JsonObject ads(String position) {
        JsonArray ads = new JsonArray();
        for (JsonElement ad : catalogue.getAsJsonArray("ads")) {
            if (ad.getAsJsonObject().get("position").getAsString().equals(position)) {
                ads.add(ad);
            }
        }
        return list("ads", ads);
    }

    private JsonObject programs() {
        return list("programs", catalogue.get("programs"));
    }

    private Object recommendBooks(int recommendId, int userId) {
        JsonObject recommend = find(catalogue.getAsJsonArray("recommends"), "id", String.valueOf(recommendId));
        if (recommend == null) {
            return StoreRoutes.error(404, "没有这个推荐");
        }
        return bookList(booksById(recommend.getAsJsonArray("books")), userId);
    }

    // ---- rankings

    /**
     * One page of a board: books, or series, ordered by the board's field (a series by the sum over
     * its books), the highest first.
     */
    private Object rankItems(Map<String, String> params) {
        JsonObject board = find(catalogue.getAsJsonArray("boards"), "uniqueid", params.get("board_id"));
        if (board == null) {
            return StoreRoutes.error(404, "没有这个排行榜");
        }
        final String order = board.get("order").getAsString();
        int userId = num(params.get("user_id"));
        List<JsonObject> items = new ArrayList<>();
        if (board.get("type").getAsInt() == 1) {
            Map<Integer, JsonObject> series = new LinkedHashMap<>();
            for (JsonObject book : books()) {
                if (book.has("series") && book.get("series").isJsonObject()) {
                    JsonObject of = book.getAsJsonObject("series");
                    JsonObject item = series.get(of.get("id").getAsInt());
                    if (item == null) {
                        item = new JsonObject();
                        item.addProperty("uniqueid", of.get("id").getAsString());
                        item.addProperty("type", 1);
                        item.addProperty("name", string(of, "name"));
                        item.addProperty("image", of.has("logo_path") ? string(of, "logo_path") : string(book, "imagePath"));
                        item.addProperty("publisher", string(book, "publisher"));
                        item.addProperty("vip", book.has("vip") ? book.get("vip").getAsInt() : 0);
                        item.addProperty(order, 0.0);
                        series.put(of.get("id").getAsInt(), item);
                    }
                    item.addProperty(order, item.get(order).getAsDouble() + number(book, order));
                }
            }
            items.addAll(series.values());
        } else {
            for (JsonObject book : userBooks(books(), userId)) {
                JsonObject item = book.deepCopy();
                item.addProperty("uniqueid", book.get("id").getAsString());
                item.addProperty("type", 2);
                item.addProperty("image", string(book, "imagePath"));
                item.addProperty("brief", string(book, "desc"));
                item.addProperty("description", string(book, "desc"));
                int[] ages = ages(book);
                item.addProperty("ageFrom", ages[0]);
                item.addProperty("ageTo", ages[1]);
                items.add(item);
            }
        }
        items.sort(Comparator.comparingDouble((JsonObject item) -> -number(item, order))
                .thenComparing(item -> num(item.get("uniqueid").getAsString())));
        return list("items", page(items, params));
    }

    // ---- categories by age

    /**
     * The categories with books for the age group, each with its sub-categories.
     */
    private JsonObject sortList(int age) {
        JsonArray sorts = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("sorts")) {
            JsonObject sort = element.getAsJsonObject();
            if (!ofAge(tagBooks(sort.getAsJsonArray("tags")), age).isEmpty()) {
                JsonObject info = new JsonObject();
                info.addProperty("cat", string(sort, "cat"));
                info.addProperty("name", string(sort, "name"));
                info.addProperty("logo", string(sort, "logo"));
                JsonArray subs = new JsonArray();
                if (sort.has("sub")) {
                    for (JsonElement sub : sort.getAsJsonArray("sub")) {
                        JsonObject subInfo = new JsonObject();
                        subInfo.addProperty("cat", string(sub.getAsJsonObject(), "cat"));
                        subInfo.addProperty("name", string(sub.getAsJsonObject(), "name"));
                        subs.add(subInfo);
                    }
                }
                info.add("subSortList", subs);
                sorts.add(info);
            }
        }
        return list("sorts", sorts);
    }

    /**
     * The books of a category or sub-category for the age group; category "0" is every book.
     */
    private Object sortBooks(String cat, int age, int userId) {
        if ("0".equals(cat)) {
            return bookList(ofAge(books(), age), userId);
        }
        for (JsonElement element : catalogue.getAsJsonArray("sorts")) {
            JsonObject sort = element.getAsJsonObject();
            JsonObject match = cat.equals(string(sort, "cat")) ? sort
                    : sort.has("sub") ? find(sort.getAsJsonArray("sub"), "cat", cat) : null;
            if (match != null) {
                return bookList(ofAge(tagBooks(match.getAsJsonArray("tags")), age), userId);
            }
        }
        return StoreRoutes.error(404, "没有这个分类");
    }

    // ---- tags, search and partners

    private JsonObject categories() {
        JsonObject answer = new JsonObject();
        answer.addProperty("queryKeyword", string(catalogue, "queryKeyword"));
        answer.addProperty("queryHint", string(catalogue, "queryHint"));
        answer.add("roleAvatars", catalogue.get("roleAvatars"));
        JsonArray groups = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("tagGroups")) {
            JsonObject group = element.getAsJsonObject().deepCopy();
            if (group.has("tags")) {
                for (JsonElement tag : group.getAsJsonArray("tags")) {
                    tag.getAsJsonObject().remove("books");
                }
            }
            groups.add(group);
        }
        answer.add("tagGroups", groups);
        return StoreRoutes.ok(answer);
    }

    private Object partnerGroup(String type) {
        JsonObject group = catalogue.getAsJsonObject("partnerGroups").getAsJsonObject(type == null ? "" : type);
        return group == null ? StoreRoutes.error(404, "没有这类合作方") : StoreRoutes.ok(group);
    }

    /**
     * Books by keyword (in the name, series or publisher), or by "groupId|tagId": a tag's books, or
     * a partner's books (those of the publisher of that name).
     */
    private Object search(Map<String, String> params) {
        int userId = num(params.get("user_id"));
        String keyword = params.get("keyword");
        if (keyword != null) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject book : books()) {
                String series = book.has("series") && book.get("series").isJsonObject()
                        ? string(book.getAsJsonObject("series"), "name") : "";
                if (!keyword.trim().isEmpty() && (string(book, "name").contains(keyword.trim())
                        || series.contains(keyword.trim()) || string(book, "publisher").contains(keyword.trim()))) {
                    found.add(book);
                }
            }
            return bookList(found, userId);
        }
        String[] ids = String.valueOf(params.get("params")).split("\\|");
        if (ids.length == 2) {
            for (JsonElement group : catalogue.getAsJsonArray("tagGroups")) {
                if (ids[0].equals(string(group.getAsJsonObject(), "groupId")) && group.getAsJsonObject().has("tags")) {
                    JsonObject tag = find(group.getAsJsonObject().getAsJsonArray("tags"), "tagId", ids[1]);
                    if (tag != null && tag.has("books")) {
                        return bookList(booksById(tag.getAsJsonArray("books")), userId);
                    }
                }
            }
            for (Map.Entry<String, JsonElement> group : catalogue.getAsJsonObject("partnerGroups").entrySet()) {
                JsonObject partners = group.getValue().getAsJsonObject();
                JsonObject partner = ids[0].equals(string(partners, "groupId"))
                        ? find(partners.getAsJsonArray("tags"), "tagId", ids[1]) : null;
                if (partner != null) {
                    List<JsonObject> found = new ArrayList<>();
                    for (JsonObject book : books()) {
                        if (string(book, "publisher").equals(string(partner, "tag"))) {
                            found.add(book);
                        }
                    }
                    return bookList(found, userId);
                }
            }
        }
        return StoreRoutes.error(404, "没有这个标签");
    }

    private List<JsonObject> seriesBooks(int seriesId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : books()) {
            if (book.has("series") && book.get("series").isJsonObject()
                    && book.getAsJsonObject("series").get("id").getAsInt() == seriesId) {
                found.add(book);
            }
        }
        return found;
    }

    private JsonObject libraryBooks(int userId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement book : data.getAsJsonArray("books")) {
            if (library(book.getAsJsonObject())) {
                found.add(book.getAsJsonObject());
            }
        }
        return bookList(found, userId);
    }

    // ---- VIP store

    /**
     * The user's VIP state ("0" none, "1" VIP, "2" expired) and deadline, as the server keeps them
     * in "vipStatus" (user id to {vip_state, vip_out_time}; none is "0"), and the VIP books of
     * each section.
     */
    private JsonObject vipBooks(int userId) {
        JsonObject answer = new JsonObject();
        JsonObject states = data.getAsJsonObject("vipStatus");
        JsonObject state = states != null ? states.getAsJsonObject(String.valueOf(userId)) : null;
        answer.addProperty("vipStatus", state != null ? string(state, "vip_state") : "0");
        answer.addProperty("vipDeadline", state != null ? string(state, "vip_out_time") : null);
        JsonArray items = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("vipSections")) {
            List<JsonObject> books = new ArrayList<>();
            for (JsonObject book : tagBooks(element.getAsJsonObject().getAsJsonArray("tags"))) {
                if (book.has("vip") && book.get("vip").getAsInt() == 1) {
                    books.add(book);
                }
            }
            if (!books.isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("name", string(element.getAsJsonObject(), "name"));
                item.add("books", toArray(userBooks(books, userId)));
                items.add(item);
            }
        }
        answer.add("items", items);
        return StoreRoutes.ok(answer);
    }

    // ---- helpers

    /**
     * The store's books: a library's books are only in the library zone.
     */
    private List<JsonObject> books() {
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement book : data.getAsJsonArray("books")) {
            if (!library(book.getAsJsonObject())) {
                books.add(book.getAsJsonObject());
            }
        }
        return books;
    }

    private static boolean library(JsonObject book) {
        return book.has("library") && book.get("library").getAsBoolean();
    }

    private List<JsonObject> booksById(JsonArray ids) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : books()) {
            if (ids.contains(book.get("id"))) {
                found.add(book);
            }
        }
        return found;
    }

    /**
     * The books carrying any of the tags (by tag id), each once.
     */
    private List<JsonObject> tagBooks(JsonArray tagIds) {
        JsonArray ids = new JsonArray();
        for (JsonElement group : catalogue.getAsJsonArray("tagGroups")) {
            if (group.getAsJsonObject().has("tags")) {
                for (JsonElement tag : group.getAsJsonObject().getAsJsonArray("tags")) {
                    if (tagIds.contains(tag.getAsJsonObject().get("tagId")) && tag.getAsJsonObject().has("books")) {
                        ids.addAll(tag.getAsJsonObject().getAsJsonArray("books"));
                    }
                }
            }
        }
        return booksById(ids);
    }

    private List<JsonObject> ofAge(List<JsonObject> books, int age) {
        List<JsonObject> found = new ArrayList<>();
        int[] group = AGES[Math.max(0, Math.min(AGES.length - 1, age))];
        for (JsonObject book : books) {
            int[] ages = ages(book);
            if (ages[0] < group[1] && ages[1] > group[0]) {
                found.add(book);
            }
        }
        return found;
    }

    /**
     * A book's ages from its "ages" text, e.g. "3-6岁" or "3~6"; a book without them suits all.
     */
    static int[] ages(JsonObject book) {
        Matcher matcher = Pattern.compile("\\d+").matcher(string(book, "ages"));
        List<Integer> numbers = new ArrayList<>();
        while (matcher.find()) {
            numbers.add(Integer.parseInt(matcher.group()));
        }
        if (numbers.isEmpty()) {
            return new int[] {0, 99};
        }
        return new int[] {numbers.get(0), numbers.get(numbers.size() - 1)};
    }

    /**
     * Copies of the books, each marked bought (pay_status 1) when the user has bought it.
     */
    private List<JsonObject> userBooks(List<JsonObject> books, int userId) {
        JsonArray owned = data.has("purchases") ? data.getAsJsonObject("purchases").getAsJsonArray(String.valueOf(userId)) : null;
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject book : books) {
            JsonObject copy = book.deepCopy();
            if (owned != null && owned.contains(book.get("id"))) {
                copy.addProperty("pay_status", 1);
            }
            copies.add(copy);
        }
        return copies;
    }

    private JsonObject bookList(List<JsonObject> books, int userId) {
        return list("books", toArray(userBooks(books, userId)));
    }

    private static List<JsonObject> page(List<JsonObject> items, Map<String, String> params) {
        int offset = Math.max(0, num(params.get("offset")));
        int limit = params.containsKey("limit") ? num(params.get("limit")) : 20;
        return items.subList(Math.min(offset, items.size()), Math.min(offset + Math.max(0, limit), items.size()));
    }

    private static JsonArray toArray(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object);
        }
        return array;
    }

    private static JsonObject list(String name, Object items) {
        JsonObject answer = new JsonObject();
        answer.add(name, items instanceof List ? toArray(castList(items)) : (JsonElement) items);
        return StoreRoutes.ok(answer);
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> castList(Object items) {
        return (List<JsonObject>) items;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (array != null) {
            for (JsonElement element : array) {
                if (element.getAsJsonObject().has(key) && element.getAsJsonObject().get(key).getAsString().equals(value)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static double number(JsonObject object, String key) {
        try {
            return object.has(key) ? object.get(key).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
