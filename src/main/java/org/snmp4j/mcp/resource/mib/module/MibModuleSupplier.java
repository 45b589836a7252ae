package org.snmp4j.mcp.resource.mib.module;

import com.talvador.smi.SmiManager;
import com.talvador.smi.SmiModule;

import java.util.function.Supplier;

/**
 * Supplies the textual SMI module definition string for a single named MIB module.
 *
 * <p>The module is looked up lazily at {@link #get()} time via the provided {@link SmiManager}.
 * If the manager is not yet initialized or the module has not been loaded, a descriptive
 * plain-text message is returned instead of an exception so that clients always receive
 * a human-readable response.
 */
public class MibModuleSupplier implements Supplier<String> {

    /**
     * May be null for the whole life of this supplier; it is captured once and never refreshed, so
     * a later initialized manager is not seen.
     */
    private final SmiManager smiManager;
    private final String moduleName;

    /**
     * Creates a new supplier for the given module.
     *
     * @param smiManager the SMI manager instance used to look up the module (may be {@code null}
     *                   if the MIB resource context has not been initialized yet)
     * @param moduleName the exact name of the MIB module whose definition should be returned
     */
    public MibModuleSupplier(SmiManager smiManager, String moduleName) {
        this.smiManager = smiManager;
        this.moduleName = moduleName;
    }

    /**
     * Returns the SMI module definition text for the module specified at construction time.
     *
     * @return the full module definition string as produced by
     *         {@link com.talvador.smi.SmiModule#getSmiModuleDefinition()},
     *         or a brief error message if the SMI context is unavailable or the module
     *         is not loaded.
     */
    @Override
    public String get() {
        // A null manager yields a message, not an exception, so a resource read before the MIB
        // context is initialized still returns readable text.
        if (smiManager == null) {
            return "SmiManager is not initialized.";
        }
        SmiModule module = smiManager.findSmiModule(moduleName);
        // A module name the manager has not loaded gives null here; the reply names the module so
        // the client can tell which lookup missed.
        if (module == null) {
            return "Module '" + moduleName + "' is not loaded.";
        }
        return module.getSmiModuleDefinition();
    }
}
