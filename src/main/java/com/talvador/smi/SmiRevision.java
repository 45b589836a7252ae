package com.talvador.smi;

import java.util.GregorianCalendar;

/**
 * One REVISION of a module.
 */
public interface SmiRevision {

    String getRevisionString();

    GregorianCalendar getRevision();

    String getDescription();
}
