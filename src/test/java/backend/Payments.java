package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Test-only: books a Ping++ charge as paid, as Ping++ would tell the backend after a real payment (the stand-in never does). */
public final class Payments {

    private Payments() {
    }

    public static void pay(String charge) {
        Backend b = Backend.start();
        synchronized (b.store) {
            JsonObject order = b.store.find("orders", "number", Backend.str(JsonParser.parseString(charge).getAsJsonObject(), "order_no"));
            Money.paid(b, order);
        }
    }
}
