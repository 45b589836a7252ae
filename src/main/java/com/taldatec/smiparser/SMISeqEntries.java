package com.taldatec.smiparser;

import com.taldatec.mib.OrderedMapEntry;

import java.util.Vector;

public class SMISeqEntries
    extends SimpleNode {
  private Vector entries = null;

  public final static int ID = -20;

  public SMISeqEntries()
  {
    super(ID);
    entries = new Vector(); // Vector<OrderedMapEntry>
  }

  /**
   * Stores label and syntax together as an OrderedMapEntry in insertion order. false means nothing
   * was added.
   */
  public boolean add(StringToken columnLabel, StringToken syntax) {
    if (entries.contains(columnLabel)) {
      return false;
    }
    entries.addElement(new OrderedMapEntry(columnLabel, syntax));
    return true;
  }

  /**
   * Returns the live Vector, so changes by the caller alter this node.
   */
  public Vector entries() {
    return entries;
  }
}
