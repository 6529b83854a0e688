/*
 * Polls a server for a pending credit tied to the current uid, verifies the reply, and hands
 * accepted credits to a listener, remembering their hashes on disk so each credit is paid once.
 * The constructor loads the stored hash list. check() sends a signed GET: a 200 reply goes to
 * handleResponse, and any other status schedules check() again after TIMEOUT_INTERVAL seconds.
 * handleResponse parses the reply, recomputes the credit hash, then checks the uid, duplicates,
 * the claimed flag and the age before calling the listener and startSave(). Saving writes on a new
 * thread and clears the busy flag on the main looper, replaying one queued save if another was
 * requested meanwhile.
 */
package com.alvolor.sharedlibs.redeemcredits;

import android.content.Context;
import android.os.Handler;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class KaRedeemCredits {
	public static final String FILENAME = "kaRedeemCredits.sav";
	/**
	 * Seconds between a failed check and its retry; scheduleRetry multiplies by 1000, so 10
	 * becomes a 10000 ms delay.
	 */
	public final static long TIMEOUT_INTERVAL = 10;
	public boolean isDebug;
	/**
	 * Must be set before check(), which sends nothing while it is null; handleResponse compares
	 * the reply's uid against it ignoring case.
	 */
	public String uid;
	/**
	 * Hashes of credits already accepted; a reply whose hash is in this list is rejected, and the
	 * list is written to FILENAME after each addition.
	 */
	protected ArrayList<String> hashedCredits = new ArrayList<String>();
    private Handler retryHandler = null;
    private String privateKey;
    private String publicKey;
    /**
     * True while a background write is in flight; isSavingQueued records that another write was
     * requested meanwhile, so onSaveComplete starts exactly one more.
     */
    protected boolean isSaving;
    protected boolean isSavingQueued;
	/**
	 * handleResponse calls receivedCredit on this without a null check, so a listener has to be
	 * set before a valid credit arrives.
	 */
	public kaRedeemCreditsListener mListener;
	protected Context context;
    private Handler mainHandler = null;
		
	//============================================================================================================
	// Classes, Enums, Interfaces
	//============================================================================================================

    public interface kaRedeemCreditsListener {
    	void creditAdded(KaRedeemCredits redeemCredits, int amount, CreditType type);
    	/**
    	 * Called once per accepted credit with the parsed amount and type, before that credit's
    	 * hash is added and saved.
    	 */
    	void receivedCredit(KaRedeemCredits redeemCredits, int amount, CreditType type);
    }
    
    /**
     * handleResponse maps the reply's type code "s", "h" or "a" to SOFT, HARD or CUSTOM; getValue
     * exposes the numeric code.
     */
    public enum CreditType {
    	SOFT(0),
    	HARD(1),
    	CUSTOM(2);
    	
    	private final int value;
    	private CreditType(int value) {
    		this.value = value;
    	}
    	
    	public int getValue() {
    		return value;
    	}
    }
    
    public enum CustomCreditType {
        FOUR_COIN_UPGRADE(1),
        SILVER_VIP_STATUS(2),
        GOLD_VIP_STATUS(3);

        private final int value;
        private CustomCreditType(int value) {
            this.value = value;
        }

        /**
         * Reverse lookup for codes 1 to 3; any other value, including 0, gives null.
         */
        public static CustomCreditType getCustomCreditType(int value) {
            if (value == 1) {
                return CustomCreditType.FOUR_COIN_UPGRADE;
            } else if (value == 2) {
                return CustomCreditType.SILVER_VIP_STATUS;
            } else if (value == 3) {
                return CustomCreditType.GOLD_VIP_STATUS;
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }
	
	//============================================================================================================
	// Retry Handler
	//============================================================================================================
    
    private Handler getRetryHandler() {
    	// Created lazily with the no-argument constructor, so it binds to the looper of the thread
    	// that first schedules a retry.
    	if (retryHandler == null) retryHandler = new Handler();
    	return retryHandler;
    }
	
    private Handler getMainHandler() {
        if (mainHandler == null) {
            // Bound to the main looper so save completion runs there, whichever thread did the
            // write; context must already be set.
            mainHandler = new Handler(context.getMainLooper());
        }
        return mainHandler;
    }

	
	//============================================================================================================
	// Life Cycle
	//============================================================================================================

	public KaRedeemCredits(Context context, String publicKey, String privateKey) {
		super();
		this.context = context;
		this.publicKey = publicKey;
		this.privateKey = privateKey;
		// Loading at construction keeps credits claimed in earlier sessions rejected from the
		// first check.
		this.hashedCredits = this.loadHashedCredits();
	}
	
	//============================================================================================================
	// File Handling
	//============================================================================================================
	
	private ArrayList<String> loadHashedCredits() {
		ArrayList<String> result = KaRedeemCreditsDeserializer.deserialize(context, KaRedeemCredits.FILENAME);
		// A null result is treated as an unreadable file: it is deleted and an empty list is used,
		// so the next save writes a fresh file.
		if (result == null) {
			context.deleteFile(KaRedeemCredits.FILENAME);
			result = new ArrayList<String>();
		}
		return result;
	}
	
	private void scheduleRetry(String response) {
		if (isDebug)
			Log.d("kaRedeemCredits", String.format("%s: Checking for credits failed! Error: %s ", this.getClass().getName(), response));
		// The retry reruns the whole check(), rebuilding and re-signing the request parameters.
		Runnable timer = new Runnable() {
			public void run() {
				check();
			}
		};
	    getRetryHandler().postDelayed(timer, 1000 * KaRedeemCredits.TIMEOUT_INTERVAL);
	}
	
	
	//============================================================================================================
	// Handling
	//============================================================================================================

	private void handleResponse(String responseString) {
		
		// Server-reported errors stop here and are not retried; only non-200 HTTP statuses lead to
		// a retry.
		if (KaServerUtils.getErrorCode(responseString) != KaServerUtils.KaPlatformErrorCode.NoError){
			if (isDebug) Log.d("kaRedeemCredits", String.format("%s: Checking for credits failed! Error: %s", this.getClass().getName(), responseString));
			return;
		}
		
		// Tabs and newlines are removed before splitting so they do not end up inside keys or
		// values.
		responseString = responseString.replaceAll("\t", "");
		responseString = responseString.replaceAll("\n", "");
		
		HashMap<String,String> response = new HashMap<String,String>();
		// The reply is a flat list of key=value pairs separated by ";;;". A segment that does not
		// split on "=" into exactly two parts is dropped: "a=b=c" gives three parts, and "time="
		// gives one.
		String[] values = responseString.split(";;;");
		
		for (String value : values) {
			String[] fields = value.split("=");
			if (fields.length == 2) {
			    response.put(fields[0],fields[1]);
			}
		}
		
		if (response.get("status").equals("ok")) {

            // The hash the server sent for this credit; it must equal one of the two hashes
            // recomputed below.
            String verificationHashForThisSpecificCredit = (String) response.get("hash");
            if(verificationHashForThisSpecificCredit == null)
                return;
			
            String uid = (String) response.get("uid");
			if (uid == null)
				return;
			
			String uidUp = uid.toUpperCase();
			String uidLow = uid.toLowerCase();
			String uidHash = null;
			
			try {
				// The MD5 of the lowercased uid is the first element of both hash inputs.
				uidHash = KaServerUtils.md5(uidLow);
			} catch (Exception e) {
				return;
			}
			
			if (uidHash == null)
				return;
			
		    // Both lists hold the same fields in the same order and differ only in the last entry,
		    // the lowercase or uppercase uid. A server hash built with either casing is therefore
		    // accepted; for example, uid "aB1" contributes "ab1" here and "AB1" below.
		    ArrayList<String> values1 = new ArrayList<String>();
		    values1.add(uidHash);
			values1.add(response.get("amount"));
			values1.add(response.get("appName"));
			values1.add(response.get("claimed"));
			values1.add(response.get("time"));
			values1.add(response.get("type"));
			values1.add(uidLow);
			
	        String hash1 = KaServerUtils.md5(values1);
			
			
			ArrayList<String> values2 = new ArrayList<String>();
			values2.add(uidHash);
			values2.add(response.get("amount"));
			values2.add(response.get("appName"));
			values2.add(response.get("claimed"));
			values2.add(response.get("time"));
			values2.add(response.get("type"));
			values2.add(uidUp);
			
		    String hash2 = KaServerUtils.md5(values2);
		    
			
			// The credit is rejected only when the sent hash matches neither candidate.
			if (! verificationHashForThisSpecificCredit.equals(hash1) && ! verificationHashForThisSpecificCredit.equals(hash2)) {
				if (isDebug) Log.d("kaRedeemCredits", "%s: Checking for credits failed! Error: Hash Mismatch!");
				return;
			}
			
			if (this.uid == null) {
				Log.e("kaRedeemCredits", "UDID NULL");
				return;
			}
			
			// Beyond a valid hash, the verified uid must equal this instance's uid ignoring case,
			// so one device cannot accept another's credit.
			if (! this.uid.toLowerCase().equals(uidLow)) {
				if (isDebug) Log.d("kaRedeemCredits", "%s: Checking for credits failed! Error: UID Mismatch!");
				return;
			}
			
			// The local duplicate check catches credits already paid on this device even if the
			// server still reports them as unclaimed.
			if (hashedCredits.contains(response.get("hash"))) {
				if (isDebug) Log.d("kaRedeemCredits", "%s: Checking for credits failed! Error: Credit already claimed (hash)!");
			    return;
			}

			// The server's own flag: "1" means the credit was already claimed.
			if (response.get("claimed").equals("1")) {
				if (isDebug) Log.d("kaRedeemCredits", "%s: Checking for credits failed! Error: Credit already claimed!");
				return;
			}
			
			// "time" is read as Unix seconds and compared with the device clock. Math.abs makes
			// future timestamps expire too: time 1000 with now 90000 gives a delta of 89000, which
			// exceeds 86400, so the credit is rejected.
			long date =(long) Long.parseLong(response.get("time"));
			Date date_now= new Date();
			long now=date_now.getTime()/1000;
			long delta=Math.abs((long)now-date);
			if (delta > 86400) {
				if (isDebug) Log.d("kaRedeemCredits", String.format("%s: Credits expired (%f hrs)", this.getClass().getName(), delta/3600.0f));
				return;
			}
			
			// Any type code other than "s", "h" or "a" keeps the SOFT default.
			CreditType type = CreditType.SOFT;
			String typeValue = response.get("type");
			if (typeValue.equals("s"))
				type = CreditType.SOFT;
			else if (typeValue.equals("h"))
				type = CreditType.HARD;
			else if (typeValue.equals("a"))
				type = CreditType.CUSTOM;
			int amount = Integer.parseInt(response.get("amount"));
			mListener.receivedCredit(this, amount, type);
			String request = new String((String) response.get("hash"));
			// The hash is recorded only after the listener returns, then written to disk at once
			// so a restart does not pay this credit again.
			hashedCredits.add(request);
			// Save hashedCredits every time one is added!
			startSave();
			if (isDebug) Log.d("kaRedeemCredits", String.format("%s: Checking received(%s : %s)", this.getClass().getName(), typeValue, amount));
		} else {
			if (isDebug) Log.d("kaRedeemCredits", String.format("%s: Checking for credits failed! Error: %s", this.getClass().getName(), responseString));
		}
	}

	private void startSave() {
		// Only one write runs at a time. A request made during a write sets the queued flag
		// instead, so the list is written once more after the current write ends.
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
		// The busy flag is cleared first so the replayed startSave begins a new write instead of
		// queuing again.
		isSaving = false;
		if (isSavingQueued) {
			isSavingQueued = false;
			startSave();
		}
	}

	/**
	 * Runs on the worker thread started by startSave; completion is posted to the main looper.
	 */
	private void serializeCredits(ArrayList<String> hashedCredits) {
		KaRedeemCreditsSerializer.serialize(context, KaRedeemCredits.FILENAME, hashedCredits);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				onSaveComplete();
			}
		};
		getMainHandler().post(r);
	}

	//============================================================================================================
	// Verification Check
	//============================================================================================================
	
	public void check() {
		if (this.uid == null)
			return;
		
		String appName = AppInfo.getPackageName(context);
		HashMap<String, String> parameters = new HashMap<String, String>();

        parameters.put("appName", appName);
        parameters.put("uid", this.uid);
        parameters.put("publicKey", publicKey);

        // The signature covers appName, uid and publicKey only, because "hash" is added to the map
        // after it is computed.
        String verifyRedeemCreditsHash = KaServerUtils.generateHashWithPrivateKey(parameters, privateKey);
        parameters.put("hash", verifyRedeemCreditsHash);

        String url = "QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                       NjI5ODM3NUQ3MTkyOUQ3MDNFOTlCRTZGN0ZCOEIxOURFNUYwMkEzMjRENzI3MTcwQzU2MjdBOTcy\n                                                                       NjlGOTAxNzgwRkMwODMxNThEMDFEQkY3NzYzNUM0RTZFMDg3NUI4MEI3NTcyQw==";
		KaHttpRequestLoopJ.get(url, true, parameters, new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {
			
			@Override
			public void onHttpRequestComplete(boolean isSuccessful,
					int response, String entity, Object token) {
				// Only status 200 reaches parsing. Any other status schedules a retry 10 s later,
				// and each failed retry schedules another.
				if (response == 200) {
					KaRedeemCredits.this.handleResponse(entity);
				} else {
					KaRedeemCredits.this.scheduleRetry(entity);
				}	
			}
		});
	}
	
	//============================================================================================================
	// Getter and Setter
	//============================================================================================================
	
	public void setListener(kaRedeemCreditsListener listener) {
		if (listener instanceof kaRedeemCreditsListener)
			mListener = listener;
	}
}
