/*
 * Tree node for an object type definition that holds its name, status, access, units and a public
 * MIBSyntax.
 */
package com.taldatec.smiparser;

import com.taldatec.mib.MIBSyntax;

public class SMIObjectType extends SimpleNode
{
	public MIBSyntax syntax = null;

  private String name;
  private String status = null;
  private String access = null;
  private String units = null;

  public final static int ID = -16;

  public SMIObjectType(String name) {
    this(ID, name);
  }

  /**
   * Lets a subclass pass its own node id. Status and access start as empty strings, while units
   * stays null until setUnits is called.
   */
  protected SMIObjectType(int id, String name) {
    super(id);
    this.name = name;
    this.status = new String();
    this.access = new String();
  }

  public String getName() {
    return name;
  }

  public void setStatus(String s) {
    status = s;
  }

  public String getStatus() {
    return status;
  }


  public void setAccess(String a) {
    access = a;
  }

  public String getAccess() {
    return access;
  }

  public void setUnits(String u) {
    units = u;
  }

  public String getUnits() {
    return units;
  }


}
