/*
 * Holds phrases that XStream maps from repeated phrase elements without a wrapping list element,
 * and hands out one of them at random.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.Nullable;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;
import java.util.Random;

@XStreamAlias("encouragement")
public class Encouragement {
    @Nullable @XStreamImplicit(itemFieldName="phrase") private List<String> phrases;

    public Encouragement(){

    }

    public Encouragement(@Nullable List<String> phrases){
        setPhrases(phrases);
    }

    /**
     * A null list yields an empty string. Otherwise an index from 0 to size minus 1 is drawn from
     * a new Random on each call.
     */
    public String randomPhrase(){
        Random generator = new Random();
        if (phrases == null) {
            return "";
        }
        int size = generator.nextInt(phrases.size());
        return phrases.get(size);
    }

    @Nullable
    public List<String> getPhrases() {
        return phrases;
    }

    public void setPhrases(@Nullable List<String> phrases) {
        this.phrases = phrases;
    }
}
