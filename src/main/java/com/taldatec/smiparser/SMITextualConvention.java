/*
 * A syntax tree node (ID -22) whose name, status and display hint are set after construction
 * through setters. The public syntax field is assigned directly.
 */
package com.taldatec.smiparser;

import com.taldatec.mib.MIBSyntax;

/**
 * <p>Represents a SMIv2 <b>TEXTUAL-CONVENTION</b> macro.</p>
 *
 */
public class SMITextualConvention extends SimpleNode {
	
	/**
	 * Stays null until setName is called, since the constructor sets only the display hint.
	 */
	private String name = null;
	private String status = null;
	private String displayHint = null;
	public MIBSyntax syntax = null;
	
    public final static int ID = -22;

	public SMITextualConvention() {
        super(ID);
		// Starts as an empty string, so getDisplayHint returns non-null unless a setter passes
		// null.
		displayHint = "";
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getDisplayHint() {
		return displayHint;
	}
	
	public void setDisplayHint(String displayHint) {
		this.displayHint = displayHint;
	}

}
