/*
 * Loads all eight bundled typefaces from assets the first time getTypeface is called and keeps
 * them in a static array for later calls. The int constants are indexes into both the fontPath and
 * fonts arrays.
 */
package talrevel.iweatherfourcast.liveweather.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

public class FontsUtil {
    public static final int LATO_BOLD = 0;
    public static final int LATO_LIGHT = 1;
    public static final int MYRIADPRO_REGULAR = 2;
    public static final int MYRIADPRO_SEMI_BOLD = 3;
    public static final int OPENSANS_REGULAR = 4;
    public static final int OPENSANS_LIGHT = 5;
    public static final int LATO_REGULAR = 6;
    public static final int LATO_SEMIBOLD = 7;
    private static final String TAG = FontsUtil.class.getSimpleName();
    private static final int NUMBER_OF_FONTS = 8;
    /**
     * Set only after every font has loaded, so if loading throws part way through, the next call
     * tries all eight again.
     */
    private static boolean fontsLoaded = false;

    private static Typeface[] fonts = new Typeface[NUMBER_OF_FONTS];

    /**
     * The order must match the index constants, so LATO_REGULAR (6) maps to "lato_regular.ttf".
     */
    private static String[] fontPath = {
            "lato_bold.ttf", "lato_light.ttf", "myriadpro_regular.OTF",
            "myriadpro_semibold.OTF",
            "opensans_regular.ttf",
            "opensans_light.ttf",
            "lato_regular.ttf",
            "lato_semibold.ttf"
    };

    public static Typeface getTypeface(Context context, int fontIndex) {
        if (!fontsLoaded) {
            loadFonts(context);
        }
        // An index outside 0–7 throws ArrayIndexOutOfBoundsException.
        return fonts[fontIndex];
    }

    private static void loadFonts(Context context) {
        AssetManager assets = context.getAssets();
        for (int i = 0; i < NUMBER_OF_FONTS; i++) {
            fonts[i] = Typeface.createFromAsset(assets, fontPath[i]);
        }
        Log.d(TAG, "Fonts Loaded");
        fontsLoaded = true;
    }
}
