package com.taldatec.smiparser;

import java.util.Vector;

/**
 * The AGENT-CAPABILITIES part of an object: its product release and supported modules
 * (MIBSupportedModule).
 */
public class SMIAgentCapabilities extends SimpleNode {

  public static final int ID = -9;

  public String productRelease;
  public Vector acModules = new Vector();

  public SMIAgentCapabilities() {
    super(ID);
  }
}
