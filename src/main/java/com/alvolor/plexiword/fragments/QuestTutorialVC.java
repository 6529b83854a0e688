/*
 * Runs a paged quest tutorial: a ViewPager of pages built from a serialized list, a row of dot
 * indicators, and a button that reads "next" until the last page and "done" there. The list
 * travels in the fragment arguments from newInstance to onCreate, and onActivityCreated builds the
 * adapter and one dot per page. Each page change updates the dots and the button text together,
 * and pressing the button on the last page tells the listener the tutorial has closed. The
 * listener and sound manager come from onAttach, which runs before the button can be clicked.
 */
package com.alvolor.plexiword.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.activities.GameScreenVC;
import com.alvolor.plexiword.adapters.QuestTutorialAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QuestTutorialVC extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Weak, so this fragment does not keep the host dialog reachable; it is set in onAttach when
     * the host is a GameScreenVC.
     */
    public WeakReference<QuestTutorialListener> listener;
    private ViewPager viewPager;
    private ImageView[] dots;
    /**
     * Cached adapter count, used to size the dots array and to reset the dots on each page change.
     */
    private int pageCount;
    private FragmentStatePagerAdapter pagerAdapter;
    private Button nextButton;
    private ArrayList tutorialPages;
    private PlexiwordSoundManager soundManager;
    private GameHandler gameHandler;

    public interface QuestTutorialListener {
        void questTutorialDidClose(QuestTutorialVC tutorial);
    }

    public QuestTutorialVC() {

    }

    /**
     * With 3 pages, positions 0 and 1 show "next" and position 2 shows "done".
     */
    private void updateNextButtonText(int position) {
        int  viewPagerCount = viewPager.getAdapter().getCount();
        if (position >= viewPagerCount-1) {
            nextButton.setText("done");
        } else {
            nextButton.setText("next");
        }
    }

    /**
     * The list is stored as a Serializable, so its elements must be serializable for the arguments
     * to be saved.
     */
    public static QuestTutorialVC newInstance(ArrayList mData) {
        Bundle args = new Bundle();
        args.putSerializable("mData", mData);
        QuestTutorialVC tutorialVC = new QuestTutorialVC();
        tutorialVC.setArguments(args);

        return tutorialVC;
    }

    /**
     * Advances one page with animation, or reports closing when already on the last page; with 3
     * pages, a call at position 2 notifies the listener.
     */
    public void next() {
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1, true);
        } else {
            if (listener != null) {
                listener.get().questTutorialDidClose(this);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.viewPager = getView().findViewById(R.id.vpPager);
        LinearLayout linearLayout = getView().findViewById(R.id.viewPagerCountDots);
        nextButton = getView().findViewById(R.id.nextordonebutton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundManager.playSoundGeneric();
                QuestTutorialVC.this.next();
            }
        });

        // Without pages the button is still wired, but no adapter or dots are created.
        if(tutorialPages == null) {
            Log.e("QuestTutorialVC", "mData null");
            return;
        }

        pagerAdapter = new QuestTutorialAdapter(getChildFragmentManager(), this.tutorialPages);
        this.viewPager.setAdapter(pagerAdapter);
        // Registers this fragment so that onPageSelected keeps the dots and the button in step
        // with the pager.
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.getAdapter().notifyDataSetChanged();

        pageCount = this.pagerAdapter.getCount();
        dots = new ImageView[pageCount];
        // Creates one dot per page, each with 4-pixel side margins and all starting unselected.
        for (int i = 0; i < pageCount; ++i) {
            this.dots[i] = new ImageView(this.getContext());
            this.dots[i].setImageResource(R.drawable.nonselecteditem_dot);
            LinearLayout.LayoutParams linearLayoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.setMargins(4, 0, 4, 0);
            linearLayout.addView(this.dots[i], linearLayoutParams);
        }
        // The first dot starts selected, matching the pager's initial position 0.
        this.dots[0].setImageResource(R.drawable.selecteditem_dot);

        updateNextButtonText(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof GameScreenVC) {
            GameScreenVC gameScreen = (GameScreenVC)context;
            // The active "MENU_POPUP" dialog must implement QuestTutorialListener, or the cast
            // throws ClassCastException.
            QuestTutorialListener questTutorialListener = (QuestTutorialListener)gameScreen.getActiveDialog("MENU_POPUP");
            this.listener = new WeakReference<QuestTutorialListener>(questTutorialListener);
        }
        this.gameHandler = ((PlexiwordApplication) this.getActivity().getApplication()).getGameHandler();
        this.soundManager = this.gameHandler.getSoundManager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tutorialPages = (ArrayList)getArguments().getSerializable("mData");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        this.updateNextButtonText(position);
        // Clears every dot before highlighting the selected one, so exactly one dot stays marked.
        for (int i = 0; i < pageCount; ++i) {
            this.dots[i].setImageResource(R.drawable.nonselecteditem_dot);
        }
        this.dots[position].setImageResource(R.drawable.selecteditem_dot);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quest_tutorial, container, false);
    }
}
