/*
 * A syntax tree node (ID -15) for a notification definition holding its name and a type normalized
 * to 2 or 3. The enterprise and status start as null and are filled in later through their
 * setters.
 */
package com.taldatec.smiparser;

public class SMINotifyType extends SimpleNode {

    private String name;
    private String enterprise = null;
    private String status = null;
    private int type;
    
    public final static int ID = -15;

    public SMINotifyType(String name, int type) {
        super(ID);
        this.name = name;
        // any type other than 2 is stored as 3
        this.type = (type == 2 ? 
            2 : 
            3);
    }
    
    public String getName() {
        return name;
    }
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public int getType() {
        return type;
    }
    
    public String getEnterprise() {
        return enterprise;
    }
    
    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }
    
}
