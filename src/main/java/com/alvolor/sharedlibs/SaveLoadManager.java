/*
 * Loads and saves one object's JSON state in a save file through SaveFileHelper, writing on a new
 * background thread each time. isSaving and savePending, guarded by the instance monitor, fold
 * requests that arrive during a write into one follow-up write. saved() ends each write and starts
 * that follow-up. setJsonIO has to be called before load or saveState, because both use jsonIO
 * directly.
 */
package com.alvolor.sharedlibs;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alvolor.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.sharedlibs.utils.JsonIO;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveLoadManager<T extends JsonIO> {

	private boolean isSaving = false;
	private boolean savePending = false;
	
	private String saveFileName = null;
	private String saveFolder = null;
	
	private Context context = null;
	
	/**
	 * Supplies the JSON to write through getJSON and receives loaded JSON through update.
	 */
	private T jsonIO;
		
	public SaveLoadManager(Context context, String saveFileName, @Nullable String saveFolder) {
		this.context = context;
		this.saveFileName = saveFileName;
		this.saveFolder = saveFolder;
	}
	
	public void load() {

		String jsonString = SaveFileHelper.loadDataAsString(this.context, this.saveFileName, this.saveFolder);
		JSONObject savedGameJSON = null; 
		
		if (jsonString != null) {
			try {
				savedGameJSON = new JSONObject(jsonString);
			} catch (JSONException e) {
				// Unparsable text is only logged, so update then receives null, the same as when
				// no save file exists.
				Log.printStackTrace(e);
			}
			
			jsonIO.update(savedGameJSON);
		} else {
			jsonIO.update(null);
		}
	}
	
	public synchronized void resetSaveFile() {
		if (!this.isSaving) {
			this.resetSaving();
		} else {
			this.savePending = true;
		}
	}
	
	protected void resetSaving() {
		this.isSaving = true;

		class SaveRunnable implements Runnable {
			public void run() {				
				boolean didSucceed = false;
				
				// The reset writes an empty JSON object, so a later load passes update an empty
				// object rather than null.
				JSONObject dummyJSONObject = new JSONObject();
				
				didSucceed = 
						SaveFileHelper.save(context, 
										saveFileName, 
										dummyJSONObject.toString(), 
										saveFolder,
										true);
				// saved is synchronized, so it waits for any saveState or resetSaveFile call in
				// progress before clearing isSaving.
				saved(didSucceed);
			}
		}
		
		Thread saveThread = new Thread(new SaveRunnable());
		saveThread.start();		
	}
	
	public synchronized void saveState() {
		if (!isSaving) {
			saving();
		} else {
			savePending = true;
		}
	}
			
	/**
	 * success is not examined: a failed write clears isSaving like a finished one, and any pending
	 * save still runs.
	 */
	protected synchronized void saved(boolean success) {
		this.isSaving = false;
		if (this.savePending) {
			this.savePending = false;
			this.saveState();
		}
	}
	
	protected void saving() {
		this.isSaving = true;
		
		class SaveRunnable implements Runnable {
			public void run() {				
				boolean didSucceed = false;
				
				// getJSON is called on the worker thread when the write starts, so the file holds
				// the state at that moment, not at the saveState call.
				JSONObject jsonObject = jsonIO.getJSON();				
				didSucceed = 
						SaveFileHelper.save(context, 
										saveFileName, 
										jsonObject.toString(), 
										saveFolder, 
										true);
				saved(didSucceed);
			}
		}
		
		Thread saveThread = new Thread(new SaveRunnable());
		saveThread.start();
	}

	public void setJsonIO(T jsonIO) {
		this.jsonIO = jsonIO;
	}

}
