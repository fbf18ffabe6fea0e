/*
 * Carries five optional score values as nullable Double fields. They can be read and written
 * directly or through getter and setter pairs that add no checks, and every field starts null.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

@SuppressWarnings("unused")
public class InnerScore
{
    @Nullable
    public Double	scoreBest;
    @Nullable
    public Double	lastUpdate;
    @Nullable
    public Double	prevScoreBest;
    @Nullable
    public Double	curScoreBest;
    @Nullable
    public Double	factor;

    @Nullable
    public Double getCurScoreBest()
    {
        return curScoreBest;
    }

    @Nullable
    public Double getFactor()
    {
        return factor;
    }

    @Nullable
    public Double getLastUpdate()
    {
        return lastUpdate;
    }

    @Nullable
    public Double getPrevScoreBest()
    {
        return prevScoreBest;
    }

    @Nullable
    public Double getScoreBest()
    {
        return scoreBest;
    }

    /**
     * Takes a primitive double, as the prevScoreBest and scoreBest setters also do, so these three
     * setters can never store null. Only direct field access or the Double-taking setters for
     * factor and lastUpdate can.
     */
    public void setCurScoreBest(double curScoreBest)
    {
        this.curScoreBest = curScoreBest;
    }

    public void setFactor(Double factor)
    {
        this.factor = factor;
    }

    public void setLastUpdate(Double lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    public void setPrevScoreBest(double prevScoreBest)
    {
        this.prevScoreBest = prevScoreBest;
    }

    public void setScoreBest(double scoreBest)
    {
        this.scoreBest = scoreBest;
    }

    @Override
    public String toString()
    {
        // Prints only the class name with empty braces, because no fields are added to the helper.
        return MoreObjects.toStringHelper(this).toString();
    }
}
