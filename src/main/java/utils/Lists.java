package utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

/**
 * List filters that keep the order of the input.
 */
public final class Lists {

    private Lists() {
    }

    public static <T> List<T> filter(List<T> items, Predicate<T> predicate) {
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                kept.add(item);
            }
        }
        return kept;
    }

    /**
     * The first item that matches, or null.
     */
    public static <T> T find(List<T> items, Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Keeps the items that match at least one of the candidates.
     */
    public static <T, C> List<T> filterMatchingAny(List<T> items, List<C> candidates, BiPredicate<T, C> matches) {
        return filter(items, item -> {
            for (C candidate : candidates) {
                if (matches.test(item, candidate)) {
                    return true;
                }
            }
            return false;
        });
    }
}
