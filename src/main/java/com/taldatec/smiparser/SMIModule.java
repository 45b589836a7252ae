/*
 * A parse-tree node holding a module's name together with its organization, last-updated and
 * contact strings, each read and written through plain accessors. These fields are null until set,
 * and the no-argument constructor leaves the name null until setName is called.
 */
package com.taldatec.smiparser;

public class SMIModule extends SimpleNode {

    private String  name;
    private String  organization;
    private String  lastUpdated;
    private String  contactInfo;
    public String   asn1Comment;
    public String   inlineComment;
    public static final int ID = -3;

    public SMIModule() {
        super(ID);
    }

    public SMIModule(String n) {
        this(ID, n);
    }

    /**
     * Lets a subclass supply its own node ID while reusing the name field; the public one-argument
     * constructor passes ID (-3).
     */
    protected SMIModule(int id, String n) {
        super(id);
        name = n;
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    public void setOrganization(String o) {
        organization = o;
    }

    public String getOrganization() {
        return organization;
    }

    public void setLastUpdated(String l) {
        lastUpdated = l;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setContactInfo(String c) {
        contactInfo = c;
    }

    public String getContactInfo() {
        return contactInfo;
    }


}
