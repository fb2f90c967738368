package uk.co.dravenix.base;

/**
 * Constants only; the private constructor keeps it from being instantiated.
 */
public final class AppConfig
{
    /**
     * Turns the debug log on.
     */
    public static final boolean DEBUG = false;

    private AppConfig()
    {
    }
}
