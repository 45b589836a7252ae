package com.taldatec.smiparser;

/**
 *
 * This class is a node that represents a group in an SMI tree.
 */

public class SMIGroup extends SimpleNode {

  private String name;
  private String status;
  private int type;

  public static final int ID = -12;

  public SMIGroup(int t, String n) {
    super(ID);
    // Any type other than NOTIFICATION_GROUP is stored as OBJECT_GROUP.
    this.type = t == SMI.NOTIFICATION_GROUP ?
      SMI.NOTIFICATION_GROUP :
      SMI.OBJECT_GROUP;
    name = n;
    // The status starts as an empty string rather than null, so getStatus never returns null until
    // setStatus is given null.
    status = new String();
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  public void setStatus(String s) {
    status = s;
  }

  public String getStatus() {
    return status;
  }

}
