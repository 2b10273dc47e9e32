// Stand-in for the React Native fork's font cache. The fork's getTypeface also looks for the font
// file in a folder of the page's package (fontsDir) before the app's assets.
package com.facebook.react.views.text;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {
    private static final String[] EXTENSIONS = {"", "_bold", "_italic", "_bold_italic"};
    private static final String[] FILE_EXTENSIONS = {".ttf", ".otf"};
    private static final String FONTS_ASSET_PATH = "fonts/";

    private static ReactFontManager sReactFontManagerInstance;

    private final Map<String, Typeface> mTypefaceCache = new HashMap<>();

    public static ReactFontManager getInstance() {
        if (sReactFontManagerInstance == null) {
            sReactFontManagerInstance = new ReactFontManager();
        }
        return sReactFontManagerInstance;
    }

    /** style: Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC; a negative (unset) style is NORMAL. */
    public Typeface getTypeface(String fontFamilyName, int style, String fontsDir, AssetManager assetManager) {
        int fontStyle = style < 0 ? Typeface.NORMAL : style;
        String key = fontFamilyName + "/" + fontStyle + "/" + fontsDir;
        Typeface typeface = mTypefaceCache.get(key);
        if (typeface == null) {
            typeface = createTypeface(fontFamilyName, fontStyle, fontsDir, assetManager);
            mTypefaceCache.put(key, typeface);
        }
        return typeface;
    }

    private static Typeface createTypeface(String fontFamilyName, int style, String fontsDir, AssetManager assetManager) {
        String extension = EXTENSIONS[style];
        for (String fileExtension : FILE_EXTENSIONS) {
            String fileName = fontFamilyName + extension + fileExtension;
            if (fontsDir != null) {
                File file = new File(fontsDir, FONTS_ASSET_PATH + fileName);
                if (file.isFile()) {
                    try {
                        return Typeface.createFromFile(file);
                    } catch (RuntimeException e) {
                        // not a readable font: try the next place
                    }
                }
            }
            try {
                return Typeface.createFromAsset(assetManager, FONTS_ASSET_PATH + fileName);
            } catch (RuntimeException e) {
                // not in the assets: try the next extension
            }
        }
        return Typeface.create(fontFamilyName, style);
    }
}
