package com.taldatec.mib;

import com.taldatec.smi.ext.SMIRange;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * An inclusive lower..upper range of long values. Ordering via compareTo uses the lower bound
 * only.
 */
public class MIBRange
implements Serializable, SMIRange, Comparable {

  public final static long serialVersionUID = 1000;

    protected Long lower = null;
    protected Long upper = null;

    public MIBRange() {
    }

    public MIBRange(long lower, long upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public MIBRange(String lower, String upper) {
        this.lower = SMI.parseLongConstant(lower);
        this.upper = SMI.parseLongConstant(upper);
    }

    @Override
    public Long getLower() {
        return lower;
    }

    @Override
    public Long getUpper() {
        return upper;
    }

    public void setLower(long l) {
       lower = l;
    }

    public void setUpper(long u) {
       upper = u;
    }

    @Override
    public void setLowerValue(long l) {
       lower = l;
    }

    @Override
    public void setUpperValue(long u) {
       upper = u;
    }

    /**
     * These unbox the bounds, so they throw NullPointerException on a range made with the no-arg
     * constructor before its bounds are set.
     */
    @Override
    public long getLowerValue() {
      return lower;
    }

    @Override
    public long getUpperValue() {
      return upper;
    }

    public String toSMI(int mode) {
        StringBuffer buf = new StringBuffer();
        // A range whose bounds are equal, such as 5..5, is written as the single value "5".
        if (lower.equals(upper)) {
            MIBObject.addNum(mode, buf, upper);
        }
        else {
            MIBObject.addNum(mode, buf, lower);
            buf.append("..");
            MIBObject.addNum(mode, buf, upper);
        }
        return buf.toString();
    }

    @Override
    public String toString() {
        return toSMI(1);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MIBRange) {
            return (lower.equals(((MIBRange)o).lower)) &&
                   (upper.equals(((MIBRange)o).upper));
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(lower, upper);
    }

    /**
     * Merges each input range into normalized. A range already covered is dropped, and an
     * overlapping range widens the first entry it overlaps in place, which takes in the other
     * entries it overlaps. Ranges that only touch, like 1..2 and
     * 3..4, stay separate. Returns false if any input range was dropped or merged.
     */
    public static boolean normalizeRanges( List in, List normalized ) {
        boolean isAlreadyNormalized = true;
        for (Object o : in) {
            final MIBRange r = (MIBRange) o;
            boolean add = true;
            MIBRange target = null;
            for (Iterator it = normalized.iterator(); it.hasNext();) {
                final MIBRange nr = (MIBRange) it.next();
                if ((nr.getLowerValue() <= r.getLowerValue()) &&
                    (nr.getUpperValue() >= r.getUpperValue())) {
                    add = false;
                } else {
                    if ((nr.getUpperValue() >= r.getLowerValue()) &&
                        (nr.getLowerValue() <= r.getUpperValue())) {
                        if (target == null) {
                            nr.setLowerValue(Math.min(nr.getLowerValue(), r.getLowerValue()));
                            nr.setUpperValue(Math.max(nr.getUpperValue(), r.getUpperValue()));
                            target = nr;
                        } else {
                            target.setLowerValue(Math.min(target.getLowerValue(), nr.getLowerValue()));
                            target.setUpperValue(Math.max(target.getUpperValue(), nr.getUpperValue()));
                            it.remove();
                        }
                        add = false;
                    }
                }
            }
            if (add) {
                normalized.add(new MIBRange(r.getLowerValue(), r.getUpperValue()));
            } else {
                isAlreadyNormalized = false;
            }
        }
        return isAlreadyNormalized;
    }

  /**
   * This method compares two range lists.
   * <p>
   * Two empty lists are equal. If only one of the lists
   * is empty then the empty list is ordered after the non-empty one.
   * Otherwise both lists are sorted and compared range by range:
   * the first range with a larger lower bound orders its list first,
   * with equal lower bounds a larger upper bound orders its list last.
   * If all compared ranges are equal, the number of ranges decides.
   *
   * @param a
   *    a List containing instances of MIBRange (sorted in place)
   * @param b
   *    a List containing instances of MIBRange (sorted in place)
   * @return
   *     a negative value if a is ordered before b, 0 if equal and
   *     a positive value otherwise.
   */
    public static int compareRanges(List a, List b) {
        // an empty sequence is ordered after a non-empty sequence
        if (a.isEmpty() && !b.isEmpty()) {
            return 1;
        }
        else if (!a.isEmpty() && b.isEmpty()) {
            return -1;
        }
        // now, both sequences are either empty or non-empty
        Collections.sort(a);
        // Both lists are sorted in place by their lower bounds.
        Collections.sort(b);
        for (int i=0; i<Math.min(a.size(), b.size()); i++) {
            final MIBRange ra = (MIBRange) a.get(i);
            final MIBRange rb = (MIBRange) b.get(i);
            // compare lower bounds
            if (ra.getLowerValue() > rb.getLowerValue()) {
                return -1;
            }
            else if (ra.getLowerValue() < rb.getLowerValue()) {
                return 1;
            }
            // lower bounds are equal, and upper bounds decides
            if (ra.getUpperValue() > rb.getUpperValue()) {
                return 1;
            }
            else if (ra.getUpperValue() < rb.getUpperValue()) {
                return -1;
            }
            // lower and upper bound is equal, look at next range
        }
        // the lists are equal in their first shortest range.
        // For equality, now the number of entries decides:
        return a.size() - b.size();
    }

    @Override
    public int compareTo(Object o) {
        final MIBRange other = (MIBRange) o;
        return Long.compare(getLowerValue(),other.getLowerValue());
    }
}
