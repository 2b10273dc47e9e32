// Stand-in for the host's hybrid business plugin: a picked contact (a phone row of the contacts
// provider) as JSON: its name and phone number ({} when the row cannot be read).
package ctrip.android.view.h5.plugin;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.json.JSONException;
import org.json.JSONObject;

public class H5BusinessPlugin {
    public static JSONObject wrapContactJson(Activity activity, Uri contactUri) {
        JSONObject json = new JSONObject();
        if (activity == null || contactUri == null) {
            return json;
        }
        try (Cursor cursor = activity.getContentResolver().query(contactUri, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                json.put("name", cursor.getString(0));
                json.put("phone", cursor.getString(1));
            }
        } catch (JSONException | RuntimeException e) {
            // an unreadable row gives what was read so far
        }
        return json;
    }
}
