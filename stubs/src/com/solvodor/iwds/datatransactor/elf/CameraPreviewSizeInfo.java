/*
 * Stand-in for the watch SDK's CameraPreviewSizeInfo: the watch's screen size (field names as the
 * SDK spells them) and whether it asks for the front camera.
 */
package com.solvodor.iwds.datatransactor.elf;

import java.io.Serializable;

public class CameraPreviewSizeInfo implements Serializable {

    public int width;
    public int heigth;
    public boolean isFrontCamera;
}
