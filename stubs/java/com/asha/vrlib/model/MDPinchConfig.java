// Stand-in for MD360Player4Android's model.MDPinchConfig (com.asha.vrlib), which no registry here
// serves: the pinch-zoom limit the app sets (the stand-in renderer does not zoom).
package com.asha.vrlib.model;

public class MDPinchConfig {
    private float max = 5.0f;

    /** The largest zoom a pinch can reach. */
    public MDPinchConfig setMax(float max) {
        this.max = max;
        return this;
    }
}
