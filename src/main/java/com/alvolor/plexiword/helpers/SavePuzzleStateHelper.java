/*
 * Writes a puzzle as JSON to a per-theme file off the calling thread, with optional debouncing.
 * save first cancels any save still waiting. It then posts a new one 1.5 s later when delay is
 * enabled and the call isn't immediate, or calls saveInBackground at once. saveInBackground queues
 * the write on the default KaHandlerThread and notifies the listener on success. pendingSaveTask
 * and the delay flag are the state carried between calls on the shared instance.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.alvolor.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.utils.KaHandlerThread;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SavePuzzleStateHelper
{
    private static final SavePuzzleStateHelper sharedInstance = new SavePuzzleStateHelper();
    
    /**
     * Uses the looper of the default KaHandlerThread, the same thread object that saveInBackground
     * hands its writes to.
     */
    private Handler handler = new Handler(KaHandlerThread.getDefaultThread().getLooper());
    
    private boolean savePuzzleStateDelayEnabled = false;
    private Runnable pendingSaveTask;
    
    public void save(boolean immediate, @NonNull final Context context, @NonNull final Puzzle puzzle, @NonNull SavePuzzleStateHelperListener listener)
    {
        Runnable task;
        
        // Any call, immediate or not, replaces a save still waiting out its delay, so rapid calls
        // within 1.5 s end in a single write of the latest puzzle.
        if (pendingSaveTask != null)
        {
            handler.removeCallbacks(pendingSaveTask);
            pendingSaveTask = null;
        }

        // The listener is held weakly so a waiting or queued save doesn't keep it alive. If it has
        // been collected by the time the write ends, no callback is made.
        final WeakReference<SavePuzzleStateHelperListener> listenerRef = new WeakReference<>(listener);
        
        if (savePuzzleStateDelayEnabled && !immediate)
        {
            task = new Runnable()
            {
                @Override
                public void run()
                {
                    saveInBackground(context, puzzle, listenerRef);
                }
            };
            pendingSaveTask = task;
            handler.postDelayed(task, 1500);
        }
        else
        {
            saveInBackground(context, puzzle, listenerRef);
        }
    }
    
    private void saveInBackground(final Context context, final Puzzle puzzle, final WeakReference<SavePuzzleStateHelperListener> listenerRef)
    {
        KaHandlerThread.getDefaultThread().doRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                // Disabled puzzles are skipped with no write, no callback and no log.
                if (puzzle.isEnable())
                {
                    try
                    {
                        JSONObject puzzleJSON = puzzle.toJSON();
                        // One file per theme: the theme value sits between the fixed prefix and
                        // suffix, so each save overwrites the previous one for the same theme.
                        String filePath = "savedPuzzle"+puzzle.getTheme()+"_currentPuzzle.json";
                        if (SaveFileHelper.save(context, filePath, puzzleJSON.toString(), null, true))
                        {
                            // The callback runs on whatever thread executes this runnable, not
                            // necessarily the main thread.
                            SavePuzzleStateHelperListener listener = listenerRef.get();
                            if (listener != null)
                            {
                                listener.onPuzzleFinishSave(puzzle);
                            }
                            
                        }
                        else
                        {
                            KaErrorLog.getSharedInstance().logError("saveCurrentPuzzle fail","fail saving" + filePath);
                        }
                    }
                    catch (Exception e)
                    {
                        KaErrorLog.getSharedInstance().logExceptionStack("saveCurrentPuzzle Error", e.getMessage(), e);
                    }
                }
            }
        });
    }
    
    public void setSavePuzzleStateDelayEnabled(boolean savePuzzleStateDelayEnabled)
    {
        this.savePuzzleStateDelayEnabled = savePuzzleStateDelayEnabled;
    }

    public static SavePuzzleStateHelper getInstance()
    {
        return sharedInstance;
    }
    
    public interface SavePuzzleStateHelperListener
    {
        void onPuzzleFinishSave(Puzzle savedPuzzle);
    }
}
