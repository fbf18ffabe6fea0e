package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

import app.annotation.RuntimeMarker;

/**
 * Plain holder for score values. Every field stays null until set, and the getters return it
 * unchanged.
 */
@SuppressWarnings("unused")
public class InnerScore
{
    @RuntimeMarker()
    public Double	scoreBest;
    @RuntimeMarker()
    public Double	lastUpdate;
    @RuntimeMarker()
    public Double	prevScoreBest;
    @RuntimeMarker()
    public Double	curScoreBest;
    @RuntimeMarker()
    public Double	factor;

    @RuntimeMarker()
    public Double getCurScoreBest()
    {
        return curScoreBest;
    }

    @RuntimeMarker()
    public Double getFactor()
    {
        return factor;
    }

    @RuntimeMarker()
    public Double getLastUpdate()
    {
        return lastUpdate;
    }

    @RuntimeMarker()
    public Double getPrevScoreBest()
    {
        return prevScoreBest;
    }

    @RuntimeMarker()
    public Double getScoreBest()
    {
        return scoreBest;
    }

    /**
     * Takes a primitive, so this setter can never put null back; only setFactor and setLastUpdate
     * accept null.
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
        // toStringHelper with no added fields prints only the class name, not the scores.
        return MoreObjects.toStringHelper(this).toString();
    }
}
