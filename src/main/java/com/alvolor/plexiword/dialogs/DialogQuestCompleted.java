/*
 * Shows a popup for a finished quest, with the quest's icon, title and coin reward, and reports
 * the two button presses to a listener. newInstance copies the icon name, the reward (as text) and
 * the title into the fragment arguments. onCreate reads them back into fields and takes the host
 * activity as listener when it is a GameScreenVC. onActivityCreated then fills the inflated views
 * and wires the buttons. Touching outside and the back key cannot cancel the popup, so it stays
 * open until it is dismissed in code.
 */
package com.alvolor.plexiword.dialogs;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvolor.plexiword.activities.GameScreenVC;
import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiword.helpers.Typefaces;
import com.alvolor.plexiword.models.quests.Quest;
import com.alvolor.plexiwordandroid.R;

/**
 * Dialog for showing completed quest object
 */
public class DialogQuestCompleted extends DialogPopupFragment {
    /**
     * Null unless the host activity is a GameScreenVC; both click handlers check it, so clicks do
     * nothing without one.
     */
    private DialogQuestCompletedListener listener;

    /**
     * Copied from the arguments in onCreate; read only in onActivityCreated, which runs after it.
     */
    private String imageName;
    private String rewardAmount;
    private String questTitle;

    public interface DialogQuestCompletedListener {
        void onClickCollect(@NonNull DialogQuestCompleted dialogFragment, @NonNull View button);
        void onClickLater(@NonNull DialogQuestCompleted dialogFragment, @NonNull View button);
    }

    /**
     * Creates a new DialogQuestCompleted object.
     * The fragment is an alternative to using a constructor - never
     * construct your object directly.
     */
    public static DialogQuestCompleted newInstance(Quest quest) {
        DialogQuestCompleted completedQuest = new DialogQuestCompleted();

        Bundle bundle = new Bundle();
        bundle.putString("imageName", quest.getIconImageName());
        // String concatenation turns the number into text, e.g. 50 becomes "50", ready to be put
        // in place of "$d" later.
        bundle.putString("rewardAmount", quest.getRewardAmount() + "");
        bundle.putString("questTitle", quest.getTitle());
        // Arguments are kept by the framework and handed back when the fragment is recreated,
        // which is why the data travels here and not through a constructor.
        completedQuest.setArguments(bundle);

        return completedQuest;
    }

    /**
     * @return The name of the dialog
     */
    public String name() { return "DialogQuestCompleted"; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.popup_quest_completed, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With both settings off, neither an outside touch nor the back key can close the popup.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setCancelable(false);

        // getView() is null if onCreateView returned no view; then nothing is filled in or wired.
        if (getView() != null) {
            Button collectButton = (Button) getView().findViewById(R.id.collect_button);
            collectButton.setTypeface(Typefaces.get(getActivity(), "fonts/DynoRegular.ttf"));
            collectButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickCollect(DialogQuestCompleted.this, v);
                    }
                }
            });

            Button laterButton = (Button) getView().findViewById(R.id.later_button);
            laterButton.setTypeface(Typefaces.get(getActivity(), "fonts/DynoRegular.ttf"));
            laterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickLater(DialogQuestCompleted.this, v);
                    }
                }
            });

            String imageName = this.imageName;
            // Looks the icon up by name among the app's drawables; getIdentifier returns 0 when no
            // drawable has that name.
            int id = getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName());

            ImageView imageView = (ImageView) getView().findViewById(R.id.questcompletedimage);
            imageView.setImageResource(id);

            TextView description = (TextView) getView().findViewById(R.id.description);
            description.setText(questTitle);

            //add reward to description text and set custom image
            DynoImageTextView descriptionReward = (DynoImageTextView) getView().findViewById(R.id.descriptionReward);
            // The cast needs the layout to give this view plain String text; a styled CharSequence
            // would throw here.
            String descriptionRewardString = (String) descriptionReward.getText();
            // Fills the layout's "$d" placeholder with the reward, e.g. "Earn $d [@]" with "50"
            // gives "Earn 50 [@]".
            descriptionRewardString = descriptionRewardString.replace("$d", rewardAmount);
            descriptionReward.setText(descriptionRewardString);
            // getDimension returns pixels as a float; the int cast drops the fraction.
            descriptionReward.setImage(R.drawable.small_coin_icon,
                    "[@]",
                    (int) getResources().getDimension(R.dimen.completed_quest_description_reward_coin_width),
                    (int) getResources().getDimension(R.dimen.completed_quest_description_reward_coin_height));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.PopupDialog);

        // getArguments() is only non-null when the fragment was built by newInstance; otherwise
        // these calls throw.
        imageName = getArguments().getString("imageName");
        rewardAmount = getArguments().getString("rewardAmount");
        questTitle = getArguments().getString("questTitle");

        if (getActivity() instanceof GameScreenVC) {
            listener = (GameScreenVC) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the same three keys that newInstance puts in the arguments.
        outState.putString("imageName", imageName);
        outState.putString("rewardAmount", rewardAmount);
        outState.putString("questTitle", questTitle);
    }
}
