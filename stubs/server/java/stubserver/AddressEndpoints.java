package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The replacement server's address area: each customer's saved addresses ("addresses"), the
 * states with their cities and localities ("states"), and whether the stores serve a point (within
 * a store's delivery_limit in km of its latitude/longitude) or a locality ("serving_localities").
 */
class AddressEndpoints implements ShopServer.Endpoints {
    private final ShopServer server;

    AddressEndpoints(ShopServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String name, Map<String, String> query, JSONObject body) throws JSONException {
        switch (name) {
            case "Add_Address":
                return addAddress(query);
            case "Update_Address":
                return updateAddress(query);
            case "Delete_Address":
                return deleteAddress(query.getOrDefault("param", ""));
            case "Set_Default_Addrress":
                return setDefault(query.getOrDefault("Cust_No", ""), query.getOrDefault("Address_ID", ""));
            case "State_List":
                return states();
            case "Get_All_city":
                return cities(query.getOrDefault("param", ""));
            case "Get_Locality":
                return localities(query.getOrDefault("param", ""));
            case "checkservinglocality":
                return checkServing(query);
            default:
                return null;
        }
    }

    /** A new address for a known customer; the first one becomes the default. */
    private JSONObject addAddress(Map<String, String> query) throws JSONException {
        String custNo = query.getOrDefault("Cust_No", "");
        if (server.account(custNo) == null) {
            return ShopServer.flag("0", "Unknown customer.");
        }
        if (query.getOrDefault("Name", "").trim().isEmpty()) {
            return ShopServer.flag("0", "Please enter the name.");
        }
        JSONObject addresses = server.state().getJSONObject("addresses");
        if (!addresses.has(custNo)) {
            addresses.put(custNo, new JSONArray());
        }
        JSONArray saved = addresses.getJSONArray(custNo);
        JSONObject address = new JSONObject().put("add_id", newAddressId())
                .put("def_flag", saved.length() == 0 ? "A" : "I");
        fill(address, query);
        saved.put(address);
        return ShopServer.flag("1", "Address added successfully.");
    }

    private JSONObject updateAddress(Map<String, String> query) throws JSONException {
        JSONObject address = server.address(query.getOrDefault("Cust_No", ""), query.getOrDefault("Address_ID", ""));
        if (address == null) {
            return ShopServer.flag("0", "Address not found.");
        }
        fill(address, query);
        return ShopServer.flag("1", "Address updated successfully.");
    }

    /** The fields a form sends; the state, city and locality named by their codes or names. */
    private void fill(JSONObject address, Map<String, String> query) throws JSONException {
        JSONObject state = named(server.state().getJSONArray("states"), query.getOrDefault("State_Code", ""));
        JSONObject city = state == null ? null : named(state.getJSONArray("cities"), query.getOrDefault("City_Code", ""));
        JSONObject locality = city == null ? null : named(city.getJSONArray("localities"), query.getOrDefault("Locality", ""));
        address.put("name", query.getOrDefault("Name", ""))
                .put("email", query.getOrDefault("Email_ID", ""))
                .put("flat_no", query.getOrDefault("Flat", ""))
                .put("address", query.getOrDefault("Address", ""))
                .put("landmark", query.getOrDefault("Landmark", ""))
                .put("pincode", query.getOrDefault("pincode", ""))
                .put("state_code", state == null ? "" : state.getString("code"))
                .put("state_name", state == null ? "" : state.getString("name"))
                .put("city_code", city == null ? "" : city.getString("code"))
                .put("city_name", city == null ? "" : city.getString("name"))
                .put("locality", locality == null ? "" : locality.getString("name"))
                .put("loc_lat", query.getOrDefault("Latitude", ""))
                .put("loc_long", query.getOrDefault("Longitude", ""));
    }

    private JSONObject deleteAddress(String addressId) throws JSONException {
        JSONObject addresses = server.state().getJSONObject("addresses");
        for (String custNo : addresses.keySet()) {
            JSONArray saved = addresses.getJSONArray(custNo);
            for (int i = 0; i < saved.length(); i++) {
                if (saved.getJSONObject(i).getString("add_id").equals(addressId)) {
                    saved.remove(i);
                    return ShopServer.flag("1", "Address deleted successfully.");
                }
            }
        }
        return ShopServer.flag("0", "Address not found.");
    }

    /** The customer's chosen address becomes the default ("A"); the others become "I". */
    private JSONObject setDefault(String custNo, String addressId) throws JSONException {
        if (server.address(custNo, addressId) == null) {
            return ShopServer.flag("0", "Address not found.");
        }
        JSONArray saved = server.state().getJSONObject("addresses").getJSONArray(custNo);
        for (int i = 0; i < saved.length(); i++) {
            JSONObject address = saved.getJSONObject(i);
            address.put("def_flag", address.getString("add_id").equals(addressId) ? "A" : "I");
        }
        return ShopServer.flag("1", "Default address set.");
    }

    private JSONArray states() throws JSONException {
        JSONArray states = server.state().getJSONArray("states");
        JSONArray result = new JSONArray();
        for (int i = 0; i < states.length(); i++) {
            result.put(new JSONObject().put("name", states.getJSONObject(i).getString("name"))
                    .put("code", states.getJSONObject(i).getString("code")));
        }
        return result;
    }

    /** One entry whose "cities" lists the state's cities (none for an unknown state). */
    private JSONArray cities(String stateCode) throws JSONException {
        JSONObject state = named(server.state().getJSONArray("states"), stateCode);
        JSONArray cities = new JSONArray();
        for (int i = 0; state != null && i < state.getJSONArray("cities").length(); i++) {
            JSONObject city = state.getJSONArray("cities").getJSONObject(i);
            cities.put(new JSONObject().put("name", city.getString("name")).put("code", city.getString("code")));
        }
        return new JSONArray().put(new JSONObject().put("cities", cities));
    }

    /** The localities of a city given by its code or its name. */
    private JSONArray localities(String city) throws JSONException {
        JSONObject found = city(city);
        JSONArray result = new JSONArray();
        for (int i = 0; found != null && i < found.getJSONArray("localities").length(); i++) {
            JSONObject locality = found.getJSONArray("localities").getJSONObject(i);
            result.put(new JSONObject().put("name", locality.getString("name")).put("code", locality.getString("code")));
        }
        return result;
    }

    /** Status "1" when a store serves the point (cust_lat, cust_long) or the city's locality. */
    private JSONObject checkServing(Map<String, String> query) throws JSONException {
        boolean served;
        if (query.containsKey("cust_lat")) {
            served = servesPoint(query.get("cust_lat"), query.getOrDefault("cust_long", ""));
        } else {
            JSONObject city = city(query.getOrDefault("city", ""));
            JSONObject locality = city == null ? null : named(city.getJSONArray("localities"), query.getOrDefault("locality", ""));
            served = locality != null && servesLocality(locality.getString("code"));
        }
        return new JSONObject().put("status", served ? "1" : "0").put("message",
                served ? "We deliver to your location." : "Sorry, we do not deliver to this location yet.");
    }

    private boolean servesPoint(String latitude, String longitude) throws JSONException {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(latitude);
            lng = Double.parseDouble(longitude);
        } catch (NumberFormatException e) {
            return false;
        }
        JSONArray stores = server.state().getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            JSONObject store = stores.getJSONObject(i);
            if (distanceKm(lat, lng, store.getDouble("latitude"), store.getDouble("longitude"))
                    <= store.getDouble("delivery_limit")) {
                return true;
            }
        }
        return false;
    }

    private boolean servesLocality(String code) throws JSONException {
        JSONObject serving = server.state().getJSONObject("serving_localities");
        for (String store : serving.keySet()) {
            if (ShopServer.contains(serving.getJSONArray(store), code)) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle distance on a sphere of the Earth's mean radius. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject city(String codeOrName) throws JSONException {
        JSONArray states = server.state().getJSONArray("states");
        for (int i = 0; i < states.length(); i++) {
            JSONObject city = named(states.getJSONObject(i).getJSONArray("cities"), codeOrName);
            if (city != null) {
                return city;
            }
        }
        return null;
    }

    /** The entry whose code or name is the given text. */
    private static JSONObject named(JSONArray entries, String codeOrName) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.getString("code").equals(codeOrName) || entry.getString("name").equals(codeOrName)) {
                return entry;
            }
        }
        return null;
    }

    /** "A" and one more than the highest number of any saved address id. */
    private String newAddressId() throws JSONException {
        JSONObject addresses = server.state().getJSONObject("addresses");
        int highest = 0;
        for (String custNo : addresses.keySet()) {
            JSONArray saved = addresses.getJSONArray(custNo);
            for (int i = 0; i < saved.length(); i++) {
                String id = saved.getJSONObject(i).getString("add_id").replaceAll("\\D", "");
                highest = Math.max(highest, id.isEmpty() ? 0 : Integer.parseInt(id));
            }
        }
        return "A" + (highest + 1);
    }

}
