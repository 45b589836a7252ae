package com.taldatec.mib;

import java.util.Comparator;

/**
 * This comparator orders MIBObjects: optionally by sequence ID, then
 * textual conventions first (by name), then optionally by object type,
 * and finally by object ID.
 *
 * @see MIBObject
 */
public class MIBObjectOrderComparator implements Comparator<MIBObject>
{

	/**
	 * Indecies defining the object ordering within an SMI MIB.
	 */
  private static final int OBJECT_ORDER[] = 
    new int[] { 1, 1, 2, 2, 0, 1, 3, 4, 5, 6, 1 };
  
  /**
   * A bit set: 0x80 orders by sequence ID first, and 0x100 orders by object type before OID.
   */
  private int mode;
  
  /**
   * Creates a comparator instance with the given modes.
   * @param mode the modes
   */
  public MIBObjectOrderComparator(int mode)
  {
  	this.mode = mode;
  }
  /**
   * Compares two MIBObjects for order. If the type ordering mode is set,
   * the type is compared first. If they are equal, the object IDs are used
   * for comparison.
   *
   * @return int
   */
  public int compare(MIBObject obj1, MIBObject obj2) 
  {
    // The sequence ID is used only when both objects have one. Otherwise ordering falls through to
    // the later rules.
    if (((mode & 0x80) > 0) && 
    		(obj1.hasSequenceID() && obj2.hasSequenceID())) {
      int c = obj1.getSequenceID().compareTo(obj2.getSequenceID());
      if (c != 0) {
      	return c;
      }
    }
    if (obj1 instanceof MIBTextualConvention && 
    		obj2 instanceof MIBTextualConvention) {
    	return obj1.getName().compareTo(obj2.getName());
    }
    else if (obj1 instanceof MIBTextualConvention)
      return -1;
    else if (obj2 instanceof MIBTextualConvention)
      return 1;
    
    if ((mode & 0x100) > 0) {
    	// Maps each type number to a rank, and several types share a rank so they sort by OID
    	// together. A type number of 11 or more throws ArrayIndexOutOfBoundsException.
    	final int order1 = OBJECT_ORDER[obj1.getType()];
    	final int order2 = OBJECT_ORDER[obj2.getType()];
    	if (order1 < order2) {
        return -1;
      }
    	else if (order1 == order2) {
        return obj1.getOid().compareTo(obj2.getOid());
      }
    	else {
        return 1;
    	}
    }
    else {    	
    	return obj1.getOid().compareTo(obj2.getOid());
    }
  }
}
