/*
 * Holds app-wide static settings: folder paths under external storage, ad unit identifiers, a font
 * asset path, a permissions list, and paired arrays of drawable resource IDs for overlay items and
 * their thumbnails. Every field is public, static and non-final. Each field is set once when the
 * class is first loaded, so the storage paths reflect the external storage location at that
 * moment. Any code can reassign these values afterwards.
 */
package app.beauty.image;

import android.os.Environment;

import com.garmeno.beautyeditorfree.R;

import java.io.File;

public class AppConstants {

    /**
     * Built with getAbsolutePath() and File.separator, so unlike rootDir it has no trailing
     * separator; add File.separator before appending a file name.
     */
    public static String tempDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Beauty Selfie Camera" + File.separator + "temp";

    /**
     * Concatenating the File uses its toString path, and the literal trailing slash lets file
     * names be appended directly; picturesDir nests one folder deeper under this same root.
     */
    public static String rootDir = Environment.getExternalStorageDirectory() + "/Beauty Selfie Camera/";
    public static String picturesDir = Environment.getExternalStorageDirectory() + "/Beauty Selfie Camera/Beauty Selfie Camera Pictures/";
    public static String adUnitIdPrimary = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static String storeSearchUrl = "market://search?q=pub:Sample Developer";
    public static String fontPath = "fonts/Roboto-Light.ttf";
    public static String adUnitIdSecondary = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    public static String nativeAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/ZZZZZZZZZZ";
    /**
     * All three are runtime permissions on Android, so keeping them in one array lets a single
     * request cover them even though the name mentions only storage.
     */
    public static String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};


    /**
     * Holds 14 necklace drawables, the same count as neckThumbDrawables, so an index valid in one
     * array is valid in the other.
     */
    public static int[] necklaceDrawables = new int[]{R.drawable.necklace1, R.drawable.necklace2, R.drawable.necklace3, R.drawable.necklace4, R.drawable.necklace5, R.drawable.necklace6, R.drawable.necklace7, R.drawable.necklace8, R.drawable.necklace9, R.drawable.necklace10, R.drawable.necklace11, R.drawable.necklace12, R.drawable.necklace13, R.drawable.necklace14};
    /**
     * Holds 16 entries, matching goggleThumbDrawables one-to-one in count.
     */
    public static int[] goggleDrawables = new int[]{R.drawable.goggle1, R.drawable.goggle2, R.drawable.goggle3, R.drawable.goggle4, R.drawable.goggle5, R.drawable.goggle6, R.drawable.goggle7, R.drawable.goggle8, R.drawable.goggle9, R.drawable.goggle10, R.drawable.goggle11, R.drawable.goggle12, R.drawable.goggle13, R.drawable.goggle14, R.drawable.goggle15, R.drawable.goggle16};
    /**
     * Holds 15 entries, matching bandThumbDrawables in count.
     */
    public static int[] bandDrawables = new int[]{R.drawable.band1, R.drawable.band2, R.drawable.band3, R.drawable.band4, R.drawable.band5, R.drawable.band6, R.drawable.band7, R.drawable.band8, R.drawable.band9, R.drawable.band10, R.drawable.band11, R.drawable.band12, R.drawable.band13, R.drawable.band14, R.drawable.band15};
    /**
     * Both this array and crownThumbDrawables hold 10 entries; when adding an item, extend both
     * arrays of the pair so their lengths stay equal.
     */
    public static int[] crownDrawables = new int[]{R.drawable.crown1, R.drawable.crown2, R.drawable.crown3, R.drawable.crown4, R.drawable.crown5, R.drawable.crown6, R.drawable.crown7, R.drawable.crown8, R.drawable.crown9, R.drawable.crown10};
    public static int[] crownThumbDrawables = new int[]{R.drawable.crown_thumb1, R.drawable.crown_thumb2, R.drawable.crown_thumb3, R.drawable.crown_thumb4, R.drawable.crown_thumb5, R.drawable.crown_thumb6, R.drawable.crown_thumb7, R.drawable.crown_thumb8, R.drawable.crown_thumb9, R.drawable.crown_thumb10};
    /**
     * Holds 16 entries, matching earringThumbDrawables in count.
     */
    public static int[] earringDrawables = new int[]{R.drawable.earring1, R.drawable.earring2, R.drawable.earring3, R.drawable.earring4, R.drawable.earring5, R.drawable.earring6, R.drawable.earring7, R.drawable.earring8, R.drawable.earring9, R.drawable.earring10, R.drawable.earring11, R.drawable.earring12, R.drawable.earring13, R.drawable.earring14, R.drawable.earring15, R.drawable.earring16};
    public static int[] earringThumbDrawables = new int[]{R.drawable.earing_thumb1, R.drawable.earing_thumb2, R.drawable.earing_thumb3, R.drawable.earing_thumb4, R.drawable.earing_thumb5, R.drawable.earing_thumb6, R.drawable.earing_thumb7, R.drawable.earing_thumb8, R.drawable.earing_thumb9, R.drawable.earing_thumb10, R.drawable.earing_thumb11, R.drawable.earing_thumb12, R.drawable.earing_thumb13, R.drawable.earing_thumb14, R.drawable.earing_thumb15, R.drawable.earing_thumb16};
    /**
     * Holds 15 entries, matching hairThumbDrawables in count.
     */
    public static int[] hairDrawables = new int[]{R.drawable.hair1, R.drawable.hair2, R.drawable.hair3, R.drawable.hair4, R.drawable.hair5, R.drawable.hair6, R.drawable.hair7, R.drawable.hair8, R.drawable.hair9, R.drawable.hair10, R.drawable.hair11, R.drawable.hair12, R.drawable.hair13, R.drawable.hair14, R.drawable.hair15};
    public static int[] hairThumbDrawables = new int[]{R.drawable.hair_thumb1, R.drawable.hair_thumb2, R.drawable.hair_thumb3, R.drawable.hair_thumb4, R.drawable.hair_thumb5, R.drawable.hair_thumb6, R.drawable.hair_thumb7, R.drawable.hair_thumb8, R.drawable.hair_thumb9, R.drawable.hair_thumb10, R.drawable.hair_thumb11, R.drawable.hair_thumb12, R.drawable.hair_thumb13, R.drawable.hair_thumb14, R.drawable.hair_thumb15};
    public static int[] bandThumbDrawables = new int[]{R.drawable.band_thumb1, R.drawable.band_thumb2, R.drawable.band_thumb3, R.drawable.band_thumb4, R.drawable.band_thumb5, R.drawable.band_thumb6, R.drawable.band_thumb7, R.drawable.band_thumb8, R.drawable.band_thumb9, R.drawable.band_thumb10, R.drawable.band_thumb11, R.drawable.band_thumb12, R.drawable.band_thumb13, R.drawable.band_thumb14, R.drawable.band_thumb15};
    public static int[] neckThumbDrawables = new int[]{R.drawable.neck_thumb1, R.drawable.neck_thumb2, R.drawable.neck_thumb3, R.drawable.neck_thumb4, R.drawable.neck_thumb5, R.drawable.neck_thumb6, R.drawable.neck_thumb7, R.drawable.neck_thumb8, R.drawable.neck_thumb9, R.drawable.neck_thumb10, R.drawable.neck_thumb11, R.drawable.neck_thumb12, R.drawable.neck_thumb13, R.drawable.neck_thumb14};
    public static int[] goggleThumbDrawables = new int[]{R.drawable.goggle_thumb1, R.drawable.goggle_thumb2, R.drawable.goggle_thumb3, R.drawable.goggle_thumb4, R.drawable.goggle_thumb5, R.drawable.goggle_thumb6, R.drawable.goggle_thumb7, R.drawable.goggle_thumb8, R.drawable.goggle_thumb9, R.drawable.goggle_thumb10, R.drawable.goggle_thumb11, R.drawable.goggle_thumb12, R.drawable.goggle_thumb13, R.drawable.goggle_thumb14, R.drawable.goggle_thumb15, R.drawable.goggle_thumb16};
}
