/*
 * Holds one cross-promotion offer read from JSON and tells a downloader where its data file comes
 * from and where it is stored. initWithData must run first, because it creates the file manager
 * and sets the file name taken from the decoded dataLink. The path methods join the app's internal
 * root, a "crosspromo" or "temp" subfolder and that name. The unzip folder is the final path with
 * its extension removed.
 */
package com.alvolor.sharedlibs.kaDeals.config;

import android.content.Context;
import android.net.Uri;

import com.alvolor.sharedlibs.KaFileManager;
import com.alvolor.sharedlibs.kaDeals.KADealsDownloadable;
import com.alvolor.sharedlibs.utils.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class KADealsCrossPromoConfig extends KADealsConfig implements KADealsDownloadable {

    private KaFileManager fileManager;
    public String appName;
    public boolean enableForIAP;
    public boolean enablePopup;
    public boolean enableNative;
    public int reward;
    public int minLevel;
    public boolean verifyDL;
    public String keyword;
    public String bundleId;
    public String appLink;
    public String iconLink;
    public String dataLink;
    public int maxCompletePerDay;
    private String fileName;
    /**
     * Not assigned anywhere in this class, so it stays false unless code outside this class sets
     * it.
     */
    public boolean canShow=false;

    /**
     * Decodes dataLink and keeps its last path segment, so a decoded path ending in
     * /files/promo.zip gives "promo.zip". Any exception is logged, and the empty string is
     * returned.
     */
    private String fileNameFromDataLink() {
        String fileName = "";
        try {
            String encodedUrl = URLDecoder.decode(dataLink, "UTF-8");
            Uri uri = Uri.parse(encodedUrl);
            fileName = uri.getLastPathSegment();
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
        return fileName;
    }

    @Override
    public String downloadablekey() {
        return "crosspromo";
    }

    @Override
    public String downloadableDestination(Context context) {
        final String rootDir = fileManager.getInternalRootDir(context);
        // Needs a non-null fileName, which exists only after initWithData has read every key.
        final File file = new File(rootDir + File.separator + "crosspromo", fileName);
        return file.getPath();
    }

    @Override
    public String downloadableTempDestination(Context context) {
        final String rootDir = fileManager.getInternalRootDir(context);
        return new File(rootDir + File.separator + "temp", fileName).getPath();
    }

    @Override
    public String downloadableURL() {
        String decodedUrl = "";
        try{
            decodedUrl = URLDecoder.decode(dataLink, "UTF-8");
        }catch(UnsupportedEncodingException e){
            Log.printStackTrace(e);
        }
        return decodedUrl;
    }

    @Override
    public String downloadableUnZippedFolderDestination(Context context) {
        String destination = downloadableDestination(context);
        // Cuts at the last dot of the whole path, so .../crosspromo/promo.zip becomes
        // .../crosspromo/promo. The file name is expected to carry an extension.
        return destination.substring(0, destination.lastIndexOf("."));
    }

    @Override
    public void initWithData(JSONObject crossPromoConfigJSON) {
        super.initWithData(crossPromoConfigJSON);

        // Created even when the JSON is null, so the path methods always have a manager after this
        // call.
        fileManager = new KaFileManager();

        if (crossPromoConfigJSON!=null) {

            try {
                appName= crossPromoConfigJSON.getString("appName");
                // Flags arrive as integers: 1 means true, and any other value means false.
                enableForIAP = crossPromoConfigJSON.getInt("enableForIAP") == 1;
                enablePopup = crossPromoConfigJSON.getInt("enablePopup") ==1;
                enableNative = crossPromoConfigJSON.getInt("enableNative") ==1;
                reward= crossPromoConfigJSON.getInt("reward");
                minLevel = crossPromoConfigJSON.getInt("minLevel");
                verifyDL = crossPromoConfigJSON.getInt("verifyDL") ==1;
                keyword = crossPromoConfigJSON.getString("keyword");
                bundleId = crossPromoConfigJSON.getString("bundleid");
                appLink = crossPromoConfigJSON.getString("appLink");
                iconLink= crossPromoConfigJSON.getString("iconLink");
                dataLink= crossPromoConfigJSON.getString("dataLink");
                maxCompletePerDay= crossPromoConfigJSON.getInt("maxCompletePerDay");
                // Runs last, after dataLink is set. If any earlier key is missing, the getter
                // throws, the remaining fields keep their defaults and fileName stays null.
                fileName = fileNameFromDataLink();

            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        }

    }
}
