/*
 * Shows the player's quests as rows whose look follows each quest's state: in progress with an
 * optional segmented progress bar, completed with a reward waiting, or completed and collected.
 * getView resolves each quest's icon by name and writes the id back into the quest. It then sets
 * the visibility of every state-dependent view on each bind, so reused rows carry nothing over.
 * updateQuests and setNewQuestList both change only the adapter's own list.
 */
package com.alvolor.plexiword.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvolor.plexiword.customviews.DynoTextView;
import com.alvolor.plexiword.customviews.ProgressBarWithDivider;
import com.alvolor.plexiword.helpers.StoreIdentifier;
import com.alvolor.plexiword.models.quests.Quest;
import com.alvolor.plexiwordandroid.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QuestAdapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<Quest> quests;
    private LayoutInflater inflater;
    private Context context;

    public QuestAdapter(Activity activity, ArrayList<Quest> items, Context context) {
        super();
        WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
        this.activity = weakActivity.get();
        this.quests = new ArrayList<>(items);
        this.inflater=(LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public int getCount() {
        return this.quests.size();
    } //-- end getCount() --//

    public Object getItem(int position) {
        return position;
    } //-- end getItem() --//

    public long getItemId(int position) {
        return position;
    } //--- end getItemId() ---//

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        if(convertView == null) {
            // Amazon builds use the kindle row layout; Google Play and any other store use the
            // standard one.
            if (StoreIdentifier.identifyStore(StoreIdentifier.Store.GooglePlay)){
                v = this.inflater.inflate(R.layout.table_row_quests, parent, false);
            } else if (StoreIdentifier.identifyStore(StoreIdentifier.Store.Amazon)) {
                v = this.inflater.inflate(R.layout.table_row_quests_kindle, parent, false);
            } else {
                v = this.inflater.inflate(R.layout.table_row_quests, parent, false);
            }

        }

        //get quest image icon view
        ImageView questIcon = v.findViewById(R.id.imgIcon);

        //get questTitle
        TextView questTitle = v.findViewById(R.id.lblTitle);

        //get progress bar
        RelativeLayout pbLayout = v.findViewById(R.id.progressLayout);
        ProgressBar progressBar = v.findViewById(R.id.progressBar);
        ImageView progressBackground = v.findViewById(R.id.progressBarImage);

        //get pb text
        DynoTextView pbText = v.findViewById(R.id.lblCount);

        //get quest reward label
        TextView questRewardLabel = v.findViewById(R.id.lblQuestReward);

        //get reward label layout
        LinearLayout rewardLabelLayout = v.findViewById(R.id.rewardLabelLayout);

        //complete quest rewards
        TextView lblCompleteQuests = v.findViewById(R.id.lblCompleted);

        //image icon
        ImageView questDetails = v.findViewById(R.id.questDetails);



        //get quest object
        Quest quest = this.quests.get(position);
        int questIconImage = v.getResources().getIdentifier(quest.getIconImageName(), "drawable", activity.getPackageName());
        // Stores the looked-up id on the quest, and the icon check below reads it back; an unknown
        // name yields 0 and clears the icon.
        quest.setIconImage(questIconImage);

        // The reward amount is set on every row, even when its label is hidden.
        questRewardLabel.setText("" + quest.getRewardAmount());

        // Set the image
        if(quest.getIconImage() <= 0)
        {
            questIcon.setImageDrawable(null);
        }
        else
        {
            questIcon.setImageResource(quest.getIconImage());
        }

        // Not completed hides the reward and completed labels. Completed and collected shows the
        // completed label with reward and progress hidden. Completed but not collected shows the
        // reward amount.
        if(quest.isCompleted() == false)
        {
            rewardLabelLayout.setVisibility(View.INVISIBLE);
            lblCompleteQuests.setVisibility(View.GONE);

            if(quest.getRepeatCount() > 1)
            {
                pbLayout.setVisibility(View.VISIBLE);
                // Built with repeatCount - 1 and the current progress, so a quest repeated 5 times
                // with 2 done passes 4 and 2 here and shows "2/5".
                ProgressBarWithDivider progressBarWithDivider = new ProgressBarWithDivider(7, quest.getRepeatCount() - 1, quest.getRepeatCountProgress());
                progressBar.setProgressDrawable(progressBarWithDivider);
                pbText.setText(quest.getRepeatCountProgress() + "/" + quest.getRepeatCount());

            }
            else
            {
                // Single-step quests in progress hide the whole progress layout.
                pbLayout.setVisibility(View.INVISIBLE);
            }
        }
        else if((quest.isCompleted() == true) && (quest.isCollected() == true))
        {
            rewardLabelLayout.setVisibility(View.INVISIBLE);
            pbLayout.setVisibility(View.INVISIBLE);
            lblCompleteQuests.setVisibility(View.VISIBLE);
        }
        else
        {
            rewardLabelLayout.setVisibility(View.VISIBLE);
            pbLayout.setVisibility(View.INVISIBLE);
            lblCompleteQuests.setVisibility(View.GONE);
        }

        questTitle.setText(quest.getTitle());

        //if there's more than one task
        if(quest.getRepeatCount() > 1)
        {
            // Sets the bar and its background image by repeat count alone, whatever the completion
            // state, while the enclosing progress layout set above decides whether they are seen.
            progressBackground.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            ProgressBarWithDivider progressBarWithDivider = new ProgressBarWithDivider(7, quest.getRepeatCount() - 1, quest.getRepeatCountProgress());
            progressBar.setProgressDrawable(progressBarWithDivider);

        }
        else
        {
            progressBar.setVisibility(View.INVISIBLE);
            progressBackground.setVisibility(View.INVISIBLE);
        }

        // The details icon shows for tutorial quests that are in progress or already collected,
        // and hides while a completed tutorial quest's reward waits to be collected.
        if ((quest.isTutorial()) && ((!quest.isCompleted()) || (quest.isCollected()))){
            questDetails.setVisibility(View.VISIBLE);
        } else {
            questDetails.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    public void updateQuests(final ArrayList<Quest> items) {
        // Replaces the list with a copy of items, leaving the caller's list untouched.
        this.quests = new ArrayList<>(items);
    }

    public void setNewQuestList(ArrayList<Quest> quests) {
        // Empties and refills the adapter's current list in place; neither update method notifies
        // observers.
        this.quests.clear();
        this.quests.addAll(quests);
    }

}
