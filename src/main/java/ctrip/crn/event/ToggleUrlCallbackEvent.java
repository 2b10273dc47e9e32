/*
 * Empty type with no fields or methods, so only its class carries meaning.
 */
package ctrip.crn.event;

@SuppressWarnings("unused")
public class ToggleUrlCallbackEvent {

}
