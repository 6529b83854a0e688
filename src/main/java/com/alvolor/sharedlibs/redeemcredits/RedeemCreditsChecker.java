/*
 * A shared checker runs RedeemCreditsService and checks each entry of the JSON result array it
 * returns, reporting accepted credits to a RedeemCreditsListener as RedeemCreditResult objects.
 * setContext must be called before check(), which reloads the stored hash list and then executes
 * the service. The constructor wires the service to queryResultHandler, which receives the result.
 * The first array entry goes through the hash, uid, duplicate and age checks and has its hash
 * stored; every entry is checked against the claimed flag. Saves use a one-at-a-time background
 * write with one queued follow-up, to the same file name KaRedeemCredits uses.
 */
package com.alvolor.sharedlibs.redeemcredits;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCreditsChecker {
    /**
     * Created lazily by sharedInstance. The public constructor still allows separate instances,
     * each with its own service and hash list.
     */
    private static RedeemCreditsChecker instance;
    public static final String TAG = "RedeemCredits";
    public static final String FILENAME = "kaRedeemCredits.sav";
    /**
     * Replaced by a fresh load on every check(), then extended as credits are accepted.
     */
    protected ArrayList<String> hashedCredits = new ArrayList<String>();
    protected boolean isSaving;
    protected boolean isSavingQueued;
    private Handler mainHandler = null;
    private Context context;

    public static final String RESPONSE_STATUS = "status";
    public static final String RESPONSE_RESULT = "result";

    public static final String RESULT_APPNAME = "appName";
    public static final String RESULT_AMOUNT = "amount";
    public static final String RESULT_CLAIMED = "claimed";
    public static final String RESULT_TIME = "time";
    public static final String RESULT_TYPE = "type";
    /**
     * Each result entry carries its verification hash under "verifyRedeemHash", while status and
     * result are top-level keys of the reply.
     */
    public static final String RESULT_HASH = "verifyRedeemHash";
    public static final String RESULT_UID = "uid";

    public static final String STATUS_OK = "ok";

    /**
     * Optional: with a null listener, accepted credits are still recorded but nobody is notified.
     */
    private RedeemCreditsListener listener;

    public void setListener(RedeemCreditsListener listener) {
        this.listener = listener;
    }

    //============================================================================================================
    // Handling
    //============================================================================================================

    private ServiceQueryResultHandler<JSONObject> queryResultHandler = new ServiceQueryResultHandler<JSONObject>() {
        @Override
        public void onComplete(@NonNull QueryResult<JSONObject> queryResult) {
            String responseString = queryResult.resultObject.toString();
            // The error code is read from the whole JSON text, before the result array is touched.
            if (KaServerUtils.getErrorCode(responseString) != KaServerUtils.KaPlatformErrorCode.NoError) {
                if (AppInfo.debuggable())
                    Log.d(TAG, String.format("Checking for credits failed! Error: %s", responseString));

                return;
            }

            try {
                // A missing or non-array "result" throws JSONException, which the handler below
                // catches, so nothing is reported.
                JSONArray arrayObject = queryResult.resultObject.getJSONArray(RESPONSE_RESULT);

                // Any return inside this loop abandons the remaining entries, so a single rejected
                // entry also stops the ones after it.
                for (int i = 0; i < arrayObject.length(); i++) {
                    JSONObject response = arrayObject.getJSONObject(i);
                    if (response == null)
                        return;

                    // The status is the reply-wide one, so it is the same for every entry. If it
                    // is not "ok", each entry only logs the failure.
                    if (queryResult.resultObject.getString(RESPONSE_STATUS).equals(STATUS_OK)) {
                        if (i == 0) {
                            String verificationHashForThisSpecificCredit = response.getString(RESULT_HASH);
                            if (verificationHashForThisSpecificCredit == null) {
                                return;
                            }

                            String uid = response.getString(RESULT_UID);
                            if (uid == null) {
                                return;
                            }

                            String uidUp = uid.toUpperCase();
                            String uidLow = uid.toLowerCase();
                            String uidHash;

                            try {
                                // Unlike KaRedeemCredits, the uid is hashed as received after
                                // trimming, not lowercased, so its casing changes this hash; " AbC
                                // " is hashed as "AbC".
                                uidHash = KaServerUtils.md5(uid.trim());
                            } catch (Exception e) {
                                return;
                            }

                            if (uidHash == null)
                                return;

                            // Two candidate hashes are built in the same field order, differing
                            // only in the uid casing of the last field. A match with either one
                            // passes.
                            ArrayList<String> values1 = new ArrayList<String>();
                            values1.add(uidHash);
                            values1.add(response.getString(RESULT_AMOUNT));
                            values1.add(response.getString(RESULT_APPNAME));
                            values1.add(response.getString(RESULT_CLAIMED));
                            values1.add(response.getString(RESULT_TIME));
                            values1.add(response.getString(RESULT_TYPE));
                            values1.add(uidLow);

                            String hash1 = KaServerUtils.md5(values1);


                            ArrayList<String> values2 = new ArrayList<String>();
                            values2.add(uidHash);
                            values2.add(response.getString(RESULT_AMOUNT));
                            values2.add(response.getString(RESULT_APPNAME));
                            values2.add(response.getString(RESULT_CLAIMED));
                            values2.add(response.getString(RESULT_TIME));
                            values2.add(response.getString(RESULT_TYPE));
                            values2.add(uidUp);

                            String hash2 = KaServerUtils.md5(values2);


                            if (!verificationHashForThisSpecificCredit.equals(hash1) && !verificationHashForThisSpecificCredit.equals(hash2)) {
                                if (AppInfo.debuggable()) {
                                    Toast.makeText(context, "%s: Checking for credits failed! Error: Hash Mismatch!", Toast.LENGTH_LONG).show();
                                    Log.d(TAG, "%s: Checking for credits failed! Error: Hash Mismatch!");
                                }
                                return;
                            }

                            // The uid is compared with the device identifier from the player
                            // settings rather than a value set on this class.
                            String udid = EagerPlayerSettings.getUniqueDeviceIdentifier();
                            if (udid == null) {
                                Toast.makeText(context, "UDID NULL", Toast.LENGTH_LONG).show();
                                Log.e(TAG, "UDID NULL");
                                return;
                            }

                            // The device id is lowercased and the reply's uid is trimmed before
                            // comparing; the device id itself is not trimmed.
                            if (!udid.toLowerCase().equals(uidLow.trim())) {
                                if (AppInfo.debuggable()) {
                                    Toast.makeText(context, "%s: Checking for credits failed! Error: RESULT_UID Mismatch!", Toast.LENGTH_LONG).show();
                                    Log.d(TAG, "%s: Checking for credits failed! Error: RESULT_UID Mismatch!");
                                }
                                return;
                            }

                            if (hashedCredits.contains(response.getString(RESULT_HASH))) {
                                if (AppInfo.debuggable()) {
                                    Toast.makeText(context, "%s: Checking for credits failed! Error: Credit already claimed (hash)!", Toast.LENGTH_LONG).show();
                                    Log.d(TAG, "%s: Checking for credits failed! Error: Credit already claimed (hash)!");
                                }
                                return;
                            }
                        }

                        // Applied to every entry: one claimed entry returns and stops the loop.
                        if (response.getString(RESULT_CLAIMED).equals("1")) {
                            if (AppInfo.debuggable()) {
                                Toast.makeText(context, "%s: Checking for credits failed! Error: Credit already claimed!", Toast.LENGTH_LONG).show();
                                Log.d(TAG, "%s: Checking for credits failed! Error: Credit already claimed!");
                            }

                            return;
                        }

                        if (i == 0) {
                            // The same 24-hour window as KaRedeemCredits in either direction,
                            // applied to the first entry only.
                            long date = Long.parseLong(response.getString(RESULT_TIME));
                            Date date_now = new Date();
                            long now = date_now.getTime() / 1000;
                            long delta = Math.abs(now - date);
                            if (delta > 86400) {
                                if (AppInfo.debuggable()) {
                                    Toast.makeText(context, String.format("%s: Credits expired (%f hrs)", this.getClass().getName(), delta / 3600.0f), Toast.LENGTH_LONG).show();
                                    Log.d(TAG, String.format("%s: Credits expired (%f hrs)", this.getClass().getName(), delta / 3600.0f));
                                }
                                return;
                            }
                        }

                        // Unknown type strings become UNKNOWN and still produce a result, with
                        // "Thank You" and an empty message.
                        RedeemCreditType type = RedeemCreditType.enumValue(response.getString(RESULT_TYPE));
                        // A non-numeric amount throws NumberFormatException, which the
                        // JSONException handler does not catch.
                        int amount = Integer.parseInt(response.getString(RESULT_AMOUNT));

                        RedeemCreditResult result = new RedeemCreditResult();
                        result.creditType = type;
                        result.credit = amount;
                        result.redeemCreditMessage = RedeemCreditMessageBuilder.getRedeemMessage(type, amount);

                        if (listener != null) {
                            listener.receivedCredits(result);
                        }

                        // Only the first entry's hash is recorded and saved, so later entries are
                        // never blocked by the local duplicate list.
                        if (i == 0) {
                            String request = new String(response.getString(RESULT_HASH));
                            hashedCredits.add(request);
                            // Save hashedCredits every time one is added!
                            scheduleSave();
                        }

                        if (AppInfo.debuggable()) {
                            Toast.makeText(context, String.format("%s: Checking received(%s : %s)", this.getClass().getName(), type.toString(), amount), Toast.LENGTH_LONG).show();
                            Log.d(TAG, String.format("%s: Checking received(%s : %s)", this.getClass().getName(), type.toString(), amount));
                        }
                    } else {
                        if (AppInfo.debuggable()) {
                            Toast.makeText(context, String.format("%s: Checking for credits failed! Error: %s", this.getClass().getName(), responseString), Toast.LENGTH_LONG).show();
                            Log.d(TAG, String.format("%s: Checking for credits failed! Error: %s", this.getClass().getName(), responseString));
                        }
                    }
                }
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        }

        // Service errors are dropped: nothing is logged or retried.
        @Override
        public void onError(@NonNull Throwable throwable) {

        }
    };

    //============================================================================================================
    // File Handling
    //============================================================================================================

    private Handler getMainHandler() {
        if (mainHandler == null) {
            // Requires setContext first, because the handler is bound to that context's main
            // looper.
            mainHandler = new Handler(context.getMainLooper());
        }
        return mainHandler;
    }

    private ArrayList<String> loadHashedCredits() {
        ArrayList<String> result = KaRedeemCreditsDeserializer.deserialize(context, RedeemCreditsChecker.FILENAME);

        // An unreadable file is deleted and replaced by an empty list, so the next save recreates
        // it.
        if (result == null) {
            context.deleteFile(RedeemCreditsChecker.FILENAME);
            result = new ArrayList<>();
        }

        return result;
    }

    private void scheduleSave() {
        // Same scheme as KaRedeemCredits: one write at a time, with a single queued rewrite of the
        // current list once it finishes.
        if (!isSaving) {
            isSaving = true;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    serializeCredits(hashedCredits);
                }
            };
            new Thread(r).start();
        } else {
            isSavingQueued = true;
        }
    }

    private void onSaveComplete() {
        // The flag is cleared before the replay so the queued request starts a write instead of
        // queuing again.
        isSaving = false;
        if (isSavingQueued) {
            isSavingQueued = false;
            scheduleSave();
        }
    }

    private void serializeCredits(@NonNull ArrayList<String> hashedCredits) {
        KaRedeemCreditsSerializer.serialize(context, RedeemCreditsChecker.FILENAME, hashedCredits);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                onSaveComplete();
            }
        };
        getMainHandler().post(r);
    }

    public RedeemCreditsChecker() {
        // Field initializers run before the constructor body, so service already exists here even
        // though it is declared below.
        service.resultHandler = queryResultHandler;
    }

    private RedeemCreditsService service = new RedeemCreditsService();

    public static RedeemCreditsChecker sharedInstance() {
        if (instance == null) instance = new RedeemCreditsChecker();

        return instance;
    }

    public void check() {
        // The list is reloaded before the query, so the duplicate check uses whatever is on disk
        // at that moment.
        hashedCredits = loadHashedCredits();
        service.execute();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    //============================================================================================================
    // Interfaces
    //============================================================================================================

    public interface RedeemCreditsListener {
        void receivedCredits(@NonNull RedeemCreditResult result);
    }
}
