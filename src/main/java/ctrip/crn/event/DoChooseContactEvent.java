/*
 * Event object whose only content is a single public string id.
 */
package ctrip.crn.event;

public class DoChooseContactEvent {
    public String id;
}
