/*
 * Video screen built on the media player screen: a cover image sits at the top of the form until
 * playback begins. When the player reports STARTED, the screen takes the player's VideoControl,
 * renders video directly onto MainCanvas.instance, centers it horizontally and goes full screen if
 * the flag is set. The full-screen command is added once the stream has been received, toggles the
 * flag and display mode, and is removed at end of media. Every player event and every other
 * command is then passed to the superclass.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class VideoScreen extends MediaPlayerScreen {
  private String coverPath = "/media-cover.png";
  private Image coverImage = null;
  private ImageItem coverView = null;
  private VideoControl videoControl = null;
  private boolean fullScreen = true;
  private Command2 fullScreenCommand = new Command2(LocalizedStrings.getString(271), Command.SCREEN, 20);

  public VideoScreen(String url) {
    super(url, ThemeStyles.videoPlayerFormStyle);    
    if(coverPath != null) {
      try {
        // A failed load is swallowed, leaving coverImage null, so the ImageItem is created without
        // an image.
        this.coverImage = Image.createImage(this.coverPath);
      } catch(IOException ex) {
      }
    }
    this.coverView = new ImageItem(null, this.coverImage, 51, null, ThemeStyles.videoPlayerImgItemStyle);
    // Inserting at index 0 puts the cover above any items the superclass has already added.
    this.insert(0, this.coverView);
    this.setTitle(LocalizedStrings.getString(272));
  }

  public final void playerUpdate(Player player, String event, Object evtData) {
    if(event.equals(PlayerListener.STARTED)) {
      // The control comes from the inherited player field rather than the player argument.
      this.videoControl = (VideoControl)this.player.getControl("VideoControl");
      if(this.videoControl != null) {
        MainCanvas mainCanvas = MainCanvas.instance;
        this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, mainCanvas);
        
        if(mainCanvas != null) {
          int videoWidth, videoHeight, oldVideoWidth, canvasWidth, canvasHeight;
          try {
            // oldVideoWidth keeps the source width so the scaling below works from the original
            // value.
            oldVideoWidth = videoWidth = this.videoControl.getSourceWidth();
            videoHeight = this.videoControl.getSourceHeight();
            canvasWidth = mainCanvas.getWidth();
            canvasHeight = mainCanvas.getHeight();
          
            int usableHeight;            
            // The usable height reserves 40 pixels of the canvas; for a 240x320 canvas and a
            // 176x400 source, 280 is below 400, so the width becomes 176*278/400 = 122 and the
            // left padding (240-122)/2 = 59.
            if((usableHeight = (canvasHeight - 40)) < videoHeight) {
              // scale the width down to the usable height
              videoWidth = (oldVideoWidth * (usableHeight - 2)) / videoHeight;
            }
            // if it's still too wide
            if(canvasWidth < videoWidth) {
              // A width still wider than the canvas is clamped to leave a two-pixel margin, giving
              // a padding of 1.
              videoWidth = canvasWidth - 2;
            }
                        
            // Only the horizontal position is derived from the computed width; the display size
            // itself is not set, and the top edge is fixed at 24.
            int leftPadding = (canvasWidth - videoWidth) / 2;
            this.videoControl.setDisplayLocation(leftPadding, 24);
            this.videoControl.setVisible(true);
          } catch(Exception e) {        
          }
        }
        
        // fullScreen starts true, so the first STARTED event switches to full screen unless the
        // user has toggled it off.
        if(this.fullScreen) {
          try {
            this.videoControl.setDisplayFullScreen(true);
          } catch(MediaException ex) {            
          }
        }
      }
    } else if(event.equals(PlayerListener.END_OF_MEDIA)) {
      // At end of media the toggle command is withdrawn; onStreamReceived adds it back.
      this.removeCommand(this.fullScreenCommand);
    }
    
    super.playerUpdate(player, event, evtData);
  }

  public final void onStreamReceived(String urlData, InputStream contentStream, int responseCode, Hashtable params) throws IOException {
    super.onStreamReceived(urlData, contentStream, responseCode, params);
    this.addCommand(this.fullScreenCommand);
    // A single space stands in when the superclass has no title, so the title is never set to
    // null.
    this.setTitle(super.title == null ? " " : super.title);
  }

  public final void commandAction(Command2 command, Screen screen) {
    // Without a VideoControl the toggle is not handled here and falls through to the superclass.
    if(command == this.fullScreenCommand && this.videoControl != null) {
      this.fullScreen = !this.fullScreen;
      try {
        this.videoControl.setDisplayFullScreen(this.fullScreen);
      } catch(MediaException ex) {        
      }
    } else {
      super.commandAction(command, screen);
    }
  }

  public final void closePlayer() {
    if(this.videoControl != null) {
      // Clearing the control makes later toggles go to the superclass until the next STARTED event
      // fetches a new one.
      this.videoControl = null;
    }
    
    super.closePlayer();
  }
}
