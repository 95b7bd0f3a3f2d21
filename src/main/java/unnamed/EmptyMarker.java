package unnamed;

/**
 * Singleton Marker whose level() reports zero, shared through INSTANCE.
 */
public final class EmptyMarker extends Marker {
    public static final EmptyMarker INSTANCE = new EmptyMarker();

    @Override
    public final int level() {
        return 0;
    }
}
