package com.taldatec.mib;

/**
 * The range of entries of an {@link OrderedMap} that have the same key: from
 * <code>begin</code> (inclusive) to <code>end</code> (exclusive).
 */
public class Range<K, V>
{
    public final OrderedMapIterator<K, V> begin;
    public final OrderedMapIterator<K, V> end;

    public Range(OrderedMapIterator<K, V> begin, OrderedMapIterator<K, V> end)
    {
        this.begin = begin;
        this.end = end;
    }
}
