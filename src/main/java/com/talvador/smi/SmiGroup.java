package com.talvador.smi;

import java.util.List;

/**
 * An OBJECT-GROUP or NOTIFICATION-GROUP.
 */
public interface SmiGroup extends SmiObject {

    SmiGroupType getGroupType();

    List<String> getObjectNames();
}
