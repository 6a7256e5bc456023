package backend;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Test-only views into the backend stand-in: what Ping++ and a reader of a captcha image would bring. */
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

    /** The text of the captcha image handed out last. */
    public static String lastCaptcha() {
        Backend b = Backend.start();
        synchronized (b.store) {
            List<String> texts = new ArrayList<>(b.store.captchas.values());
            return texts.get(texts.size() - 1);
        }
    }
}
