package backend;

import java.util.List;

/** Test-only: what the account tests read off the backend stand-in's state, and a session that ends server-side. */
public final class AccountProbe {

    private AccountProbe() {
    }

    private static Store store() {
        return Backend.start().store;
    }

    /** The text of the captcha image handed out last. */
    public static String lastCaptcha() {
        synchronized (store()) {
            List<String> texts = List.copyOf(store().captchas.values());
            return texts.isEmpty() ? null : texts.get(texts.size() - 1);
        }
    }

    /** The push registration id stored for this phone's account. */
    public static String pushId(String phone) {
        synchronized (store()) {
            return store().byPhone(phone).jpush;
        }
    }

    /** Whether this phone's account has a session on the server. */
    public static boolean signedIn(String phone) {
        synchronized (store()) {
            return store().byPhone(phone).token != null;
        }
    }

    /** The state of this phone's real-name record on the server (submitted, passed, rejected), or null. */
    public static String realName(String phone) {
        synchronized (store()) {
            Store.Account a = store().byPhone(phone);
            return a.realName == null ? null : Backend.str(a.realName, "state_name");
        }
    }

    /** Locks this phone's account, as the operator does; its session stays. */
    public static void lock(String phone) {
        synchronized (store()) {
            store().byPhone(phone).lock = 1;
        }
    }

    /** Ends this phone's session on the server, as an expired token does. */
    public static void expire(String phone) {
        synchronized (store()) {
            store().byPhone(phone).token = null;
        }
    }

    /**
     * Until the returned undo runs, this call answers {"status":"0"} where it would answer {"result":true}, as a server
     * that reports an accepted request by its status does.
     */
    public static Runnable successAsStatusZero(String method, String path) {
        Backend b = Backend.start();
        Backend.Route plain = b.exact.get(method + " " + path);
        b.on(method, path, r -> {
            Object answer = plain.handle(r);
            return Backend.o("result", true).equals(answer) ? Backend.o("status", "0") : answer;
        });
        return () -> b.on(method, path, plain);
    }
}
