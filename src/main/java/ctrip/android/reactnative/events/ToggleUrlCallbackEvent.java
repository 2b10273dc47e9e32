/*
 * Declares an empty class with no state or behavior of its own.
 */
package ctrip.android.reactnative.events;

public class ToggleUrlCallbackEvent {
}
