/*
 * Requests platform2/redeemCredits.php for this app and device and turns the reply into a
 * JSONObject. Service drives the call: execute() builds the request from getPath and
 * getQueryItems, and on success passes the raw bytes to getResultFromData, whose parser output
 * becomes the resultObject.
 */
package com.alvolor.sharedlibs.redeemcredits;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.service.QueryItem;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.Service;
import com.alvolor.sharedlibs.utils.HashedQueryItemsBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public final class RedeemCreditsService extends Service<JSONObject> {
    /**
     * Both identifiers are read once when the object is built, so a later settings change only
     * reaches a new RedeemCreditsService instance.
     */
    public final String appName = EagerPlayerSettings.getAppName();

    public final String udid = EagerPlayerSettings.getUniqueDeviceIdentifier();

    @NonNull
    @Override
    protected String getPath() {
        return "platform2/redeemCredits.php";
    }

    @NonNull
    @Override
    protected ArrayList<QueryItem> getQueryItems() {
        return new HashedQueryItemsBuilder()
                .add(RedeemCreditsServiceKey.APP_NAME, appName)
                .add(RedeemCreditsServiceKey.UDID, udid)
                .build(RedeemCreditsServiceKey.UDID);
    }

    @NonNull
    @Override
    protected QueryResult<JSONObject> getResultFromData(@NonNull byte[] data) throws Throwable {
        QueryResult<JSONObject> result = new QueryResult<>();
        result.resultObject = new RedeemCreditsResponseParser(data).getResponse();
        return result;
    }
}
