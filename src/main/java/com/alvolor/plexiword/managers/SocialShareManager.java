package com.alvolor.plexiword.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiwordandroid.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialShareManager {
	public AnalyticsManager analyticsManager;
	
	private static SocialShareManager instance;
	public FacebookManager facebookManager;
	/**
	 * Cleared when a share dialog opens and set again one second later by the handler; while
	 * false, shareWithAppChooser returns at once.
	 */
	private boolean sharingEnabled = true;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * this instance.
	 */
	private Handler handler = new Handler();
	
	private String appUrl = null;
	/**
	 * Reads the "appUrl" entry of the game config and URL-decodes it as UTF-8. Any failure is
	 * swallowed and the field keeps its previous value, so the result is the last URL loaded
	 * successfully, or null before the first success; a null is formatted as the text "null" in
	 * the share messages.
	 */
	private String loadAppUrl(Activity activity) {
		PlexiwordApplication app = (PlexiwordApplication)activity.getApplication();
		try {
			appUrl = URLDecoder.decode(app.getGameHandler().getGameConfig().getGameConfigs().getString("appUrl"), "UTF-8");
		} catch(Exception e) {
			
		}
		return appUrl;
	}

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards; the null
	 * check has no synchronization.
	 */
	public static SocialShareManager getInstance() {
		if(instance == null) {
			instance = new SocialShareManager();
		}
		return instance;
	}
	
	/**
	 * Matches by substring, not exact name, so "com.google.android.gm" passes through "android.gm"
	 * and any package containing one of these fragments is accepted; a null name throws
	 * NullPointerException.
	 */
	public boolean isSupportedSharingApp(String packageName) {
		if(packageName.contains("android.email") || packageName.contains("android.gm") || packageName.contains("android.mms") || packageName.contains("com.facebook.katana") ||
				packageName.contains("com.facebook.orca") || packageName.contains("com.instagram.android") || packageName.contains("com.tumblr") || packageName.contains("com.twitter.android") ||
				packageName.contains("com.whatsapp") || packageName.contains("com.pinterest") || packageName.contains("jp.naver.line.android") || packageName.contains("com.tencent.mm") ||
				packageName.contains("com.snapchat.android") || packageName.contains("com.skype.raider")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing without a FacebookManager; when not logged in it starts login instead of
	 * sharing.
	 */
	public void shareOnFacebook() {
		if(facebookManager != null) {
			if(facebookManager.isLoggedIn()) {
				facebookManager.sharePuzzle();
			} else {
				facebookManager.login();
			}
		}
	}
	
	public void shareWithAppChooser(final Activity activity, final Puzzle puzzle, final Uri imageUri) {
		
		if(!sharingEnabled) return;
		
		// block repeated taps for a second
		sharingEnabled = false;
		// The flag comes back one second later whether or not a dialog was shown, so taps inside
		// that window are dropped.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				sharingEnabled = true;
			}
		}, 1000);
		
		String appUrl = loadAppUrl(activity);
		// For a six-letter word this gives "Help me guess this 6 letter word!", which every
		// app-specific text below starts with.
		String message = String.format("Help me guess this %d letter word!", puzzle.getWord().length());

		final List<Intent> intentShareList = new ArrayList<Intent>();
		final List<Drawable> drawableAppIcons = new ArrayList<Drawable>();
		final List<ResolveInfo> resolveInfoList = new ArrayList<ResolveInfo>();

		Intent doneInnteret = new Intent();
		doneInnteret.setAction(Intent.ACTION_SEND);
		doneInnteret.setType("image/*");
		PackageManager packageManager = activity.getPackageManager();
		// Lists every activity that can receive an ACTION_SEND of an image; isSupportedSharingApp
		// then narrows this list.
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(doneInnteret, 0);


		// Holds the row labels; it and the three lists above get one entry per supported activity,
		// in the same order, so a row position indexes all four.
		final List<String> appsToShow = new ArrayList<String>();
		   
		   for (int i = 0; i < resolveInfos.size(); i++) {
			ResolveInfo resolveInfo = resolveInfos.get(i);
			String packageName = resolveInfo.activityInfo.packageName;
			if(isSupportedSharingApp(packageName)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				// The component addresses this exact activity rather than any app that handles the
				// type.
				intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
				intent.setPackage(packageName);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				if(packageName.contains("android.email") || packageName.contains("android.gm")) {
					// Mail clients get an rfc822 type, an HTML body built by Html.fromHtml and the
					// plain message as subject; the image still goes in EXTRA_STREAM.
					intent.setType("message/rfc822");
					String emailMessage = String.format("<html><body>%s<br>Download <a href='%s'>Plexiword</a> for Android to join the puzzle fun!</body></html>", message, appUrl);
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailMessage));
					intent.putExtra(Intent.EXTRA_SUBJECT, message);
				} else if(packageName.contains("com.twitter.android")) {
					String twitterMessage = message + String.format(" Download #plexiword for Android to join the puzzle fun! %s", appUrl);
					intent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
				} else {
					String shareMessage = message + String.format(" Download Plexiword for Android to join the puzzle fun! %s", appUrl);
					intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				}	
				intentShareList.add(intent);
				Drawable drawable = resolveInfo.loadIcon(packageManager);
				CharSequence label = resolveInfo.loadLabel(packageManager);
				resolveInfoList.add(resolveInfo);
				drawableAppIcons.add(drawable);
				appsToShow.add(label.toString());
			}
		}
		boolean hasFacebook = false;
		for (String string : appsToShow) {
			if(string.contains("Facebook")) {
				hasFacebook = true;
			}
		}
		// If no supported app's label contains "Facebook", a row with only a label and the bundled
		// icon is appended. It has no intent or ResolveInfo, so its position equals
		// resolveInfoList.size().
		if(!hasFacebook) {
			appsToShow.add("Facebook");
			drawableAppIcons.add(activity.getResources().getDrawable(R.drawable.fbicon));
		}
		final String puzzleIdentifier = puzzle.getIdentifier();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle("Complete Action using...");
		builder.setAdapter(new ArrayAdapterWithIcon(activity, appsToShow, drawableAppIcons), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				ResolveInfo info = null;
				try{
					// For the appended Facebook row, get throws IndexOutOfBoundsException, which
					// is swallowed to leave info null and reach the label check below. With three
					// supported apps, tapping row 3 lands there.
					info = resolveInfoList.get(item);
				}catch(Exception e){
					//nothing
				}
				if(info != null) {
					// The Facebook app is matched exactly and handed to FacebookManager. The other
					// branches only log analytics before the launch below; packages no branch
					// names, such as Twitter, get no analytics call but are still launched.
					if (info.activityInfo.packageName.equals("com.facebook.katana")) {
						shareOnFacebook();
					} else	if (info.activityInfo.packageName.equals("com.instagram.android")) {

						analyticsManager.logInstagramShare();
						analyticsManager.logShare("Instagram", puzzleIdentifier, "no", "success", "0");

					}
					else if (info.activityInfo.packageName.contains("android.email")||info.activityInfo.packageName.equals("com.google.android.gm")) {

						analyticsManager.logMailShare();

					}
					else if (info.activityInfo.packageName.equals("com.tencent.mm")||info.activityInfo.packageName.equals("com.snapchat.android")
							||info.activityInfo.packageName.equals("jp.naver.line.android")|| info.activityInfo.packageName.contains("android.mms")
							||info.activityInfo.packageName.contains("com.whatsapp") ||info.activityInfo.packageName.contains("com.skype.raider")) {

						analyticsManager.logMessageShare();

					}
					if(info.activityInfo.packageName.equals("com.facebook.katana")) {

					} else {
						// Launches the row's prebuilt intent through a chooser with request code
						// 101, so the result comes back to the activity's onActivityResult.
						activity.startActivityForResult(Intent.createChooser(intentShareList.get(item), "Share via"), 101);
					}
				} else {
					String platform = appsToShow.get(item);
					if(platform.equals("Facebook")) {
						shareOnFacebook();
					}
				}
				// Dispatched after every tap, whichever branch ran.
				EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.share.did.display");
			};
		}).show();
		
	}
	
	/**
	 * Puts an icon to the left of each row's text. images is matched to items by index and needs
	 * an entry at every position the list shows.
	 */
	public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

		private List<Drawable> images;

		public ArrayAdapterWithIcon(Context context, List<String> items, List<Drawable> images) {
			super(context, android.R.layout.select_dialog_item, items);
			this.images = images;
		}

		public ArrayAdapterWithIcon(Context context, String[] items, Drawable[] images) {
			super(context, android.R.layout.select_dialog_item, items);
			this.images = Arrays.asList(images);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			// A null entry leaves the row without an icon.
			textView.setCompoundDrawablesWithIntrinsicBounds((null != images.get(position)) ? images.get(position) : null, null, null, null);
			
			// 12dp converted to pixels for the screen density and truncated: at density 1.5 this
			// gives 18 px.
			textView.setCompoundDrawablePadding
                    ((int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 12, 
                            getContext().getResources().getDisplayMetrics()));
			return view;
		}
	}
	
	public void setAnalyticsManager(AnalyticsManager manager) {
		this.analyticsManager = manager;
	}
	
	public void setFacebookManager(FacebookManager facebookManager) {
		this.facebookManager = facebookManager;
	}
	
	
}
