package pelvatec.utils.api_handler;

/**
 * Used for successful responses with no body
 */
public class Unit {

    /**
     * Single shared instance; the private constructor prevents others.
     */
    public static Unit INSTANCE = new Unit();

    private Unit() {

    }
}
