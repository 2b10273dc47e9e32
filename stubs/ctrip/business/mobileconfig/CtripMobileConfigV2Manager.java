// Stand-in for the host app's mobile configuration service: the configurations are read from the
// local settings file mobileconfig.json (folder: system property crn.settings), an object keyed by
// category; a category's content is its value as text. A category not in the file has no model.
package ctrip.business.mobileconfig;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CtripMobileConfigV2Manager {
    public static class CtripMobileConfigV2Model {
        public String category;
        public String configContent;
    }

    public static CtripMobileConfigV2Model getMobileConfigModelByCategory(String category) {
        File file = new File(System.getProperty("crn.settings", "example/settings"), "mobileconfig.json");
        try {
            JSONObject configs = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (!configs.has(category)) {
                return null;
            }
            CtripMobileConfigV2Model model = new CtripMobileConfigV2Model();
            model.category = category;
            model.configContent = configs.get(category).toString();
            return model;
        } catch (Exception e) {
            return null;
        }
    }
}
