// Stand-in for the host app's device-calendar helper: writes the event (and its reminder) into
// the device calendar through the calendar provider; answers the new event's id or the error.
package ctrip.base.ui.ctcalendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TimeZone;

public class CtripCalendarEventHelper {
    private final Context mContext;

    public CtripCalendarEventHelper(Context context) {
        mContext = context;
    }

    public JSONObject addEvent(String title, String desc, String location, long start, long end, boolean hasAlarm, int remindMinutes) {
        JSONObject result = new JSONObject();
        try {
            try {
                ContentValues event = new ContentValues();
                event.put(CalendarContract.Events.CALENDAR_ID, 1);
                event.put(CalendarContract.Events.TITLE, title);
                event.put(CalendarContract.Events.DESCRIPTION, desc);
                event.put(CalendarContract.Events.EVENT_LOCATION, location);
                event.put(CalendarContract.Events.DTSTART, start);
                event.put(CalendarContract.Events.DTEND, end);
                event.put(CalendarContract.Events.HAS_ALARM, hasAlarm ? 1 : 0);
                event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                Uri uri = mContext.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
                long eventId = ContentUris.parseId(uri);
                if (hasAlarm) {
                    ContentValues reminder = new ContentValues();
                    reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
                    reminder.put(CalendarContract.Reminders.MINUTES, remindMinutes);
                    reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    mContext.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
                }
                result.put("result", true).put("eventId", eventId);
            } catch (RuntimeException e) {
                result.put("result", false).put("message", String.valueOf(e.getMessage()));
            }
        } catch (JSONException e) {
            // put fails only on a non-finite number
        }
        return result;
    }
}
