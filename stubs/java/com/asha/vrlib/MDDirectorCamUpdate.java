// Stand-in for MD360Player4Android's MDDirectorCamUpdate (com.asha.vrlib), which no registry here
// serves: the camera change MDVRLibrary.updateCamera() returns, with the setter the app calls (the
// stand-in renderer has no camera to move).
package com.asha.vrlib;

public class MDDirectorCamUpdate {
    private float eyeZ;

    /** Moves the eye along the z axis. */
    public MDDirectorCamUpdate setEyeZ(float eyeZ) {
        this.eyeZ = eyeZ;
        return this;
    }
}
