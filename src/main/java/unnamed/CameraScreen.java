/*
 * Camera capture screen. parse opens an MMAPI player for a capture locator, realizes it and
 * attaches its VideoControl as direct video on the main canvas. play starts the preview, and a
 * snapshot (from the command or the FIRE key) grabs the picture bytes into a CacheRecord and shows
 * a thumbnail alert offering Use and replay. player, videoControl, playing, sourceUrl,
 * sourceParams and displayParams are shared state: stopPlayback runs before releasePlayer, and
 * parse builds a new player only after the previous one has been released. Use hands the picture
 * to the ImageCallback stored as the current context's binaryDataListener attribute, then tears
 * the screen down the same way Back does.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraScreen extends Form implements CommandHandler, MediaHandler {
    /**
     * Only these keys are copied from the request parameters into displayParams, and this order
     * fixes their order in the snapshot type string.
     */
    private static String[] paramNames = {"encoding", "width", "height"};

    private Player player = null;
    private VideoControl videoControl = null;
    private TextItem statusItem = null;
    /**
     * Set by play and cleared by stopPlayback; both methods check it, so repeated calls do
     * nothing.
     */
    private boolean playing = false;
    private boolean cameraAvailable = false;
    private String sourceUrl = null;
    /**
     * Ampersand-joined key=value string that is passed to getSnapshot and shown in the status
     * item; releasePlayer clears it.
     */
    private String displayParams = null;
    /**
     * The table given to parse; parse may add an encoding entry to it, which takeSnapshot later
     * reads.
     */
    private Hashtable sourceParams = null;
    /**
     * Last captured picture, read by the Use command.
     */
    private CacheRecord snapshot = null;

    private Command2 backCommand = new Command2(LocalizedStrings.getString(65),
                Command.BACK, 10);
    /**
     * Offered in the snapshot alert; selecting it restarts the preview through play.
     */
    private Command2 playCommand = new Command2(LocalizedStrings.getString(71),
                Command.EXIT, 10);
    private Command2 snapshotCommand = new Command2(LocalizedStrings.getString(97),
                Command.SCREEN, 15);
    /**
     * Once a player exists, cameraCommand and switchCameraCommand are exclusive: parse offers
     * switch while on devcam1 and camera otherwise.
     */
    private Command2 cameraCommand = new Command2(LocalizedStrings.getString(89),
                Command.SCREEN, 16);
    private Command2 switchCameraCommand = new Command2(LocalizedStrings.getString(76),
                Command.SCREEN, 16);
    private Command2 useCommand = new Command2(LocalizedStrings.getString(198),
                Command.SCREEN, 2);

    public CameraScreen(String id) {
        super(null, ThemeStyles.picRecorderFormStyle);
        // Add back command
        addCommand(backCommand);
        // Set self as listener
        setListener(this);
        // Initialize camera screen components
        try {
            // Only probes whether the device camera locator can be opened; the created player is
            // not kept, and the flag alone decides whether camera commands appear.
            Manager.createPlayer("capture://devcam1");
            cameraAvailable = true;
        } catch (Exception e) {
            cameraAvailable = false;
        }
        try {
            // If the logo resource cannot be read, the IOException is ignored and the form has no
            // image.
            Image photoLogo = Image.createImage("/photos-icon-128x128.png");
            ImageItem logoItem = new ImageItem(null, photoLogo,
                    0, null, ThemeStyles.picRecorderImgItemStyle);
            add(logoItem, null);
        } catch (IOException e) {
        }
        statusItem = new TextItem(null, null, ThemeStyles.picRecorderStringItemStyle);
        add(statusItem);
        if (cameraAvailable) {
            // Device cam 1 is the default camera
            addCommand(cameraCommand);
        }
    }

    public void commandAction(Command2 cmd, Screen screen) {
        if (cmd == backCommand) {
            // Back button; stop preview, release player and go back
            stopPlayback();
            releasePlayer();
            // Clearing sourceUrl lets the next parse record its own URL, because parse sets it
            // only when it is null.
            sourceUrl = null;
            sourceParams = null;
            AppContext.getAlertManager().goBack();
        } else if (cmd == snapshotCommand) {
            takeSnapshot();
        } else if (cmd == playCommand) {
            play();
            AppContext.getAlertManager().refreshScreen();
        } else if (cmd == useCommand) {
            // Use acts only when both the listener attribute and a captured picture exist;
            // otherwise the command does nothing.
            ImageCallback ls = (ImageCallback)AppContext.getCurrent().getAttribute("binaryDataListener");
            if (ls != null && snapshot != null) {
                Image thumb = Image.createImage(snapshot.getData(), 0, snapshot.getData().length);
                // Gives a 64-pixel-wide thumbnail that keeps the aspect ratio, e.g. a 320x240
                // picture becomes 64x48.
                thumb = scaleImage(thumb, 64);
                ls.onImageLoaded(snapshot.getData(), thumb, snapshot.getName(), snapshot.getUrl(), snapshot.getId());
                // Back button; stop preview, release player and go back
                stopPlayback();
                releasePlayer();
                sourceUrl = null;
                sourceParams = null;
                AppContext.getAlertManager().goBack();
            }
        } else if (cmd == cameraCommand) {
            try {
                // The old player must be released first, because parse builds a new one only when
                // player is null.
                stopPlayback();
                releasePlayer();
                parse("capture://devcam1", sourceParams);
                play();
            } catch (IOException e) {
                e.printStackTrace();
                AppContext.getAlertManager().showInfo("ERROR:\n" + e.getClass().getName() + "\n" + e.getMessage(), 5000, null);
            }
        } else if (cmd == switchCameraCommand) {
            try {
                stopPlayback();
                releasePlayer();
                // Only a URL containing devcam1 is switched, to devcam0; any other URL is reopened
                // unchanged. parse then offers cameraCommand to return to devcam1.
                String url = sourceUrl; 
                if (sourceUrl.indexOf("capture://devcam1") >= 0) {
                    url = "capture://devcam0";
                }
                parse(url, sourceParams);
                play();
            } catch (IOException e) {
                e.printStackTrace();
                AppContext.getAlertManager().showInfo("ERROR:\n" + e.getClass().getName() + "\n" + e.getMessage(), 5000, null);
            }

        }
    }

    /**
     * Returns false and does not show the form when the player cannot be created or has no
     * VideoControl. If a player already exists, all setup is skipped and the screen is simply
     * shown again.
     */
    public boolean parse(String url, Hashtable params) throws IOException {
        if (player == null) {
            if (sourceUrl == null) {
                sourceUrl = url;
            }
            sourceParams = params;
            if (params != null && params.size() > 0) {
                setTitle((String)params.get("title"));
                // Display certain parameters only
                StringBuffer buf = new StringBuffer();
                String param;
                // Example: {width=640, encoding=image/jpeg, height=480} yields
                // encoding=image/jpeg&width=640&height=480.
                for (int i = 0; i < paramNames.length; i++) {
                    param = (String)params.get(paramNames[i]);
                    if (param != null) {
                        if (buf.length() > 0)
                            buf.append('&');
                        buf.append(paramNames[i]).append('=').append(param);
                    }
                }

                // If encoding is not specified set it to PNG
                if (sourceParams.get("encoding") == null) {
                    // This writes into the caller's table, so takeSnapshot later sees image/png;
                    // e.g. {width=320} gives width=320&encoding=png.
                    sourceParams.put("encoding", "image/png");
                    if (buf.length() > 0)
                        buf.append('&');
                    buf.append("encoding=png");
                }
                displayParams = buf.toString();
            } else {
                displayParams = null;
            }
            try {
                // Try to create MMAPI player
                if (url.endsWith("//image")) {
                    try {
                        player = Manager.createPlayer(url);
                    } catch (MediaException e) {
                        // In case implementation does not support image capturing try video capture
                        player = Manager.createPlayer("capture://video");
                    }
                } else {
                    player = Manager.createPlayer(url);
                }
                // MicroEmulator answers a locator it cannot play with null, not a MediaException
                if (player == null) throw new MediaException(url);
                // An MMAPI player must be realized before getControl can return its VideoControl.
                player.realize();

                try {
                    // Any failure here, not only a missing control, is treated as an incompatible
                    // locator.
                    videoControl = (VideoControl)player.getControl("VideoControl");
                } catch (Throwable npe) {
                    videoControl = null;
                }
                if (videoControl == null) {
                    stopPlayback();
                    releasePlayer();
                    statusItem.setText(LocalizedStrings.getString(186));
                    // Incompatible URL
                    return false;
                } else {
                    MainCanvas desktop = MainCanvas.instance;
                    // Configure video mode & display
                    videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, desktop);
                    // Figure out screen size and scale video proportionally
                    int width = desktop.getWidth();
                    // Divides before multiplying, so a 322-pixel-high canvas gives 322/4 = 80,
                    // then 80*3 = 240.
                    int height = desktop.getHeight() / 4 * 3;
                    videoControl.setDisplaySize(width, height);
                    videoControl.setDisplayLocation(0, 46);
                    // Display parameters if any
                    if (displayParams != null) {
                        statusItem.setText(DisplayHelper.replaceAll(displayParams, "&", ", "));
                    }
                    // Snapshot is offered only while a player exists; releasePlayer removes it
                    // again.
                    addCommand(snapshotCommand);
                    if (cameraAvailable) {
                        // Both commands are removed first so that exactly one camera command
                        // remains.
                        removeCommand(switchCameraCommand);
                        removeCommand(cameraCommand);
                        if (url.startsWith("capture://devcam1")) {
                            addCommand(switchCameraCommand);
                        } else {
                            addCommand(cameraCommand);
                        }
                    }

                }

            } catch (MediaException e) {
                e.printStackTrace();
                stopPlayback();
                releasePlayer();
                AppContext.getAlertManager().showInfo("ERROR in MediaPlayer:\n" + e.getClass().getName() + "\n" + e.getMessage(),
                        5000, null);
                return false;
            }
        }
        // - Whether already started or just started the player, show it
        AppContext.getAlertManager().showScreen(this);
        return true;
    }

    /**
     * Does nothing when there is no player or it is already playing; returns the playing flag.
     */
    public boolean play() {
        // Start camera if necessary
        if (player != null && !playing) {
            try {
                player.start();
                videoControl.setVisible(true);
            } catch (Exception e) {
                AppContext.getAlertManager().showInfo("ERROR:\n" + e.getClass().getName() + "\n"
                        + e.getMessage(), 5000, null);
            }
            playing = true;

        }
        return playing;
    }

    private void releasePlayer() {
        // Release player object if any
        if (player != null) {
            // The player is deallocated and then closed; setting it to null is what lets parse
            // build a new one.
            player.deallocate();
            player.close();
            player = null;
            removeCommand(snapshotCommand);
        }
        videoControl = null;
        displayParams = null;
        System.gc();
    }

    private void stopPlayback() {
        if (player != null && playing) {
            try {
                // The video overlay is hidden before the player stops; an exception is reported,
                // but the flag is still cleared so releasePlayer can proceed.
                videoControl.setVisible(false);
                player.stop();
            } catch (MediaException e) {
                AppContext.getAlertManager().showInfo("ERROR:\n" + e.getClass().getName() + "\n"
                        + e.getMessage(), 5000, null);
            }
            playing = false;
        }
    }

    /*
     Scales image to specified width. Aspect ratio of the former is preserved.
     */
    private static Image scaleImage(Image source, int width) {
        int origWidth = source.getWidth();
        int origHeight = source.getHeight();
        // The height keeps the aspect ratio using integer division, e.g. scaling 128x96 to width
        // 64 gives 64*96/128 = 48.
        int height = width * origHeight / origWidth;
        Image destination = Image.createImage(width, height);
        Graphics g = destination.getGraphics();

        // x walks rows (0 to height) and y walks columns. Each destination pixel is drawn by
        // clipping to that pixel and offsetting the whole source so that the nearest source pixel
        // lands there.
        for (int x = 0; x < height; x++) {
            for (int y = 0; y < width; y++) {
                g.setClip(y, x, 1, 1);
                // Example: scaling 128 to 64, column 10 gives dx = 10 - 20 = -10, so source column
                // 20 falls on destination column 10.
                int dx = y - (y * origWidth / width);
                int dy = x - (x * origHeight / height);
                g.drawImage(source, dx, dy, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Copies the drawn buffer into an immutable Image.
        destination = Image.createImage(destination);
        return destination;
    }

    public void keyPressed(int code) {
        // Fire takes a snapshot unless the last item is focused
        if (MainCanvas.instance.getGameAction(code) == Canvas.FIRE && !isLastItemFocused()) {
            takeSnapshot();
        } else {
            super.keyPressed(code);
        }
    }

    // Returns the captured picture as a CacheRecord
    private CacheRecord takeSnapshot() {
        if (player != null) {
            try {
                // displayParams doubles as the MMAPI snapshot type string; null asks for the
                // device default.
                byte[] snapshotBytes = videoControl.getSnapshot(displayParams);
                long timestamp = System.currentTimeMillis();
                String encoding = sourceParams != null ? (String)sourceParams.get("encoding") : null;
                // Without parameters the snapshot is in the default format, PNG.
                if (encoding == null)
                    encoding = "image/png";
                // The picture is always converted either into JPEG or PNG
                String ext = encoding.endsWith("png") ? "png" : "jpg";
                // Example: encoding image/jpeg with timestamp T gives the name picture-T.jpg; any
                // encoding not ending in png is named jpg.
                snapshot = new CacheRecord(
                        encoding, snapshotBytes, "picture-" + timestamp + "." + ext,
                        displayParams != null ? DisplayHelper.replaceAll(displayParams, "&", ", ") : null,
                        null, System.currentTimeMillis());
                statusItem.setText("processing picture....");
                // Show thumbnail and prompts in info box
                stopPlayback();
                Command2[] cmds;
                // Use is offered only when a listener is registered; play resumes the preview in
                // either case.
                ImageCallback ls = (ImageCallback)AppContext.getCurrent().getAttribute("binaryDataListener");
                if (ls != null) {
                    cmds = new Command2[] { useCommand, playCommand };
                } else {
                    cmds = new Command2[] { playCommand };
                }

                // The alert thumbnail is 50 pixels narrower than the form.
                int width = this.getWidth() - 50; // Preview
                Image thumb = Image.createImage(snapshot.getData(), 0, snapshot.getData().length);
                thumb = scaleImage(thumb, width);
                AppContext.getAlertManager().showAlert("CURRENT SNAPSHOT", snapshot.getName(),
                                                       thumb, ResultType.WARNING_TYPE, cmds,
                                                       this, -2,
                                                       null);
                return snapshot;
            } catch (Exception e) {
                AppContext.getAlertManager().showInfo("ERROR:\n" + e.getClass().getName() + "\n" + e.getMessage(),
                        5000, null);
            }
        }
        // Reached when there is no player, or after a capture error has been reported.
        return null;
    }
}
