package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The catalogue's endpoints of the replacement server: a store's brands, the products of a
 * category (with its sub-categories) page by page, and the store's articles for the app's search.
 * Each answer is read from the data's "categories", "products" and "brands".
 */
class CatalogEndpoints implements ShopServer.Endpoints {
    private final ShopServer server;

    CatalogEndpoints(ShopServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String name, Map<String, String> query, JSONObject body) throws JSONException {
        switch (name) {
            case "Get_Brands":
                return brands(query.getOrDefault("Store_No", ""));
            case "Products_For_Cat":
                return productsForCategory(query);
            case "Search_Product":
                return searchProducts(query.getOrDefault("Store_No", ""));
            default:
                return null;
        }
    }

    /** The store's brands that have at least one product there. */
    private JSONArray brands(String storeNo) throws JSONException {
        JSONArray all = server.state().getJSONObject("brands").optJSONArray(storeNo);
        JSONArray result = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            if (products(storeNo, "", all.getJSONObject(i).getString("brandno")).length() > 0) {
                result.put(all.getJSONObject(i));
            }
        }
        return result;
    }

    /**
     * One page of the products under Merch_Cat (its sub-categories included), of one brand when
     * Brand_No names one: [{cat, pages, product_count, products}]. Pages count from 0.
     */
    private JSONArray productsForCategory(Map<String, String> query) throws JSONException {
        String storeNo = query.getOrDefault("Store_No", "");
        String cat = query.getOrDefault("Merch_Cat", "");
        JSONArray found = products(storeNo, cat, query.getOrDefault("Brand_No", ""));
        int size = server.state().getInt("products_per_page");
        int page = Integer.parseInt(query.getOrDefault("Page", "0"));
        JSONArray rows = new JSONArray();
        for (int i = page * size; i < found.length() && i < (page + 1) * size; i++) {
            JSONObject row = server.productRow(storeNo, found.getJSONObject(i).getString("no"));
            row.put("desc", row.remove("descp")).put("img", row.remove("image"))
                    .put("price", row.remove("unit_price")).put("offer", row.remove("offer_price"));
            rows.put(row);
        }
        JSONObject result = new JSONObject().put("cat", cat).put("products", rows)
                .put("pages", (found.length() + size - 1) / size).put("product_count", found.length());
        return new JSONArray().put(result);
    }

    /** Every article of the store, under the search's key names; the app filters them itself. */
    private JSONObject searchProducts(String storeNo) throws JSONException {
        JSONArray found = products(storeNo, "", "");
        JSONArray articles = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            JSONObject row = server.productRow(storeNo, found.getJSONObject(i).getString("no"));
            row.put("Article_No", row.getString("no")).put("Article_Desc", row.remove("descp"))
                    .put("Valume", row.remove("volume")).put("Unit", row.remove("unit"))
                    .put("Unit_Price", row.remove("unit_price")).put("Offer_Price", row.remove("offer_price"))
                    .put("Image_Url", row.remove("image"));
            articles.put(row);
        }
        return new JSONObject().put("articles", articles);
    }

    /** The store's products in a category or below it (any when cat is empty), of a brand if named. */
    JSONArray products(String storeNo, String cat, String brandNo) throws JSONException {
        JSONArray all = server.state().getJSONObject("products").optJSONArray(storeNo);
        String brandName = brandName(storeNo, brandNo);
        JSONArray result = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject product = all.getJSONObject(i);
            if ((cat.isEmpty() || under(storeNo, product.getString("cat"), cat))
                    && (brandName == null || brandName.equals(product.getString("brandname")))) {
                result.put(product);
            }
        }
        return result;
    }

    /** Whether category cat is ancestor or its descendant, following the parents in the data. */
    private boolean under(String storeNo, String cat, String ancestor) throws JSONException {
        JSONArray categories = server.state().getJSONObject("categories").optJSONArray(storeNo);
        while (!cat.isEmpty() && !cat.equals(ancestor)) {
            String parent = "";
            for (int i = 0; categories != null && i < categories.length(); i++) {
                if (categories.getJSONObject(i).getString("cat").equals(cat)) {
                    parent = categories.getJSONObject(i).getString("parent");
                }
            }
            cat = parent;
        }
        return !cat.isEmpty();
    }

    /** The name of a brand number, or null when none is named (the app may send "null"). */
    private String brandName(String storeNo, String brandNo) throws JSONException {
        if (brandNo.isEmpty() || brandNo.equals("null")) {
            return null;
        }
        JSONArray all = server.state().getJSONObject("brands").optJSONArray(storeNo);
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("brandno").equals(brandNo)) {
                return all.getJSONObject(i).getString("brandname");
            }
        }
        return "";
    }
}
