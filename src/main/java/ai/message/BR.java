package ai.message;

/**
 * Data binding variable ids (generated in a Gradle build), as the *BindingImpl classes use them.
 */
public class BR {
    public static final int _all = 0;
    public static final int app = 1;
    public static final int message = 2;
}
