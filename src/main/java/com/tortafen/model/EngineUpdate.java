/*
 * Mutable holder pairing an integer id with an EngineUpdatePreSecond value; the fields stay 0 and
 * null until the setters run, and nothing here checks them.
 */
package com.tortafen.model;

import engine.EngineUpdatePreSecond;

final public class EngineUpdate {
    private int id;
    private EngineUpdatePreSecond engineUpdatePreSecond;

    public final EngineUpdatePreSecond getEngineUpdatePreSecond() {
        return engineUpdatePreSecond;
    }

    public final int getId() {
        return id;
    }

    public final void setEngineUpdatePreSecond(EngineUpdatePreSecond engineUpdatePreSecond) {
        this.engineUpdatePreSecond = engineUpdatePreSecond;
    }

    public final void setId(int id) {
        this.id = id;
    }
}
