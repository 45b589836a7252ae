package com.taldatec.mib.util;

import java.util.Comparator;

import org.snmp4j.smi.OID;

/**
 * The <code>OIDComparator</code> is used to compare two OID. The default order
 * is <em>depth first</em>.
 */
public class OIDComparator implements Comparator<OID> {

  public enum OIDOrder {
    depthFirstOrder,
    breadthFirstOrder
  }

  private OIDOrder order;

  /**
   * The default constructor. The default OID order is depth first.
   */
  public OIDComparator() {
    order = OIDOrder.depthFirstOrder;
  }

  public OIDComparator(OIDOrder order) {
    this.order = order;
  }

  /**
   * Compares the two OIDs given by o1 and o2.
   * @param o1
   *    the first argument.
   * @param o2
   *    the second argument.
   * @return
   *    a negative integer if <code>o1 < o2</code>, <value>0</value>, if
   *    <code>o1 == o2</code>, or <code>a positive integer if <code>o1 > o2
   *    </code>.
   */
  @Override
  public int compare(OID o1, OID o2) {
    if (order == OIDOrder.breadthFirstOrder) {
      int result = o1.size()-o2.size();
      if (result == 0) {
        result = o1.leftMostCompare(o1.size(), o2);
      }
      return result;
    }
    else {
      int leftMostLength = o1.size();
      // Depth first compares the first o1.size() sub-identifiers.
      int leftMost = o1.leftMostCompare(leftMostLength, o2);
      if (leftMost == 0) { // objects are equal in left-most ?
        // On an equal prefix the shorter OID comes first, e.g. 1.3 before 1.3.6.
        if (leftMostLength < o2.size())
          return -1;
        else if (leftMostLength > o2.size())
          return 1;
        else
          return 0;
      }
      else {
        return leftMost;
      }
    }
  }
}
