/*
 * Checks the plugins that open screens, dialogs or system intents, or that reach host services, by
 * sending CRNNativeCall.callNativeWithCallback from demo pages in CRNHost. The UI they open is
 * then driven through PluginCommands: tapping buttons by text, typing into dialog views, finishing
 * started activities and returning activity results. Answers are read back from host.js() as a
 * list that keeps growing through a test, so assertions index answers in the order the plugins
 * sent them. Native graphics mode lets the screenshot test decode real PNG bitmaps.
 */
package ctrip.android.reactnative.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.facebook.react.bridge.JSRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.base.ui.ctcalendar.CtripCalendarActivity;
import ctrip.business.login.CtripLoginManager;
import ctrip.example.CRNHost;
import ctrip.example.PluginCommands;

/** The plugins that open screens or use host services, called as the page's JS calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenPluginsTest {
    /**
     * Holds what the host prints; the photo browser test resets it and reads the dialog text that
     * printDialog writes.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private CRNHost host;

    @Before
    public void setUp() {
        host = new CRNHost(new PrintStream(out));
    }

    private Activity open(String name) {
        return host.open("/rn_demo/main.js?CRNModuleName=Demo&t=" + name, null);
    }

    /** Calls plugin.function through CRNNativeCall; returns the answers JS got for all such calls. */
    private List<JSRuntime.JSCall> call(String plugin, String function, String params) throws Exception {
        // Returns every Callback answer so far, not just this call's, so indexes count from the
        // test's first answer. Answers sent later, after a tap or a finish, are read again from
        // host.js().
        host.call("CRNNativeCall", "callNativeWithCallback", "[\"" + plugin + "\",\"" + function + "\"," + params + "]");
        return host.js().calls("Callback", "CRNNativeCall.callNativeWithCallback");
    }

    private static Object arg(List<JSRuntime.JSCall> answers, int answer, int arg) {
        return answers.get(answer).args.get(arg);
    }

    private static Object status(List<JSRuntime.JSCall> answers, int answer) {
        // Reads status from an answer's first argument, the result map.
        return ((Map<?, ?>) arg(answers, answer, 0)).get("status");
    }

    @Test
    public void urlOpensThePageAndAnswersWhenThisPageResumes() throws Exception {
        open("url");
        List<JSRuntime.JSCall> answers = call("URL", "openURL", "{\"url\":\"/rn_demo/main.js?CRNModuleName=Demo&t=url2\"}");
        // openURL answers nothing while the new page is on top. Once PluginCommands.finish closes
        // that page and this one resumes, exactly one Callback has arrived.
        assertEquals(0, answers.size());
        assertTrue(PluginCommands.next(host) instanceof CRNBaseActivity);
        PluginCommands.finish(host);
        assertEquals(1, host.js().calls("Callback", null).size());
        // The empty URL starts no browser. The loop drains every started activity and keeps only
        // ACTION_VIEW data strings, so the list shows only the second URL.
        call("URL", "openURLWithDefaultBrowser", "{\"url\":\"\"}");
        call("URL", "openURLWithDefaultBrowser", "{\"url\":\"https://example.com/b\"}");
        List<String> viewed = new ArrayList<>();
        for (Intent i = shadowOf(host.app).getNextStartedActivity(); i != null; i = shadowOf(host.app).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                viewed.add(i.getDataString());
            }
        }
        assertEquals(List.of("https://example.com/b"), viewed);
    }

    @Test
    public void userSignsInOnTheLoginScreenOrCancels() throws Exception {
        // Starting from login(null, false) makes userLogin show the login dialog, which the test
        // then cancels or fills in.
        CtripLoginManager.login(null, false);
        open("user");
        call("User", "userLogin", "{\"showNonMember\":false}");
        PluginCommands.tap(host, "取消");
        call("User", "userLogin", "{}");
        PluginCommands.dialogView(EditText.class).setText("lisi");
        PluginCommands.tap(host, "登录");
        // Answers by index: 0 is the cancelled login with cancel login, 1 is the login as lisi
        // typed into the dialog's EditText, and 2 is getUserInfo reporting the same user.
        List<JSRuntime.JSCall> answers = call("User", "getUserInfo", "{}");
        assertEquals("cancel login", ((Map<?, ?>) arg(answers, 0, 0)).get("errorDesc"));
        assertEquals("lisi", ((Map<?, ?>) arg(answers, 1, 1)).get("userID"));
        assertEquals("lisi", ((Map<?, ?>) arg(answers, 2, 1)).get("userID"));
    }

    @Test
    public void userLoginAnswersOnceThoughLaterLoginsFollow() throws Exception {
        CtripLoginManager.login(null, false);
        open("user-once");
        call("User", "userLogin", "{}");
        PluginCommands.tap(host, "取消");
        // the user signs in later from another screen of the app
        CtripEventBus.post(new CtripLoginManager.CtripLoginEvent(true));
        // The later login event does not answer the userLogin call a second time, so exactly one
        // Callback exists.
        host.idle();
        assertEquals(1, host.js().calls("Callback", null).size());
    }

    @Test
    public void pagePopsBackToTheRegisteredPageAndTogglesDragBack() throws Exception {
        CRNBaseActivity home = (CRNBaseActivity) open("page");
        // registerPage names this page home, and disableNativeDragBack turns its slide switch off.
        call("Page", "registerPage", "{\"name\":\"home\"}");
        call("Page", "disableNativeDragBack", "{}");
        assertFalse(home.isSlideSwitch());
        call("URL", "openURL", "{\"url\":\"/rn_demo/main.js?CRNModuleName=Demo&t=page2\"}");
        Activity second = PluginCommands.next(host);
        // An unregistered name finishes nothing. popToPage home finishes the page opened on top of
        // home and leaves home open.
        call("Page", "popToPage", "{\"name\":\"nowhere\",\"info\":{}}");
        assertFalse(second.isFinishing());
        List<JSRuntime.JSCall> answers = call("Page", "popToPage", "{\"name\":\"home\",\"info\":{\"a\":1}}");
        assertTrue(second.isFinishing());
        assertEquals(2, answers.size());
        assertFalse(home.isFinishing());
    }

    @Test
    public void photoBrowserShowsTheImagePassed() throws Exception {
        open("photo");
        // Without photoList no dialog shows.
        call("PhotoBrowser", "show", "{\"showPhotoIndex\":0}");
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // showPhotoIndex is zero-based: index 1 prints as 2/2 with the second title and URL.
        call("PhotoBrowser", "show", "{\"photoList\":[{\"imageUrl\":\"https://i/1.jpg\",\"imageTitle\":\"one\"},"
                + "{\"imageUrl\":\"https://i/2.jpg\",\"imageTitle\":\"two\"}],\"showPhotoIndex\":1}");
        out.reset();
        PluginCommands.printDialog(host);
        assertEquals("dialog \"2/2 two https://i/2.jpg\"", out.toString().trim());
    }

    @Test
    public void locationComesFromTheSettingOrIsOff() throws Exception {
        open("locate");
        // crn.location holds latitude,longitude. Without it, locate fails with -201; with
        // 39.9,116.4 it answers those numbers as the coordinate map. The property is cleared again
        // so that later tests start without it.
        System.clearProperty("crn.location");
        call("Location", "locate", "{\"locateLevel\":2}");
        System.setProperty("crn.location", "39.9,116.4");
        List<JSRuntime.JSCall> answers = call("Location", "locate", "{\"locateLevel\":2}");
        System.clearProperty("crn.location");
        assertEquals("(-201)定位未开启", ((Map<?, ?>) arg(answers, 0, 0)).get("errorDesc"));
        assertEquals(Map.of("latitude", 39.9, "longitude", 116.4), ((Map<?, ?>) arg(answers, 1, 1)).get("coordinate"));
    }

    @Test
    public void locationAnswersOnceAndWithoutParams() throws Exception {
        open("locate-once");
        System.clearProperty("crn.location");
        // Params given as JSON null are still answered, here with the error for location being
        // off.
        List<JSRuntime.JSCall> answers = call("Location", "locate", "null");
        assertEquals("(-201)定位未开启", ((Map<?, ?>) arg(answers, 0, 0)).get("errorDesc"));
        // level 2 answers with the coordinates; the address lookup that then fails sends nothing more
        System.setProperty("crn.location", "39.9,116.4");
        System.clearProperty("crn.location.address");
        answers = call("Location", "locate", "{\"locateLevel\":2}");
        System.clearProperty("crn.location");
        assertEquals(2, answers.size());
        assertEquals(0.0, status(answers, 1));
    }

    @Test
    public void pickerAnswersThePickedTimeAndNothingOnCancel() throws Exception {
        open("picker");
        // Cancelling the date picker answers nothing, so the only answer is the time picked.
        // selectValue is in epoch milliseconds and, read back in the default time zone, shows
        // 8:30.
        call("Picker", "showDatePicker", "{\"minYear\":2020,\"maxYear\":2030}");
        PluginCommands.tap(host, "取消");
        call("Picker", "showTimePicker", "{}");
        PluginCommands.dialogView(TimePicker.class).setHour(8);
        PluginCommands.dialogView(TimePicker.class).setMinute(30);
        PluginCommands.tap(host, "确定");
        List<JSRuntime.JSCall> answers = host.js().calls("Callback", null);
        assertEquals(1, answers.size());
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(((Number) ((Map<?, ?>) arg(answers, 0, 0)).get("selectValue")).longValue());
        assertEquals(List.of(8, 30), List.of(picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE)));
    }

    @Test
    public void birthdayPickerAnswersTheDatePicked() throws Exception {
        open("birthday");
        call("BirthdayPicker", "selectDate", "{\"date\":-1,\"minDisplayYear\":1950}");
        // DatePicker and Calendar both count months from zero, so month 4 round-trips. The
        // answer's second argument is the picked day in epoch milliseconds.
        PluginCommands.dialogView(DatePicker.class).updateDate(1990, 4, 20);
        PluginCommands.tap(host, "确定");
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(((Number) arg(host.js().calls("Callback", null), 0, 1)).longValue());
        assertEquals(List.of(1990, 4, 20), List.of(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void addressBookAnswersTheContactPicked() throws Exception {
        open("contact");
        // Seeds one contact given as name:phone. With READ_CONTACTS granted, a successful result
        // carrying a contacts data URI answers that name and phone, and a cancelled result answers
        // null.
        PluginCommands.contacts("王五:13900000000");
        shadowOf(host.app).grantPermissions("android.permission.READ_CONTACTS");
        call("AddressBook", "selectContact", "{}");
        PluginCommands.result(host, true, "content://com.android.contacts/data/1");
        call("AddressBook", "selectContact", "{}");
        PluginCommands.result(host, false, null);
        List<JSRuntime.JSCall> answers = host.js().calls("Callback", null);
        assertEquals(Map.of("name", "王五", "phone", "13900000000"), arg(answers, 0, 1));
        assertNull(arg(answers, 1, 1));
    }

    @Test
    public void calendarScreenAnswersTheDayPicked() throws Exception {
        open("calendar");
        List<JSRuntime.JSCall> answers = call("Calendar", "showCalendar", "null");
        // Params given as JSON null fail with Parameters is illegal!
        assertEquals("Parameters is illegal!", ((Map<?, ?>) arg(answers, 0, 0)).get("errorDesc"));
        call("Calendar", "showCalendar", "{\"startDate\":1799582400000,\"endDate\":1801396800000,"
                + "\"firstSubTitlesForDates\":{\"20270115\":\"¥300\"},\"configuration\":{\"tipsMessage\":\"pick\"}}");
        assertTrue(PluginCommands.next(host) instanceof CtripCalendarActivity);
        PluginCommands.tap(host, "2027-01-15");
        PluginCommands.finish(host);
        answers = host.js().calls("Callback", null);
        // There are two answers: the error and the pick. The expected date is 1800014400000 −
        // 1799582400000 = 432000000 ms after startDate, which is five whole days of 86400000 ms.
        assertEquals(2, answers.size());
        // the day picked, at the first day's time of day
        assertEquals(1800014400000.0, ((Map<?, ?>) arg(answers, 1, 1)).get("date"));
    }

    @Test
    public void calendarScreenSkipsADayColourThatIsNoColour() throws Exception {
        open("calendarColour");
        // An unparsable colour such as red-ish sits beside a valid hex colour. The screen still
        // opens, and the pick is answered as the only callback.
        call("Calendar", "showCalendar", "{\"startDate\":1799582400000,\"endDate\":1801396800000,"
                + "\"configuration\":{\"dateColors\":{\"20270115\":\"red-ish\",\"20270116\":\"#ff0000\"}}}");
        assertTrue(PluginCommands.next(host) instanceof CtripCalendarActivity);
        PluginCommands.tap(host, "2027-01-15");
        PluginCommands.finish(host);
        assertEquals(1800014400000.0, ((Map<?, ?>) arg(host.js().calls("Callback", null), 0, 1)).get("date"));
    }

    @Test
    public void shareGoesThroughTheSystemShareIntent() throws Exception {
        open("share");
        // shareType Pigeon fails with the parameter error. QQ answers shareResult 0 and shareType
        // 4, then starts a chooser whose inner intent's EXTRA_TEXT is the text and linkUrl joined
        // by a space.
        call("Share", "oneShare", "{\"shareType\":\"Pigeon\",\"imageUrl\":\"\",\"title\":\"T\",\"text\":\"x\",\"linkUrl\":\"\",\"businessCode\":\"\"}");
        List<JSRuntime.JSCall> answers = call("Share", "oneShare",
                "{\"shareType\":\"QQ\",\"imageUrl\":\"\",\"title\":\"T\",\"text\":\"hello\",\"linkUrl\":\"https://e/s\",\"businessCode\":\"b\"}");
        assertEquals("分享参数有错误", ((Map<?, ?>) arg(answers, 0, 0)).get("errorDesc"));
        assertEquals(Map.of("shareResult", "0", "shareType", "4"), arg(answers, 1, 1));
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        // Skips any activities started before the chooser.
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(host.app).getNextStartedActivity();
        }
        assertEquals("hello https://e/s", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareTakesMetaWithoutTheToastKey() throws Exception {
        open("share-meta");
        List<JSRuntime.JSCall> answers = call("Share", "oneShare",
                "{\"shareType\":\"QQ\",\"imageUrl\":\"\",\"title\":\"T\",\"text\":\"x\",\"linkUrl\":\"\",\"businessCode\":\"b\",\"meta\":{}}");
        assertEquals(0.0, status(answers, 0));
    }

    @Test
    public void screenShotAnswersPngsOfThePageAndOfItsScrollContent() throws Exception {
        open("shot");
        List<JSRuntime.JSCall> answers = call("ScreenShot", "captureScreenShot", "{}");
        byte[] png = Base64.decode((String) ((Map<?, ?>) arg(answers, 0, 1)).get("imageData"), Base64.DEFAULT);
        // Bytes 1 to 3 of a PNG read PNG, after the leading 0x89 byte of the PNG signature.
        assertEquals("PNG", new String(png, 1, 3));
        // a long shot: the whole content of the page's scroll view, not only what shows
        int scroll = host.view("RCTScrollView", "{\"height\":120}", null);
        // The scroll view is 120 high and its content is 700 high. The long shot's height is the
        // content's 700 scaled by density and rounded, not the 120 shown: 700 px at density 1, or
        // 1400 at density 2.
        host.view("RCTView", "{\"height\":700}", scroll);
        answers = call("ScreenShot", "captureLongScroolView", "{}");
        // pages left open by earlier tests answer too, before this one (the newest subscriber)
        png = Base64.decode((String) ((Map<?, ?>) arg(answers, answers.size() - 1, 1)).get("imageData"), Base64.DEFAULT);
        float density = host.activity().getResources().getDisplayMetrics().density;
        assertEquals(Math.round(700 * density), BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
    }

    @Test
    public void businessPaysNothingAndRoutesJobsToRegisteredModules() throws Exception {
        open("business");
        // businessType 12 fails as unsupported. openAlipay answers a resultStatus string,
        // delivered after the short sleep and host.idle. After registerModules, type 2 is routed
        // to a module that answers businessCode and params, with 7 coming back as 7.0.
        call("Business", "doBusinessJob", "{\"businessType\":12,\"businessCode\":\"x\",\"sequenceId\":\"1\",\"jsonParam\":{}}");
        call("Business", "openAlipay", "{\"payInfo\":\"total_fee=1\"}");
        Thread.sleep(200);
        host.idle();
        PluginCommands.registerModules();
        List<JSRuntime.JSCall> answers = call("Business", "doBusinessJob",
                "{\"businessType\":2,\"businessCode\":\"h\",\"sequenceId\":\"2\",\"jsonParam\":{\"id\":7}}");
        assertEquals("(-201) businessType不支持", ((Map<?, ?>) arg(answers, 0, 0)).get("errorDesc"));
        assertTrue(((String) arg(answers, 1, 0)).startsWith("resultStatus={6001}"));
        assertEquals(Map.of("businessCode", "h", "params", Map.of("id", 7.0)), arg(answers, 2, 1));
    }

    @Test
    public void imagesArePickedAndUploadedToTheLocalServer() throws Exception {
        open("image");
        // crn.images names the folder the image picker lists; uploadServer starts the local server
        // that receives the upload.
        System.setProperty("crn.images", "example/images");
        PluginCommands.uploadServer();
        call("Image", "selectImages", "{\"maxPhotoCount\":0}");
        PluginCommands.tap(host, "a.png");
        PluginCommands.tap(host, "b.png");
        PluginCommands.tap(host, "确定");
        call("Image", "uploadImages", "{\"filePaths\":[\"example/images/b.png\"],\"channel\":\"c\"}");
        // Selection and upload answer asynchronously. This polls every 100 ms for up to 50 rounds,
        // about 5 seconds, running host.idle each time, until three answers exist.
        for (int i = 0; i < 50 && host.js().calls("Callback", null).size() < 3; i++) {
            Thread.sleep(100);
            host.idle();
        }
        List<JSRuntime.JSCall> answers = host.js().calls("Callback", null);
        // The selection answer's picInfo lists one picture. The upload answer at index 2 reports
        // success and a remoteUrl containing /files/ and the file name.
        assertEquals(1, ((List<?>) ((Map<?, ?>) arg(answers, 0, 1)).get("picInfo")).size());
        Map<?, ?> uploaded = (Map<?, ?>) ((List<?>) ((Map<?, ?>) arg(answers, 2, 1)).get("images")).get(0);
        assertTrue((Boolean) uploaded.get("success"));
        assertTrue(((String) uploaded.get("remoteUrl")).contains("/files/b.png"));
    }
}
