package com.taldatec.mib;

/**
 * A binary predicate, e.g. x &lt; y, that orders the keys of an {@link OrderedMap}.
 */
public interface BinaryPredicate<T>
{
    /**
     * Evaluates the predicate for the two arguments.
     * @param x the left argument.
     * @param y the right argument.
     * @return <code>true</code> if the predicate holds for x and y.
     */
    boolean execute(T x, T y);
}
