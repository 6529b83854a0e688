/*
 * Records one revenue event, holding its date, amount, package name and revenue type, and converts
 * it to and from a HashMap of strings. The date is written and parsed with
 * PlexiConstants.DATE_SAVING_FORMAT and the amount through BigDecimal's string form.
 * REVENUE_TYPE_AD and REVENUE_TYPE_IAP name the two revenue type values.
 */
package com.alvolor.plexiword.models;

import com.alvolor.plexiword.PlexiConstants;
import com.alvolor.sharedlibs.utils.Log;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

public class MetadataObject {

	public static final String REVENUE_TYPE_AD = "revenueTypeAd";
	public static final String REVENUE_TYPE_IAP = "revenueTypeIAP";

	public Date mDateOfTTransaction;
	public BigDecimal mAmount;
	public String mPackageName;
	public String mRevenueType;

	public MetadataObject(Date _date, BigDecimal amount, String packageName, String revenueType) {
		mDateOfTTransaction = _date;
		mAmount = amount;
		mPackageName = packageName;
		mRevenueType = revenueType;
	}

	/**
	 * Writes the same four keys that the HashMap constructor reads back, so the two must keep
	 * their key names in step.
	 */
	public HashMap serialize() {
		HashMap retVal = new HashMap();
		retVal.put("revenueType", mRevenueType);
		retVal.put("dateOfTransaction", PlexiConstants.DATE_SAVING_FORMAT.format(mDateOfTTransaction));
		retVal.put("amount", mAmount.toString());
		retVal.put("packageName", mPackageName);

		return retVal;
	}

	/**
	 * An unparseable date is logged and replaced with the current time, but a missing or malformed
	 * amount makes the BigDecimal constructor throw.
	 */
	public MetadataObject(HashMap<String, String> data) {
		mRevenueType = data.get("revenueType");
		try {
			mDateOfTTransaction = PlexiConstants.DATE_SAVING_FORMAT.parse(data.get("dateOfTransaction"));
		} catch (ParseException e) {
			Log.e("MetaDataObject", "Error parsing date " + data.get("dateOfTransaction"));
			mDateOfTTransaction = new Date();
		}
		mAmount = new BigDecimal(data.get("amount"));
		mPackageName = data.get("packageName");

	}
}
