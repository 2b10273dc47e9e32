/*
 * Item source for the wheel: count, item at index, and index lookup.
 */
package ctrip.android.reactnative.views.picker.lib;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
