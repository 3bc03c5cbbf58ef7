/*
 * Stand-in for the watch SDK's CameraFrameInfo: one JPEG (a preview frame or a taken picture)
 * going between the phone and the stand-in watch.
 */
package com.solvodor.iwds.datatransactor.elf;

import java.io.Serializable;

public class CameraFrameInfo implements Serializable {

    public byte[] frameData;
}
