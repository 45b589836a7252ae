/*
 * Tree node for one revision entry of a module, holding the revision text and its description,
 * optionally with the token where it was parsed.
 */
package com.taldatec.smiparser;

public class SMIRevision extends SimpleNode {

  private String revision;
  private String description;

  public final static int ID = -19;

  public SMIRevision(String r, String d) {
    super (ID);
    revision = r;
    description = d;
  }

  public SMIRevision(String r, String d, Token t) {
    this(r, d);
    setToken(t);
  }

  public void setRevision(String r) {
    revision = r;
  }

  public String getRevision() {
    return revision;
  }

  public void setDescription(String d) {
    description = d;
  }

  public String getDescription() {
    return description;
  }


}
