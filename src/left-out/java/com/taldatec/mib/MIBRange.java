package com.taldatec.mib;

import com.taldatec.smi.ext.SMIRange;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A signed 64-bit integer range.
 *
 */
public class MIBRange
    implements
    SMIRange,
    Serializable,
    Comparable
{
  public final static long serialVersionUID = 1000;

  /**
   * Both bounds are null after the default constructor. getLowerValue, getUpperValue, toSMI and
   * equals then throw NullPointerException.
   */
  protected Long      lower = null;
  protected Long      upper = null;


  /**
   * Creates a default range. Lower and upper are Null.
   */
  public MIBRange()
  {
  }

  /**
   * Creates a range with the given values.
   * @param lower long
   * @param upper long
   */
  public MIBRange(long lower, long upper)
  {
    this.lower = new Long(lower);
    this.upper = new Long(upper);
  }

  /**
   * Creates a range with the given values.
   * @param lower String
   * @param upper String
   */
  public MIBRange(String lower, String upper)
  {
    this.lower = SMI.parseLongConstant(lower);
    this.upper = SMI.parseLongConstant(upper);
  }

  public Long getLower()
  {
    return lower;
  }

  public Long getUpper()
  {
    return upper;
  }

  public void setLower(long lower)
  {
    this.lower = new Long(lower);
  }

  public void setUpper(long upper)
  {
    this.upper = new Long(upper);
  }

  public void setLowerValue(long value)
  {
    lower = new Long(value);
  }

  public void setUpperValue(long value)
  {
    upper = new Long(value);
  }

  public long getLowerValue()
  {
    return lower.longValue();
  }

  public long getUpperValue()
  {
    return upper.longValue();
  }

  /**
   * Gets the value range as SMI string representation.
   * @param mode int
   * @return String
   */
  public String toSMI(int mode)
  {
    StringBuffer b = new StringBuffer();
    // A single-value range prints one number instead of "x..x".
    if (lower.equals(upper)) {
      MIBObject.addNum(mode, b, upper.longValue());
    }
    else {
      MIBObject.addNum(mode, b, lower.longValue());
      b.append("..");
      MIBObject.addNum(mode, b, upper.longValue());
    }
    return b.toString();
  }

  public String toString()
  {
    return toSMI(1);
  }

  public boolean equals(Object obj)
  {
    if (obj instanceof MIBRange) {
      if (lower.equals(((MIBRange)obj).lower) &&
          upper.equals(((MIBRange)obj).upper)) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }

  public int hashCode()
  {
    return 31 * (lower == null ? 0 : lower.hashCode()) +
        (upper == null ? 0 : upper.hashCode());
  }

  /**
   * Removes all contained value ranges.
   * @param in List of <code>MIBRange</code> objects.
   * @param normalized List of <code>MIBRange</code> objects with unique
   * non-overlapping ranges.
   * @return boolean
   * true if nothing has been removed (the ranges are already normalized) or
   * false if ranges have been removed.
   */
  public static boolean normalizeRanges(List in, List normalized)
  {
    // Each input range is dropped when it lies inside a normalized range. When it overlaps
    // some, the first is widened in place to cover them all and the others are removed;
    // otherwise a copy is appended.
    boolean allAdded = true;
    for (Object o : in) {
      MIBRange range = (MIBRange)o;
      boolean added = true;
      MIBRange target = null;
      for (Iterator it = normalized.iterator(); it.hasNext();) {
        MIBRange mr = (MIBRange)it.next();
        if ((mr.getLowerValue() <= range.getLowerValue()) &&
            (mr.getUpperValue() >= range.getUpperValue())) {
          added = false;
        }
        else if ((mr.getUpperValue() >= range.getLowerValue()) &&
                 (mr.getLowerValue() <= range.getUpperValue())) {
          if (target == null) {
            mr.setLowerValue(Math.min(mr.getLowerValue(), range.getLowerValue()));
            mr.setUpperValue(Math.max(mr.getUpperValue(), range.getUpperValue()));
            target = mr;
          }
          else {
            target.setLowerValue(Math.min(target.getLowerValue(), mr.getLowerValue()));
            target.setUpperValue(Math.max(target.getUpperValue(), mr.getUpperValue()));
            it.remove();
          }
          added = false;
        }
      }
      if (added) {
        normalized.add(new MIBRange(range.getLowerValue(), range.getUpperValue()));
      }
      else {
        allAdded = false;
      }
    }
    return allAdded;
  }

  /**
   * Compares two lists of ranges. Both lists are sorted in place.
   * @param ranges1 List
   * @param ranges2 List
   * @return int
   */
  public static int compareRanges(List ranges1, List ranges2)
  {
    // An empty list compares greater than a non-empty one; two empty lists are equal.
    if (ranges1.isEmpty() && !ranges2.isEmpty()) {
      return 1;
    }
    else if (!ranges1.isEmpty() && ranges2.isEmpty()) {
      return -1;
    }
    else {
      // sort first before comparing
      Collections.sort(ranges1);
      // Sorting changes the caller's lists, and every element must be a MIBRange.
      Collections.sort(ranges2);

      for (int i=0; i<Math.min(ranges1.size(), ranges2.size()); i++) {
        MIBRange rc1 = (MIBRange)ranges1.get(i);
        MIBRange rc2 = (MIBRange)ranges2.get(i);
        // A larger lower bound compares as smaller, but a larger upper bound compares as larger.
        if (rc1.getLowerValue() > rc2.getLowerValue()) {
          return -1;
        }
        else if (rc1.getLowerValue() < rc2.getLowerValue()) {
          return 1;
        }
        else {
          if (rc1.getUpperValue() > rc2.getUpperValue()) {
            return 1;
          }
          else if (rc1.getUpperValue() < rc2.getUpperValue()) {
            return -1;
          }
        }
      }
      // When the shared prefix is equal, the shorter list comes first.
      return ranges1.size() - ranges2.size();
    }
  }

  /**
   * Compares this <code>MIBRange</code> to another
   * {@link MIBRange} by their lower bounds so that ranges can be sorted.
   *
   * @param o the other <code>MIBRange</code> as <code>Object</code>.
   * @return int
   * a negative value, zero or a positive value if the lower bound of this
   * range is less than, equal to or greater than that of the other range.
   */
  public int compareTo(Object o)
  {
    MIBRange r = (MIBRange)o;
    // Long.compare avoids the overflow a subtraction would cause, e.g. Long.MIN_VALUE minus 1.
    return Long.compare(getLowerValue(),r.getLowerValue());
  }
}
