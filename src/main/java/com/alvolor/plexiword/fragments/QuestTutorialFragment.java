/*
 * Shows one page of the quest tutorial, made of an image and a caption. newInstance copies the
 * "picture" and "text" values of a data map into the arguments, onCreate reads them back, and
 * onCreateView resolves the picture name into a drawable and fills both views.
 */
package com.alvolor.plexiword.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alvolor.plexiwordandroid.R;

import java.util.HashMap;

public class QuestTutorialFragment extends Fragment {
    private String imageResourceName;
    private TextView textView;
    private String labelText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.imageResourceName = this.getArguments().getString("resource");
        this.labelText = this.getArguments().getString("label");
    }

    /**
     * The values in data must be Strings, since any other type throws ClassCastException at the
     * cast.
     */
    public static QuestTutorialFragment newInstance(HashMap data) {
        QuestTutorialFragment fragment = new QuestTutorialFragment();
        Bundle args = new Bundle();
        args.putString("resource", (String)data.get("picture"));
        args.putString("label", (String)data.get("text"));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_quest_tutorial_page, container, false);
        ImageView imageView = page.findViewById(R.id.questTutorialPage);
        // Looks up a drawable by name in the activity's package; Resources.getIdentifier returns 0
        // when no such name exists.
        int imageResource = page.getResources().getIdentifier(this.imageResourceName, "drawable", this.getActivity().getPackageName());
        imageView.setImageResource(imageResource);
        this.textView = page.findViewById(R.id.questTutorialText);
        this.textView.setText(this.labelText);
        return page;
    }
}
