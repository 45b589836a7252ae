/*
 * Holds a DEFVAL value as a StringToken on a parse-tree node with ID -8; toString reads that
 * token's string, so setDefaultValue must be called first.
 */
package com.taldatec.smiparser;

/**
 * SMI DEFVAL definition.<BR>
 */

public class SMIDefaultValue extends SimpleNode {
  private com.taldatec.smiparser.StringToken defaultValue = null;
  public static final int ID = -8;

  public SMIDefaultValue() {
    super(ID);
  }

  public com.taldatec.smiparser.StringToken getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(com.taldatec.smiparser.StringToken value) {
    defaultValue = value;
  }

  public String toString() {
    return defaultValue.string;
  }
}
