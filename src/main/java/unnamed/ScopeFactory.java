package unnamed;

/**
 * Declares one callback that builds an object from a FactoryScope.
 */
public interface ScopeFactory {
    Object create(FactoryScope scope);
}
