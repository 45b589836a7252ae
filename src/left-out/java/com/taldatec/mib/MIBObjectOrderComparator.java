package com.taldatec.mib;

import java.util.Comparator;

/**
 * The <code>MIBObjectOrderComparator</code> compares two
 * <code>MIBObject</code> either by their object identifier or module
 * declaration order.
 *
 */
public class MIBObjectOrderComparator implements Comparator<MIBObject>
{
  /**
   * Rank for each object type code, indexed by getType(); codes with the same rank are ordered by
   * OID. A type code outside 0..10 throws ArrayIndexOutOfBoundsException.
   */
  private final static int[] OBJECT_ORDER = { 1, 1, 2, 2, 0, 1, 3, 4, 5, 6, 1 };
  
  private int mode;

  /**
   * The constructor.
   *
   * @param mode Determines the sort order. The following bit values can be
   *             concatenated by |:
   *             0x80 - sort by sequence ID
   *             0x100 - sort by object type (notification, table, object,
   *                     etc.)
   *             Otherwise objects are sorted by object ID.
   */
  public MIBObjectOrderComparator(int mode)
  {
    this.mode = mode;
  }

  @Override
  public int compare(MIBObject obj1, MIBObject obj2)
  {
    int res;
    // Sequence IDs decide only when both objects have one and they differ. Otherwise the type and
    // OID ordering below applies.
    if (((mode & 0x80) > 0) && obj1.hasSequenceID() &&
        obj2.hasSequenceID()) {
      res = obj1.getSequenceID().compareTo(obj2.getSequenceID());
      if (res != 0) {
        return res;
      }
    }
    // Textual conventions sort before all other objects in every mode, and among themselves by
    // name.
    if ((obj1 instanceof MIBTextualConvention) &&
        (obj2 instanceof MIBTextualConvention)) {
      return obj1.getName().compareTo(obj2.getName());
    }
    else if (obj1 instanceof MIBTextualConvention) {
      return -1;
    }
    else if (obj2 instanceof MIBTextualConvention) {
      return 1;
    }
    else {
      if ((mode & 0x100) > 0) {
        int a = OBJECT_ORDER[obj1.getType()];
        int b = OBJECT_ORDER[obj2.getType()];

        if (a < b) {
          return -1;
        }
        else if (a == b) {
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

}
