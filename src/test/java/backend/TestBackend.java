package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Test-only views into the backend stand-in: what Ping++ would bring, and the data a test arranges. */
public final class TestBackend {

    private TestBackend() {
    }

    /** Books a Ping++ charge as paid, as Ping++ tells the backend after a real payment (the stand-in never does). */
    public static void pay(String charge) {
        Backend b = Backend.start();
        synchronized (b.store) {
            String number = Backend.str(JsonParser.parseString(charge).getAsJsonObject(), "order_no");
            Money.paid(b, b.store.find("orders", "number", number));
        }
    }

    /** Until the returned undo runs, refund details list only their first steps, as a refund with fewer steps has. */
    public static Runnable refundSteps(int steps) {
        Backend b = Backend.start();
        Backend.Route plain = b.exact.get("GET /api/promo_coupons/my_refund_detail.json");
        b.on("GET", "/api/promo_coupons/my_refund_detail.json", r -> {
            JsonObject answer = (JsonObject) plain.handle(r);
            JsonArray all = answer.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("refund_detail");
            while (all.size() > steps) all.remove(steps);
            return answer;
        });
        return () -> b.on("GET", "/api/promo_coupons/my_refund_detail.json", plain);
    }

    /** Puts a station where another stands, as two stations in one building do. */
    public static void placeAt(int station, int other) {
        Backend b = Backend.start();
        synchronized (b.store) {
            JsonObject to = b.store.stations.get(other);
            b.store.stations.get(station).add("lat", to.get("lat"));
            b.store.stations.get(station).add("lng", to.get("lng"));
        }
    }
}
