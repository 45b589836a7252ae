package com.talvador.smi;

import java.util.List;

/**
 * One SUPPORTS clause of an AGENT-CAPABILITIES.
 */
public interface SmiSupportedModule {

    String getModuleName();

    List<String> getIncludedGroupNames();

    List<SmiObjectVariation> getVariations();
}
