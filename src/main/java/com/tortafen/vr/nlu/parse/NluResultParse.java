/*
 * Base for NLU result parsers: its constructor calls the abstract setType so each subclass records
 * its type before its own constructor body runs.
 */
package com.tortafen.vr.nlu.parse;

import com.tortafen.vr.nlu.NluResult;

public abstract class NluResultParse {
    public NluResult.Type mType;

    public NluResultParse() {
        setType();
    }

    public abstract void setType();

    public NluResult.Type getType() {
        return mType;
    }
}
