/*
 * Shows a three-column staggered grid of the enabled ask items and a save-image button, and puts
 * both actions behind the write-external-storage permission. When the permission is granted, a
 * grid tap passes the chosen item's key to the ask item manager, and the button calls the
 * listener's saveImage. Otherwise handleMissingStoragePermission either asks for the permission
 * again or, once the system will no longer prompt, shows a dialog leading to the app's settings. A
 * stored boolean, "storagePermissionFirstAsk", records whether a request has already been made.
 * The listener is optional; while it is unset, save-image taps and the settings notification do
 * nothing.
 */
package com.alvolor.plexiword.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.adapters.AskAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.NotificationSettingsHelper;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.AskItemManager;
import com.alvolor.plexiword.models.AskItem;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.utils.Log;
import com.origamilabs.library.views.StaggeredGridView;

import java.util.ArrayList;

public class AskMenuVC extends BaseFragment implements StaggeredGridView.OnItemClickListener
{
    private StaggeredGridView gridView;

    /**
     * Taken from the application object when the view is created, so every method below that uses
     * gameHandler or askItemManager needs onCreateView to have run first.
     */
    private GameHandler gameHandler;
    private AskItemManager askItemManager;
    private ArrayList<AskItem> askItems;

    private Button saveImageButton;

    private AskMenuListener askMenuListener;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ask_networks, container, false);

        // Assumes the fragment is attached, since getActivity() is dereferenced directly.
        gameHandler = ((PlexiwordApplication) getActivity().getApplication ()).getGameHandler ();
        askItemManager = gameHandler.getAskItemManager ();
        // A new ArrayList copy, so the adapter holds its own list rather than the manager's
        // collection.
        askItems = new ArrayList<> (askItemManager.getEnabledAskItems ());

        gridView = (StaggeredGridView) view.findViewById(R.id.ask_grid_view);
        gridView.setSelector (R.drawable.selector_ask_view);
        gridView.setOnItemClickListener (this);

        // The adapter and the grid click handler work with the same item positions, so onItemClick
        // can read the tapped item back through parent.getAdapter().
        AskAdapter adapter = new AskAdapter(getActivity(), askItems);
        gridView.setAdapter(adapter);

        gridView.setColumnCount (3);

        saveImageButton = (Button) view.findViewById(R.id.saveImage);
        saveImageButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                onSaveImageClicked();
            }
        });

        return view;
    }

    /**
     * Does nothing if the permission is already granted. If the system says a rationale should be
     * shown, the user has denied once, so the request is simply repeated. If it says no rationale
     * is needed, that happens either before any request or after the user has blocked further
     * prompts; the stored flag tells these two cases apart. For example, the first tap requests
     * (flag true), and a tap after a permanent denial finds the flag false and shows the settings
     * dialog.
     */
    private void handleMissingStoragePermission(Activity activity)
    {
        int permissionStatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionStatus != PackageManager.PERMISSION_GRANTED)
        {
            com.alvolor.sharedlibs.utils.Log.e("Screenshot", "Permission to record denied");

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                requestStoragePermission(activity);
                // Cleared after every request, so a later "no rationale" answer is read as a
                // blocked prompt rather than a first launch.
                UserDefaults.putBoolean(activity, "storagePermissionFirstAsk", false);
            }
            else
            {
                boolean isFirstRequestPermissionLaunch = UserDefaults.getBooleanWithDefault(activity, "storagePermissionFirstAsk", true);

                if (isFirstRequestPermissionLaunch)
                {
                    requestStoragePermission(activity);
                    UserDefaults.putBoolean(activity, "storagePermissionFirstAsk", false);
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.alertDialog));

                    builder.setMessage(
                            "Permission to access the SD-CARD is required for this app to share/save image of the puzzle." +
                                    " Enable storage permission on the Plexiword's App Info.\n" +
                                    "Permissions > Enable Storage")
                            .setTitle("Permission required");
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            com.alvolor.sharedlibs.utils.Log.e("Screenshot", "Clicked");

                            openAppInfo();
                        }
                    });

                    builder.setNegativeButton("Later", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

                    builder.create();
                    builder.show();
                }
            }
        }
    }

    private void requestStoragePermission(Activity activity)
    {
        // The result is delivered to the activity's permission callback under request code 112,
        // not to this fragment.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
    }

    /**
     * Opens the settings screen through the helper and then tells the listener, so the host can
     * react when the user leaves for the app info page.
     */
    private void openAppInfo()
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            getContext();
        }

        NotificationSettingsHelper.openSetting(activity);

        if (askMenuListener != null)
        {
            askMenuListener.askAppInfoOpened();
        }
    }

    /**
     * Permission is checked on every tap, because the user can revoke it in settings at any time.
     */
    private void onSaveImageClicked()
    {
        boolean hasStoragePermission = hasStoragePermission();

        if (hasStoragePermission)
        {
            if (askMenuListener != null)
            {
                askMenuListener.saveImage();
            }
        }
        else
        {
            handleMissingStoragePermission(getActivity());
        }
    }

    /**
     * The item is resolved from the adapter only after the permission check passes. Its key, not
     * its position, is what the manager receives.
     */
    @Override
    public void onItemClick(StaggeredGridView parent, View view, int position, long id)
    {
        boolean hasStoragePermission = hasStoragePermission();

        if (hasStoragePermission)
        {
            AskItem item = (AskItem)parent.getAdapter().getItem(position);
            Log.e("AskItem", item.getName());



            askItemManager.didSelectAskView(item.getKey(), getActivity());
        }
        else
        {
            handleMissingStoragePermission(getActivity());
        }
    }

    /**
     * Returns true only for PERMISSION_GRANTED. It needs an attached activity.
     */
    private boolean hasStoragePermission()
    {
        int permissionStatus = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }

    public void setListener(AskMenuListener listener)
    {
        askMenuListener = listener;
    }

    /**
     * Implemented by the host to save the puzzle image and to learn that the app info screen was
     * opened.
     */
    public interface AskMenuListener
    {
        void askAppInfoOpened();
        void saveImage();
    }
}
