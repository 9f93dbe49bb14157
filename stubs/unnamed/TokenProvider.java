// Stands in for the sign-in service (the account app): hands out bearer tokens for a service and an account; the stand-in servers accept only these.
package unnamed;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TokenProvider {
    /** Token value to "service account". */
    static final Map<String, String> issued = new ConcurrentHashMap<>();

    public Token getToken(String service, String account) {
        String value = UUID.randomUUID().toString();
        issued.put(value, service + " " + account);
        return new Token(value);
    }

    /** The account an "Authorization: Bearer" header was issued to for the service, or null. */
    public static String accountOf(String authorization, String service) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String grant = issued.get(authorization.substring(7));
        return grant != null && grant.startsWith(service + " ") ? grant.substring(service.length() + 1) : null;
    }

    public static final class Token {
        public final String value;

        Token(String value) {
            this.value = value;
        }
    }
}
