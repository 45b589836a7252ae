/*
 * Tree node for a reference to another definition by name, stored as the node's value along with
 * an optional source token.
 */
package com.taldatec.smiparser;

public class SMIReference extends SimpleSMINode {

  public final static int ID = -24;

  public SMIReference(String v) {
    super(ID, v);
  }

  public SMIReference(String v, Token t) {
    super(ID, v);
    setToken(t);
  }

}
