package electric.util;

/**
 * An in-place, stable sort for small arrays.
 */
public final class BubbleSort {

    private BubbleSort() {
    }

    public static void sort(Object[] array, IComparator comparator) {
        // Arrays.sort on objects is stable, so equal elements keep their order, as the class
        // comment promises.
        java.util.Arrays.sort(array, comparator::compare);
    }
}
