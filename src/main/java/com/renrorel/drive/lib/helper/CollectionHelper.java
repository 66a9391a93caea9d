/*
 * Static helpers for sorting, searching, filtering, grouping, folding and comparing collections,
 * with the predicates and functions passed in as lambdas. Some methods build new lists and others
 * change the collection they are given (sort, filter, the remove methods), so callers must pass a
 * mutable collection to those. Null or empty input is handled before the main loop, but the value
 * returned then differs: some return an empty list, some null, some 0, some the given accumulator.
 */
package com.renrorel.drive.lib.helper;

import android.support.annotation.Nullable;

import com.renrorel.drive.modules.masterdata.data.IdProvider;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.lambda.Action1;
import com.norlebex.drive.lib.lambda.Action2;
import com.norlebex.drive.lib.lambda.Func0;
import com.norlebex.drive.lib.lambda.Func1;
import com.norlebex.drive.lib.lambda.Func2;
import com.norlebex.drive.lib.lambda.Func3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CollectionHelper {

    private final static Logger log = LoggerFactory.getLogger(CollectionHelper.class);

    private CollectionHelper() {
    }

    /**
     * Copies coll first, so the caller's collection keeps its order.
     */
    public static <T> List<T> sortReturnNew(Collection<T> coll, Func1<T, Comparable> orderInt, boolean ascending) {
        List<T> list = new ArrayList<>(coll);
        sort(list, orderInt, ascending);
        return list;
    }

    /**
     * Sorts in place and returns the same list. Descending order negates each compareTo result, so
     * keys 1,3,2 give 3,2,1.
     */
    public static <T> List<T> sort(List<T> list, Func1<T, Comparable> orderInt, boolean ascending) {
        Collections.sort(list, (Comparator<T>) (o1, o2) -> {
            int res = orderInt.apply(o1).compareTo(orderInt.apply(o2));
            if (!ascending) {
                res = -res;
            }
            return res;
        });
        return list;
    }

    /**
     * When comparator is given, it sorts the caller's list in place first. If position is absent,
     * indexOf gives -1, so an offset of 1 returns the first element. An index at or past the end
     * returns null.
     */
    public static <T> T next(List<T> list, T position, int offset, Comparator<T> comparator) {
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
        int idxNew = list.indexOf(position) + offset;
        if (list.size() > idxNew) {
            return list.get(idxNew);
        }
        return null;
    }

    public static <T> List<T> itemToList(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /**
     * Always returns a new list, never null, even for null input.
     */
    public static <T> List<T> toList(Collection<T> coll) {
        if (nullOrEmpty(coll)) {
            return new ArrayList<>();
        }
        List<T> lst = new ArrayList<>();
        lst.addAll(coll);
        return lst;
    }

    public static <T extends IdProvider> T findById(Collection<T> table, String id) {
        // A null id returns null without scanning. Otherwise it returns the first element whose
        // getId equals id.
        return id == null ? null : findItemByPredicate(table, e -> id.equals(e.getId()));
    }

    /**
     * Goes through a HashSet, so the order of the list is not kept in the result.
     */
    public static List<String> removeDuplicates(List<String> list) {
        Set<String> set = new HashSet<>(list);
        list = new ArrayList<>(set);
        return list;
    }

    public static <T> Set<T> createHashSet(T... t) {
        Set<T> all = ArrayHelper.arrayToSet(t);
        // filter edits the set in place, so any null elements are dropped from all itself.
        filter(all, x -> x != null);
        return all;
    }

    public static boolean nullOrEmpty(Collection coll) {
        return coll == null || coll.size() == 0;
    }

    public static boolean nullOrEmpty(Map map) {
        return map == null || map.size() == 0;
    }

    /**
     * Each element of coll is added at most once, on its first match in values. Duplicates within
     * coll are all kept. Runs in size(coll) times size(values) comparisons.
     */
    public static <T> Collection<T> intersection(Collection<T> coll, Collection<T> values, Func2<T, T, Boolean> equality) {
        Collection<T> res = new ArrayList<>();
        for (T a : coll) {
            for (T b : values) {
                if (equality.apply(a, b)) {
                    res.add(a);
                    break;
                }
            }
        }
        return res;
    }

    public static <T, R> Collection<T> intersectionDifferentTypes(Collection<T> coll, Collection<R> values, Func2<T, R, Boolean> equality) {
        Collection<T> res = new ArrayList<>();
        for (T a : coll) {
            for (R b : values) {
                if (equality.apply(a, b)) {
                    res.add(a);
                    break;
                }
            }
        }
        return res;
    }

    /**
     * A null predicate counts as zero matches, as does null or empty coll.
     */
    public static <T> int countPredicate(Collection<T> coll, Func1<T, Boolean> predicate) {
        if (nullOrEmpty(coll) || predicate == null) {
            return 0;
        }
        int ret = 0;
        for (T t : coll) {
            if (predicate.apply(t)) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Sums toNbr over every element. Elements mapping to 2, 0 and 5 give 7.
     */
    public static <T> int addCountPredicate(Collection<T> coll, Func1<T, Integer> toNbr) {
        if (nullOrEmpty(coll) || toNbr == null) {
            return 0;
        }
        int ret = 0;
        for (T t : coll) {
            ret += toNbr.apply(t);
        }
        return ret;
    }

    /**
     * Puts nulls after non-null values: a null a gives 1, a null b gives -1, and only when both
     * are non-null is continueFn asked for the result.
     */
    public static <T> int compareValue(T a, T b, Func0<Integer> continueFn) {
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        return continueFn.apply();
    }

    /**
     * The checks run in this order and the first hit wins. With a null a, a result other than 0
     * comes only when nullIsLast is set. With a non-null a, b equal to comparator gives 0, then a
     * equal to b gives 1, then a equal to comparator gives -1.
     */
    public static <T> int compareValue(T a, T b, T comparator, boolean nullIsLast) {
        if (a == null) {
            if (nullIsLast) {
                if (b == null && comparator == null) {
                    return 0;
                }
                if (b == null) {
                    return 1;
                }
                if (comparator == null) {
                    return -1;
                }
            }
            return 0;
        }
        if (b != null && b.equals(comparator)) {
            return 0;
        }
        if (a.equals(b)) {
            return 1;
        }
        if (a.equals(comparator)) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns the difference of list positions, so for lst [x,y,z], a=x and b=z give 2. With
     * nullIsLast, an item missing from lst gives 1 as a and -1 as b. Without it, the -1 from
     * indexOf is used as is.
     */
    public static <T> int compareValueOrder(List<T> lst, T a, T b, boolean nullIsLast) {
        int ia = lst.indexOf(a);
        int ib = lst.indexOf(b);
        if (nullIsLast) {
            if (ia == -1 && ib == -1) {
                return 0;
            }
            if (ia == -1) {
                return 1;
            }
            if (ib == -1) {
                return -1;
            }
        }
        return ib - ia;
    }

    @Nullable
    public static <T> T findItemByPredicate(Collection<T> coll, Func1<T, Boolean> predicate) {
        if (nullOrEmpty(coll) || predicate == null) {
            return null;
        }
        for (T t : coll) {
            if (predicate.apply(t)) {
                return t;
            }
        }
        return null;
    }

    @Nullable
    public static <T> T findItemLastByPredicate(Collection<T> coll, Func1<T, Boolean> predicate) {
        if (nullOrEmpty(coll) || predicate == null) {
            return null;
        }
        T ret = null;
        for (T t : coll) {
            if (predicate.apply(t)) {
                ret = t;
            }
        }
        return ret;
    }

    /**
     * Returns the position in iteration order, or -1 when nothing matches or coll is null or
     * empty.
     */
    public static <T> int findFirstMatch(Collection<T> coll, Func1<T, Boolean> predicate) {
        int theIndex = 0;
        if (nullOrEmpty(coll)) {
            return -1;
        }
        for (T t : coll) {
            if (predicate.apply(t)) {
                return theIndex;
            }
            theIndex++;
        }
        return -1;
    }

    /**
     * Removes through the iterator, so coll must support Iterator.remove. Only the first match is
     * removed and returned.
     */
    public static <T> T removeOneByPredicate(Collection<T> coll, Func1<T, Boolean> predicate) {
        if (nullOrEmpty(coll)) {
            return null;
        }
        Iterator<T> iterator = coll.iterator();

        while (iterator.hasNext()) {
            T theElement = iterator.next();
            if (predicate.apply(theElement)) {
                iterator.remove();
                return theElement;
            }
        }
        return null;
    }

    /**
     * Returns null for null or empty input, otherwise a new list of the removed elements, which is
     * empty when nothing matched.
     */
    public static <T> List<T> removeByPredicate(Collection<T> coll, Func1<T, Boolean> predicate) {
        if (nullOrEmpty(coll)) {
            return null;
        }
        List<T> theReturned = new ArrayList<>();
        Iterator<T> iterator = coll.iterator();

        while (iterator.hasNext()) {
            T theElement = iterator.next();
            if (predicate.apply(theElement)) {
                theReturned.add(theElement);
                iterator.remove();
            }
        }
        return theReturned;
    }

    /**
     * Elements whose mapped value is null are left out, so the result can be shorter than coll.
     */
    public static <T, U> List<U> map(Collection<T> coll, Func1<T, U> map) {
        if (nullOrEmpty(coll)) {
            return new ArrayList<>(0);
        }
        List<U> ret = new ArrayList<U>();
        for (T t : coll) {
            if (map.apply(t) != null) {
                ret.add(map.apply(t));
            }
        }
        return ret;
    }

    /**
     * Each key's list keeps the input order. keyFn may return null, which HashMap accepts as a
     * key.
     */
    public static <T, K> Map<K, List<T>> groupByKey(Collection<T> coll, Func1<T, K> keyFn) {
        if (nullOrEmpty(coll)) {
            return new HashMap<>(0);
        }
        Map<K, List<T>> ret = new HashMap<K, List<T>>();
        for (T t : coll) {
            K key = keyFn.apply(t);
            List<T> list = ret.get(key);
            if (list == null) {
                list = new ArrayList<>();
                ret.put(key, list);
            }
            list.add(t);
        }
        return ret;
    }

    /**
     * fn receives the element first and the accumulator second, and each call's result becomes the
     * next accumulator.
     */
    public static <T, U> U reduce(Collection<T> coll, Func2<T, U, U> fn, U init) {
        if (nullOrEmpty(coll)) {
            return init;
        }
        U ret = init;
        for (T t : coll) {
            ret = fn.apply(t, ret);
        }
        return ret;
    }

    public static <T> String reduceString(Collection<T> coll) {
        return reduceString(coll, ",");
    }

    public static <T> String reduceString(Collection<T> coll, final String sep) {
        // The accumulator starts as null, so the first element is written without a separator.
        // [1,2,3] gives "1,2,3", and empty input gives null.
        return reduce(coll, (t, u) -> u == null ? t.toString() : u + sep + t, null);
    }

    /**
     * A null argument counts as empty, so the result is never null.
     */
    public static <T> List<T> concatenate(Collection<T> a, Collection<T> b) {
        List<T> ret = new ArrayList<>();
        if (a != null) {
            ret.addAll(a);
        }
        if (b != null) {
            ret.addAll(b);
        }
        return ret;
    }

    /**
     * Pairs up items that share the id from toId, each id taken once at its first occurrence. That
     * item is paired with each later same-id item in turn: fn(current, next, acc), where a
     * non-null result becomes acc and next becomes current. A null result keeps both. Items with a
     * null id are skipped. For ids [1,2,1] only (item0, item2) is folded. Lists shorter than 2
     * return acc unchanged.
     */
    public static <T, U> U reducePair(List<T> collection, Func3<T, T, U, U> fn, U acc, Func1<T, Integer> toId) {
        if (collection == null || collection.size() < 2) {
            return acc;
        }
        U ret = acc;
        Set<Integer> ok = new HashSet<Integer>();
        for (int index = 0; index < collection.size() - 1; ) {
            T current = null;
            Integer id = null;
            // Moves past null items, null ids and ids already handled. The last element is never
            // taken as a start, since it has nothing after it.
            while (current == null || id == null || ok.contains(id)) {
                if (index >= collection.size() - 1) {
                    return ret;
                }
                current = collection.get(index);
                id = toId.apply(current);
                index++;
            }
            if (id != null) {
                ok.add(id);
                U subRet = ret;
                for (int j = index; j < collection.size(); j++) {
                    T next = collection.get(j);
                    Integer id2 = toId.apply(next);
                    if (id.equals(id2)) {
                        U tmp = fn.apply(current, next, subRet);
                        if (tmp != null) {
                            subRet = tmp;
                            current = next;
                        }
                    }
                }
                ret = subRet;
            }
        }
        return ret;
    }

    /**
     * Removes the failing elements from coll itself and returns that same collection. Null or
     * empty coll, or a null predicate, return null and leave coll unchanged.
     */
    public static <T> Collection<T> filter(Collection<T> coll, Func1<T, Boolean> predicate) {
        if (nullOrEmpty(coll)) {
            return null;
        }
        if (predicate == null) {
            return null;
        }
        for (Iterator<T> it = coll.iterator(); it.hasNext(); ) {
            if (!predicate.apply(it.next())) {
                it.remove();
            }
        }
        return coll;
    }

    /**
     * Works on a copy, so the caller's list is untouched. A null predicate returns the full copy.
     */
    public static <T> List<T> pureFilter(List<T> coll, Func1<T, Boolean> predicate) {
        if (coll == null) {
            return null;
        }
        List<T> ret = new ArrayList<>(coll);
        if (predicate == null) {
            return ret;
        }
        for (Iterator<T> it = ret.iterator(); it.hasNext(); ) {
            if (!predicate.apply(it.next())) {
                it.remove();
            }
        }
        return ret;
    }

    public static <T> HashSet<T> toHashSet(T... elems) {
        return new HashSet<T>(Arrays.asList(elems));
    }

    public static <T> ArrayList<T> toArrayList(T... elems) {
        return new ArrayList<>(Arrays.asList(elems));
    }

    public static <T> void each(Collection<T> coll, Action1<T> action) {
        if (nullOrEmpty(coll)) {
            return;
        }
        for (T t : coll) {
            action.act(t);
        }
    }

    public static <T> void eachIndex(List<T> lst, Action2<Integer, T> action) {
        if (nullOrEmpty(lst)) {
            return;
        }
        for (int i = 0; i < lst.size(); i++) {
            T t = lst.get(i);
            action.act(i, t);
        }
    }

    /**
     * Walks the iterator index steps, so the cost grows with index. An index at or past size
     * returns null, and a negative index returns the first element.
     */
    public static <T> T getItem(Collection<T> iterable, int index) {
        if (nullOrEmpty(iterable)) {
            return null;
        }
        if (iterable.size() <= index) {
            return null;
        }
        Iterator<T> iterator = iterable.iterator();
        for (int i = index; i > 0; i--) {
            iterator.next();
        }
        return iterator.next();
    }

    public static <T, U extends T> List<T> upCast(List<U> list) {
        if (nullOrEmpty(list)) {
            return new ArrayList<T>(0);
        }
        List<T> ret = new ArrayList<T>(list.size());
        for (T t : list) {
            ret.add(t);
        }
        return ret;
    }

    /**
     * Stops at the first element the predicate accepts. An empty iterable gives false.
     */
    public static boolean or(Iterable iterable, Func1<Object, Boolean> predicate) {
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (predicate.apply(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arguments could be null.
     * If first or other is null or empty, returns null.
     *
     * @param first
     * @param other
     * @return elements of first that are contained in other
     */
    @Nullable
    public static <T> Collection<T> intersection(Collection<T> first, Collection<T> other) {
        if (nullOrEmpty(first) || nullOrEmpty(other)) {
            return null;
        }
        Collection<T> ret = new ArrayList<>();
        for (T t : first) {
            if (other.contains(t)) {
                ret.add(t);
            }
        }
        return ret;
    }

    /**
     * Stops at the first element the predicate rejects. An empty iterable gives true.
     */
    public static boolean and(Iterable<Object> iterable, Func1<Object, Boolean> fn) {
        for (Object object : iterable) {
            if (!fn.apply(object)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only Boolean.TRUE counts as true. Any other object, null included, counts as false.
     */
    public static boolean or(Iterable iterable) {
        return or(iterable, value -> value instanceof Boolean && ((Boolean) value));
    }

    public static boolean and(Iterable iterable) {
        return and(iterable, value -> value instanceof Boolean && ((Boolean) value));
    }

    /**
     * Skips anything that is not a Boolean, so an array with no Booleans, or an empty array, gives
     * true.
     */
    public static boolean and(Object[] array) {
        for (Object object : array) {
            if (object instanceof Boolean == false) {
                continue;
            }
            Boolean aBoolean = (Boolean) object;
            if (!aBoolean) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the elements of set that match nothing in remove. The result is a HashSet, so
     * duplicates merge and order is lost.
     */
    public static <T, U> Set<T> without(Iterable<T> set, Iterable<U> remove, Func2<T, U, Boolean> compareTo) {
        Set<T> ret = new HashSet<>();
        for (T a : set) {
            boolean ok = true;
            for (U u : remove) {
                if (compareTo.apply(a, u)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                ret.add(a);
            }
        }
        return ret;
    }

    /**
     * The result follows the order of order: for each key, the first matching item of list is
     * added. Items that match no key are dropped, an item matching two keys appears twice, and
     * keys with no match are only logged.
     */
    public static <T, U> List<T> orderByList(List<T> list, List<U> order, Func2<T, U, Boolean> compareTo) {
        List<T> ret = new ArrayList<T>(list.size());
        for (U u : order) {
            boolean ok = false;
            for (T t : list) {
                if (compareTo.apply(t, u)) {
                    ok = true;
                    ret.add(t);
                    break;
                }
            }
            if (!ok) {
                log.warn("orderByList item not found {}", u);
            }
        }
        return ret;
    }

    public static <T> Set<T> without(Iterable<T> set, Iterable<T> remove) {
        return without(set, remove, (a, b) -> a.equals(b));
    }


}
