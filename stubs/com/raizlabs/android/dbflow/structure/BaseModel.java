// Replacement for DBFlow written for this project: only the members the gallery uses.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * A model that stores itself through the ModelAdapter registered for its class.
 */
public class BaseModel {

    /**
     * Inserts the model when it has no row yet (the new id is written back into it), otherwise
     * updates its row.
     */
    @SuppressWarnings("unchecked")
    public boolean save() {
        return ((ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass())).save(this);
    }

    /**
     * Deletes the model's row; the model's id is reset to 0.
     */
    @SuppressWarnings("unchecked")
    public boolean delete() {
        return ((ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass())).delete(this);
    }
}
