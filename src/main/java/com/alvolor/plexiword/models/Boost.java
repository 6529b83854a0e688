/*
 * Holds the settings of one boost item: display name, identifier, cost, UI order, icon resource,
 * free-use count, and whether it is permanent or consumable. All values are filled through setters
 * on an object that starts from usable defaults.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("encouragement")
public class Boost {
    public enum BoostType{
        BoostPermanent,
        BoostConsumable
    }


    public int getCost() {
        return cost;
    }

    public int getFreeUses() {
        return freeUses;
    }

    public int getIconImageResource() {
        return iconImageResource;
    }

    @NonNull
    public String getIdentifier() {
        return identifier;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getOrderInUI() {
        return orderInUI;
    }

    @NonNull
    public BoostType getType() {
        return type;
    }

    /**
     * Only a positive count means free uses remain; zero or a negative count gives false.
     */
    public boolean hasFreesUses(){
        return freeUses > 0;
    }

    /**
     * The puzzle argument is not read; every boost reports that its effect should play.
     */
    public boolean playEffectForPuzzle(Puzzle puzzle){
        return true;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setFreeUses(int freeUses) {
        this.freeUses = freeUses;
    }

    public void setIconImageResource(int iconImageResource) {
        this.iconImageResource = iconImageResource;
    }

    public void setIdentifier(@Nullable String identifier) {
        if (identifier == null) {
            this.identifier = "";
        } else {
            this.identifier = identifier;
        }
    }

    public void setName(@Nullable String name) {
        if (name == null) {
            this.name = "";
        } else {
            this.name = name;
        }
    }

    public void setOrderInUI(int orderInUI) {
        this.orderInUI = orderInUI;
    }

    /**
     * Unlike the string setters, this rejects null with an exception, which keeps either the
     * BoostConsumable default or the last valid type.
     */
    public void setType(@Nullable BoostType type) throws IllegalArgumentException {
        if (type == null) {
            throw new IllegalArgumentException();
        } else {
            this.type = type;
        }
    }

    /**
     * Fields start as empty strings, zero cost, zero free uses and the consumable type, so a boost
     * with no setter calls is still readable.
     */
    @NonNull private String name = "";
    private int cost = 0;
    @NonNull private String identifier = "";
    private int orderInUI;
    private int iconImageResource;
    @NonNull private BoostType type = BoostType.BoostConsumable;
    private int freeUses = 0;
}
