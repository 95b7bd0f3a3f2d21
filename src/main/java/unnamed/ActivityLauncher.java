/*
 * Launches a result request through a registry using the request code registered under this
 * launcher's key. The key is added to the registry's launched set before dispatch and removed
 * again if dispatch throws. If no code is registered, Errors.fail is called instead. unregister
 * removes the key from the registry.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class ActivityLauncher extends ContinuationBase {
    /**
     * Picks the switch branch in launch2; both branches do the same lookup, bookkeeping and
     * dispatch.
     */
    public final int kind;
    public final ResultContract contract;
    public final String key;
    public final ResultRegistry registry;

    public ActivityLauncher(ResultRegistry registry, String key, ResultContract contract, int kind) {
        super();
        this.kind = kind;
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    public void launch2(Object input) {
        switch(this.kind) {
            case 0:
                ResultRegistry registry = this.registry;
                LinkedHashMap requestCodes = registry.requestCodes;
                String key = this.key;
                Object value = requestCodes.get(key);
                ResultContract contract = this.contract;
                if(value != null) {
                    int intValue = ((Number)value).intValue();
                    // The key is marked as launched before dispatch, so that the mark is already
                    // in place while the dispatch runs.
                    registry.launchedKeys.add(key);
                    try {
                        registry.dispatchLaunch(intValue, contract, input);
                        return;
                    }
                    catch(Exception exception) {
                        // Removing the key before rethrowing means a failed dispatch leaves no
                        // stale launched entry.
                        registry.launchedKeys.remove(key);
                        throw exception;
                    }
                }
                // This is reached only when requestCodes has no entry for the key.
                Errors.fail("Attempting to launch an unregistered ActivityResultLauncher with contract ", contract, " and input ", input, ". You must ensure the ActivityResultLauncher is registered before calling launch().");
                return;
            default:
                ResultRegistry registry1 = this.registry;
                String key1 = this.key;
                Object value1 = registry1.requestCodes.get(key1);
                ResultContract contract1 = this.contract;
                if(value1 != null) {
                    int intValue1 = ((Number)value1).intValue();
                    registry1.launchedKeys.add(key1);
                    try {
                        registry1.dispatchLaunch(intValue1, contract1, input);
                        return;
                    }
                    catch(Exception exception) {
                        registry1.launchedKeys.remove(key1);
                        throw exception;
                    }
                }
                Errors.fail("Attempting to launch an unregistered ActivityResultLauncher with contract ", contract1, " and input ", input, ". You must ensure the ActivityResultLauncher is registered before calling launch().");
        }
    }

    public void unregister() {
        this.registry.unregister(this.key);
    }
}
