package com.alvolor.sharedlibs.kaDeals;

import java.util.HashMap;

/**
 * The unzipped assets of a deal: JSON files by file name, and image paths by file name with and
 * without its extension.
 */
public class KADealsAsset {
    public HashMap<String, KATextAsset> textAssets = new HashMap<>();
    public HashMap<String, String> imageAssets = new HashMap<>();

    public boolean hasAssets() {
        return !textAssets.isEmpty() || !imageAssets.isEmpty();
    }
}
