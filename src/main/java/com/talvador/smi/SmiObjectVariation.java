package com.talvador.smi;

import java.util.List;

/**
 * A VARIATION of an object in an AGENT-CAPABILITIES.
 */
public interface SmiObjectVariation extends SmiObjectCompliance {

    String getDefaultValue();

    List<String> getCreationRequirements();
}
