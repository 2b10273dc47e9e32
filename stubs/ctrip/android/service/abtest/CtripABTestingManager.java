// Stand-in for the host app's A/B testing service: the experiment assignments are read from the
// local settings file abtest.json (folder: system property crn.settings), an object keyed by
// experiment code whose values hold BeginTime, EndTime, ExpVersion, ExpDefaultVersion, State, Attrs
// and ExpResult. An experiment not in the file has no model.
package ctrip.android.service.abtest;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class CtripABTestingManager {
    public static class CtripABTestResultModel {
        public String expCode;
        public String beginTime;
        public String endTime;
        public String expVersion;
        public String expDefaultVersion;
        public boolean state;
        public JSONObject attrs;
        public String expResult;
    }

    private static final CtripABTestingManager INSTANCE = new CtripABTestingManager();

    public static CtripABTestingManager getInstance() {
        return INSTANCE;
    }

    public CtripABTestResultModel getABTestResultModelByExpCode(String expCode, Map<String, Object> statisticsMeta) {
        File file = new File(System.getProperty("crn.settings", "example/settings"), "abtest.json");
        try {
            JSONObject exp = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).optJSONObject(String.valueOf(expCode));
            if (exp == null) {
                return null;
            }
            CtripABTestResultModel model = new CtripABTestResultModel();
            model.expCode = expCode;
            model.beginTime = exp.optString("BeginTime");
            model.endTime = exp.optString("EndTime");
            model.expVersion = exp.optString("ExpVersion");
            model.expDefaultVersion = exp.optString("ExpDefaultVersion");
            model.state = exp.optBoolean("State");
            model.attrs = exp.has("Attrs") ? exp.getJSONObject("Attrs") : new JSONObject();
            model.expResult = exp.optString("ExpResult");
            return model;
        } catch (Exception e) {
            return null;
        }
    }
}
