/*
 * Declares an empty public class with no fields or methods.
 */
package adapter;

public class HorizontalScrollViewAdapter {
}
