package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for the JSR-135 (Mobile Media API) interface of the same name: the MIDP 2.0 media
 * subset that MicroEmulator serves has no video, and no registry serves JSR-135 for it. Only the
 * members the program calls. MicroEmulator's players offer no "VideoControl", so getControl
 * returns null for it and the video and camera screens take their no-video paths.
 */
public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    int getSourceWidth();

    int getSourceHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
