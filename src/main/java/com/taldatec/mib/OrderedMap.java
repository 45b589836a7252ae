package com.taldatec.mib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Ordered map class for multi-maps. Multi-maps are maps that allow
 * more than one entry per key.
 *
 * This class is backed by a {@link TreeMap} that holds a list of
 * values for each key.
 */
public class OrderedMap<K, V> implements Cloneable, Iterable<K>
{
    private final TreeMap<K, List<V>> treeMap;
    private final Comparator<K> comparator;
    /**
     * This flag is stored and copied by clone but does not change how add or put behave.
     */
    private final boolean allowDuplicates;
    private int totalSize;

    public OrderedMap() {
        // The default ordering needs Comparable keys; other keys throw ClassCastException on the
        // first insertion.
        this((Comparator<K>) (a, b) -> ((Comparable) a).compareTo(b), false);
    }

    public OrderedMap(BinaryPredicate<K> predicate) {
        this(predicateToComparator(predicate), false);
    }

    public OrderedMap(BinaryPredicate<K> predicate, boolean allowDuplicates) {
        this(predicateToComparator(predicate), allowDuplicates);
    }

    public OrderedMap(Comparator<K> comparator, boolean allowDuplicates) {
        this.comparator = comparator;
        this.treeMap = new TreeMap<>(comparator);
        this.allowDuplicates = allowDuplicates;
        this.totalSize = 0;
    }

    @SuppressWarnings("unchecked")
    private static <K> Comparator<K> predicateToComparator(BinaryPredicate<K> predicate) {
        // Two keys where neither is less than the other compare equal and share one TreeMap entry.
        return (a, b) -> {
            if (predicate.execute(a, b)) return -1;
            if (predicate.execute(b, a)) return 1;
            return 0;
        };
    }

    public void add(K key, V value)
    {
        // Always appends, so a key can hold several values; totalSize counts values, not keys.
        treeMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        totalSize++;
    }

    public void put(K key, V value)
    {
        List<V> list = treeMap.get(key);
        if (list != null && !list.isEmpty()) {
            // Replaces only the first value of the key; any further values stay and the size is
            // unchanged.
            list.set(0, value);
        } else {
            treeMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            totalSize++;
        }
    }

    public V remove(K key)
    {
        List<V> list = treeMap.remove(key);
        if (list == null) return null;
        // Removes every value of the key, but returns only the first one.
        totalSize -= list.size();
        return list.isEmpty() ? null : list.getFirst();
    }

    public V remove(OrderedMapIterator<K, V> it)
    {
        if (it.atEnd() || it.atBegin() || it.currentKey == null) {
            return null;
        }
        List<V> list = treeMap.get(it.currentKey);
        // Removes only the value at the iterator's position; the key is dropped once its last
        // value is gone.
        if (list != null && it.listIndex < list.size()) {
            V removed = list.remove(it.listIndex);
            totalSize--;
            if (list.isEmpty()) {
                treeMap.remove(it.currentKey);
            }
            return removed;
        }
        return null;
    }

    public void clear()
    {
        treeMap.clear();
        totalSize = 0;
    }

    public V get(K key)
    {
        List<V> list = treeMap.get(key);
        return (list != null && !list.isEmpty()) ? list.getFirst() : null;
    }

    public int count(K key)
    {
        List<V> list = treeMap.get(key);
        return (list == null) ? 0 : list.size();
    }

    public int size()
    {
        return totalSize;
    }

    public OrderedMapIterator<K, V> find(K key)
    {
        if (treeMap.containsKey(key)) {
            return new OrderedMapIterator<>(treeMap, false, false, key, 0);
        }
        // A missing key yields the after-last iterator, which callers use as "not found".
        return makeAfterLastIterator();
    }

    public OrderedMapIterator<K, V> lowerBound(K key)
    {
        // lowerBound is the first key not less than the given key, and upperBound the first key
        // greater than it.
        K ceiling = treeMap.ceilingKey(key);
        if (ceiling == null) {
            return makeAfterLastIterator();
        }
        return new OrderedMapIterator<>(treeMap, false, false, ceiling, 0);
    }

    public OrderedMapIterator<K, V> upperBound(K key)
    {
        K higher = treeMap.higherKey(key);
        if (higher == null) {
            return makeAfterLastIterator();
        }
        return new OrderedMapIterator<>(treeMap, false, false, higher, 0);
    }

    public OrderedMapIterator<K, V> begin()
    {
        if (treeMap.isEmpty()) {
            return makeAfterLastIterator();
        }
        return new OrderedMapIterator<>(treeMap, false, false, treeMap.firstKey(), 0);
    }

    public Range<K, V> equalRange(K key)
    {
        return new Range<>(lowerBound(key), upperBound(key));
    }

    /**
     * Returns a read-only Iterator of the keys stored in this map.
     * <p>
     * This iterator is intended to iterate over keys which can then
     * be used to retrieve their values (and to remove them from
     * their repository).
     * @return an Iterator that iterates over the keys of this map.
     */
    @Override
    public Iterator<K> iterator()
    {
        return Collections.unmodifiableSet(treeMap.keySet()).iterator();
    }

    /**
     * Returns an Iterable over the values stored in this map.
     * @return an Iterable that iterates over a snapshot of the values of this map.
     */
    public Iterable<V> values()
    {
        return this::valuesIterator;
    }

    /**
     * This special iterator iterates over the values of the map.
     * @return a Iterator.
     */
    public Iterator<V> valuesIterator()
    {
        // Copies the values into a snapshot in key order, so changes to the map during iteration
        // are not seen.
        List<V> all = new ArrayList<>(totalSize);
        for (List<V> list : treeMap.values()) {
            all.addAll(list);
        }
        return all.iterator();
    }

    /**
     * Gets all values starting with the given key value.
     *
     * @param startKey
     *         the first key to get values from.
     * @param keyMatcher
     *         the key matcher.
     * @return
     *         the list of all values that match the given key.
     */
    public List<V> getValues(K startKey, Predicate<K> keyMatcher)
    {
        List<V> result = new ArrayList<>();
        K key = treeMap.ceilingKey(startKey);
        // Stops at the first key the matcher rejects, so only a contiguous run starting at
        // startKey is collected.
        while (key != null && keyMatcher.test(key)) {
            result.addAll(treeMap.get(key));
            key = treeMap.higherKey(key);
        }
        return result;
    }

    @Override
    public Object clone()
    {
        @SuppressWarnings("unchecked")
        OrderedMap<K, V> copy = new OrderedMap<>(comparator, allowDuplicates);
        for (Map.Entry<K, List<V>> e : treeMap.entrySet()) {
            // The value lists are copied but the keys and values themselves are shared with the
            // original.
            copy.treeMap.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        copy.totalSize = totalSize;
        return copy;
    }

    private OrderedMapIterator<K, V> makeAfterLastIterator()
    {
        return new OrderedMapIterator<>(treeMap, false, true, null, 0);
    }

}
