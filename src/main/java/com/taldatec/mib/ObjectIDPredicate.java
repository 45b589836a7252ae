package com.taldatec.mib;

/**
 * Binary predicate for ObjectIDs.
 *
 */
public class ObjectIDPredicate implements BinaryPredicate<ObjectID>
{
    public static final ObjectIDPredicate instance = new ObjectIDPredicate();

    /**
     * Evaluate the binary predicate, e.g. x &lt; y.
     * @param x
     *         the left argument.
     * @param y
     *         the right argument.
     * @return
     *         <code>true</code> if the binary predicate evaluates (according to
     *         the comparator) in a true result, otherwise <code>false</code>.
     */
    @Override
    public boolean execute(ObjectID x, ObjectID y)
    {
        try {
            // Any exception, including a format error, counts as "not less", so an invalid OID
            // compares equal to everything.
            return x.isLessThan(y);
        }
        catch (Exception ofe) {
        }
        return false;
    }

}
