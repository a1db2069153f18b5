/*
 * Reads a text file from the app's assets into a StringBuilder, or returns null when opening or
 * reading fails.
 */
package melnevex.libv3.utilities;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    public static StringBuilder readAssetFile(Context activity, String relativePath,String filename) {
        try {
            StringBuilder json = new StringBuilder();
            InputStream is = activity.getAssets().open(relativePath+"/"+filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str;

            // readLine strips line terminators, so lines are joined with no separator; for
            // example, "a\nb" becomes "ab".
            while ((str = reader.readLine()) != null) {
                json.append(str);
            }
            return json;
        } catch (IOException e) {

            return null;
        }
    }

}
