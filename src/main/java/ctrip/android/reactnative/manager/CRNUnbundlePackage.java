package ctrip.android.reactnative.manager;

import java.io.File;
import java.util.HashMap;

import ctrip.android.reactnative.CRNURL;

/**
 * The modules of an unbundled page, run on a common instance: every .js file of the page's installed
 * package, by module id (the file name without ".js"); the page's own bundle file is the main module.
 */
public class CRNUnbundlePackage {
    private final HashMap<String, String> mModuleConfig = new HashMap<>();
    private final String mMainModuleId;

    public CRNUnbundlePackage(CRNURL crnurl) {
        String file = crnurl.getRequestFileName();
        mMainModuleId = file == null ? null : new File(file).getName().replaceAll("\\.js$", "");
        String absolutePath = crnurl.getAbsoluteFilePath();
        File[] files = absolutePath == null ? null : new File(absolutePath).getParentFile().listFiles();
        if (files != null) {
            for (File moduleFile : files) {
                if (moduleFile.getName().endsWith(".js")) {
                    mModuleConfig.put(moduleFile.getName().replaceAll("\\.js$", ""), moduleFile.getAbsolutePath());
                }
            }
        }
    }

    public HashMap<String, String> getModuleConfigHashMap() {
        return mModuleConfig;
    }

    public String getMainModuleId() {
        return mMainModuleId;
    }
}
