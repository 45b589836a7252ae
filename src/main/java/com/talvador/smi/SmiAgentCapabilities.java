/*
 * Exposes the product release and supported modules of an AGENT-CAPABILITIES definition.
 */
package com.talvador.smi;

import java.util.List;

/**
 * An AGENT-CAPABILITIES.
 */
public interface SmiAgentCapabilities extends SmiObject {

    String getProductRelease();

    List<SmiSupportedModule> getSupportedModules();
}
