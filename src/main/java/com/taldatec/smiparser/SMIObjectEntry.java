/*
 * One element of an OID value list, holding a name, a numeric sub-identifier as text, or both,
 * plus the token where the name appeared.
 */
package com.taldatec.smiparser;

public class SMIObjectEntry extends SimpleNode {

  private String name;
  private Token nameToken;
  private String subID;

  public final static int SMIOBJECTENTRY = -2;

  public SMIObjectEntry() {
    super(SMIOBJECTENTRY);
  }

  public SMIObjectEntry(String n, String sid) {
    super(SMIOBJECTENTRY);
    name = n;
    subID = sid;
  }

  public SMIObjectEntry(String n, String sid, Token t) {
    this(n, sid);
    nameToken = t;
  }

  public Token getNameToken() {
    return nameToken;
  }

  public String getName() {
    return name;
  }

  public long getSubIDAsLong() {
    // Long.parseLong throws NumberFormatException when subID is null or not a decimal number, as
    // for an entry built with only a name.
    return Long.parseLong(subID);
  }

  public String getSubID() {
    return subID;
  }

  public String toString() {
    StringBuffer s = new StringBuffer();
    // Renders name(subID), the name alone, or the subID alone, for example internet(1) or 4.
    if (name != null) {
      s.append(name);
      if (subID != null) {
        s.append("(" + subID +")");
      }
    }
    else {
      s.append(subID);
    }
    return s.toString();
  }

}
