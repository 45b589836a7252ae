package com.taldatec.smiparser;

/**
 * A node that carries one string value, returned by toString().
 */
public class SimpleSMINode extends SimpleNode {

  private String value;

  public SimpleSMINode(int id, String value) {
    super(id);
    this.value = value;
  }

  public String toString() {
    return value;
  }
}
