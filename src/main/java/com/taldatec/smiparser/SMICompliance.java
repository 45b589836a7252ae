package com.taldatec.smiparser;

import com.taldatec.mib.MIBComplianceModule;

import java.util.Vector;

/**
 * The MODULE-COMPLIANCE part of an object: its module clauses.
 */
public class SMICompliance extends SimpleNode {

  public static final int ID = -11;

  public Vector<MIBComplianceModule> modules = new Vector<MIBComplianceModule>();

  public SMICompliance() {
    super(ID);
  }
}
