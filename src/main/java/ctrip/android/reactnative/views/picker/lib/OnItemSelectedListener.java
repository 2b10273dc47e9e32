package ctrip.android.reactnative.views.picker.lib;

/**
 * Called with the index of the newly selected wheel item.
 */
public interface OnItemSelectedListener {

    /**
     * @param index the item index
     */
    void onItemSelected(int index);

}
