package com.taldatec.smiparser;

/**
 * A SMIEnum represents a enumeration value. The label is the 
 * textual label of the enum and the value represents the 
 * numeric value.
 */
public class SMIEnum extends SimpleNode {

	private String label = null;
	private String value = null;
	public String comment = null;

    public final static int ID = -6;

	public SMIEnum(String label, String value) {
        super(ID);
		this.label = label;
		this.value = value;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getValue() {
		return value;
	}

    public String toString() {
        return label+"("+value+")";
    }
}
