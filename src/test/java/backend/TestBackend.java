package backend;

import com.google.gson.JsonParser;

/** Test-only views into the backend stand-in: what Ping++ would bring. */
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
}
