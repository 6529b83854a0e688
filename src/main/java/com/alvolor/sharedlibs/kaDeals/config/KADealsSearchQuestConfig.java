/*
 * Holds one search-quest offer read from JSON, including its title and keyword, and supplies the
 * locations used to fetch and store its data file. Call initWithData before any path method: it
 * creates the file manager and sets the local file name taken from the decoded dataLink. Files go
 * to a "searchquest" folder, with a shared "temp" folder used while downloading. The unzip folder
 * is the file path minus its extension.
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

public class KADealsSearchQuestConfig extends KADealsConfig implements KADealsDownloadable {

    private KaFileManager fileManager;

    public String appName;
    public String keyword;
    public boolean enableForIAP;
    public boolean enableQuest;
    public int reward;
    public int minLevel;
    public boolean verifyDL;
    public String bundleId;
    public String appLink;
    public String iconLink;
    public String dataLink;
    public int maxCompletePerDay;
    public String questTitle;
    private String fileName;

    /**
     * Decodes dataLink and returns its last path segment, so a path ending in /quest/data.zip
     * yields "data.zip". Any exception is logged, and "" is returned.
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
        return "searchquest";
    }

    @Override
    public String downloadableDestination(Context context) {
        final String rootDir = fileManager.getInternalRootDir(context);
        // Needs fileName, which is set only once initWithData has read every key without error.
        return new File(rootDir + File.separator + "searchquest", fileName).getPath();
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
            // The stored link is percent-encoded. Decoding turns %2F into "/" before the
            // downloader uses it.
            decodedUrl = URLDecoder.decode(dataLink, "UTF-8");
        }catch(UnsupportedEncodingException e){
            Log.printStackTrace(e);
        }
        return decodedUrl;
    }

    @Override
    public String downloadableUnZippedFolderDestination(Context context) {
        String destination = downloadableDestination(context);
        // Strips everything from the last dot, so .../searchquest/data.zip gives
        // .../searchquest/data.
        return destination.substring(0, destination.lastIndexOf("."));
    }

    @Override
    public void initWithData(JSONObject searchQuestConfigJSON) {
        super.initWithData(searchQuestConfigJSON);

        // Made before the null check so the path methods have a manager even without data.
        fileManager = new KaFileManager();

        if (searchQuestConfigJSON!=null) {

            try {
                appName= searchQuestConfigJSON.getString("appName");
                keyword = searchQuestConfigJSON.getString("keyword");
                // Integer flags: only the value 1 becomes true.
                enableForIAP = searchQuestConfigJSON.getInt("enableForIAP") == 1;
                enableQuest = searchQuestConfigJSON.getInt("enableQuest") ==1;
                reward= searchQuestConfigJSON.getInt("reward");
                minLevel = searchQuestConfigJSON.getInt("minLevel");
                verifyDL = searchQuestConfigJSON.getInt("verifyDL") ==1;
                bundleId = searchQuestConfigJSON.getString("bundleid");
                appLink = searchQuestConfigJSON.getString("appLink");
                iconLink= searchQuestConfigJSON.getString("iconLink");
                dataLink= searchQuestConfigJSON.getString("dataLink");
                questTitle=searchQuestConfigJSON.getString("questTitle");
                maxCompletePerDay= searchQuestConfigJSON.getInt("maxCompletePerDay");
                // Derived only after dataLink is read. A missing key earlier in the object throws
                // before this line, so fileName stays null.
                fileName = fileNameFromDataLink();

            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        }

    }
}
