package standin;

/**
 * Stand-in server (test side): one endpoint of the app's servers. The answer is a Gson
 * JsonElement (sent as JSON), a String (sent as text) or a byte[] (sent as it is).
 */
public interface Endpoint {

    Object answer(Exchange exchange) throws Exception;
}
