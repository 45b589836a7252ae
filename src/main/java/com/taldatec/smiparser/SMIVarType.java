/*
 * Node with ID -23 made from a type-name StringToken and its token.
 */
package com.taldatec.smiparser;

public class SMIVarType extends SimpleSMINode {
  public final static int ID = -23;

  public SMIVarType(StringToken id)
  {
    super(ID, id.string);
    setToken(id.token);
  }
}
