/*
 * Extends a module with its identity data: organization, contact, last update as text and as a
 * calendar, and its revisions.
 */
package com.talvador.smi;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * A MIB module with its MODULE-IDENTITY.
 */
public interface SmiModuleIdentity extends SmiModule {

    String getOrganization();

    String getContactInfo();

    String getLastUpdatedString();

    GregorianCalendar getLastUpdated();

    List<SmiRevision> getRevisions();
}
