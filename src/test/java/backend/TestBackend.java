package backend;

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
