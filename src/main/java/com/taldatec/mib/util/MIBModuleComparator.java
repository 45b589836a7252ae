/*
 * Orders MIB modules by module name, then by SMI version, then by OID.
 */
package com.taldatec.mib.util;

import com.taldatec.mib.MIBModule;

import java.util.Comparator;

/**
 * The <code>MIBModuleComparator</code> compares two MIB modules.
 */
public class MIBModuleComparator implements Comparator<MIBModule> {

  public MIBModuleComparator() {
  }

  @Override
  public int compare(MIBModule m1, MIBModule m2) {
    int retval = m1.getModuleName().compareTo(m2.getModuleName());
    if (retval == 0) {
      retval = m1.getSMIVersion() - m2.getSMIVersion();
    }
    if (retval == 0) {
      // A null OID on m1 gives 0 when m2's is null too, and 1 otherwise, which sorts it after m2.
      retval = (m1.getOid() != null) ? m1.getOid().compareTo(m2.getOid()) : (m1.getOid() == m2.getOid()) ? 0 : 1;
    }
    return retval;
  }
}
