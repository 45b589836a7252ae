package com.taldatec.smiparser;

/**
 * <p>Represents a value range as used for sizes and value ranges in SMI
 * definitions.</p>
 *
 */
public class SMIRange extends SimpleNode {
	
	private String lower;
	private String upper;
	
    public final static int ID = -18;

	public SMIRange(String lower, String upper) {
        super(ID);
		this.lower = lower;
		this.upper = upper;
	}
	
	public String getLower() { 
		return lower;
	}
	
	public String getUpper() { 
		return upper;
	}
	
	public String toString() {
		return lower+".."+upper;
	}
	
}
