package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * A simple MIDP media player, based on the JSR-135 MMAPI.
 */
public class MediaPlayerScreen extends Form implements ActionHandler,
		CommandHandler, DataListener, MediaHandler,
		PlayerListener {

	private boolean loaded = false;

	protected Player player = null;

	private VolumeControl volumeControl = null;

	/**
	 * Changed only in steps of 10 by the volume commands and kept within 0 to 100 by their bounds
	 * checks: from 70, three volume-up commands give 80, 90 and 100, and further ones leave it at
	 * 100.
	 */
	private int volume = 70;

	private String mediaUrl = null;

	private Hashtable mediaProperties = null;

	private Command2 exitCommand = new Command2(LocalizedStrings
			.getString(71), Command.EXIT,
			10);

	private Container2 controlBar = null;

	private ImageButton repeatButton = null;

	private ImageButton playButton = null;

	private ImageButton stopButton = null;

	private ImageButton volumeButton = null;

	private Image playImage = null;

	private Image pauseImage = null;

	private Image volumeImage = null;

	private Image muteImage = null;

	protected String title = null;

	/**
	 * Set by stopPlayback and cleared when parse starts a fetch; onStreamReceived checks it before
	 * building a player and closes instead of creating one when it is set.
	 */
	private boolean stopRequested = false;

	/**
	 * Play, pause and exit share the id 10, which handleAction tolerates because it matches
	 * commands by reference, not by id.
	 */
	private static final int REPEAT_CMD = 30;

	private static final int MUTE_CMD = 40;

	private static final int VOLUME_UP_CMD = 45;

	private static final int VOLUME_DOWN_CMD = 48;

	private static final int STOP_CMD = 20;

	private Command2 playCommand = new Command2(LocalizedStrings
			.getString(48), Command.ITEM,
			10);

	private Command2 pauseCommand = new Command2(LocalizedStrings
			.getString(47),
			Command.ITEM, 10);

	private Command2 stopCommand = new Command2(LocalizedStrings
			.getString(50), Command.ITEM,
			STOP_CMD);

	private Command2 repeatCommand = new Command2(LocalizedStrings
			.getString(49), Command.ITEM,
			REPEAT_CMD);

	private Command2 muteCommand = new Command2(LocalizedStrings
			.getString(46), Command.ITEM,
			MUTE_CMD);

	private Command2 volumeUpCommand = new Command2(LocalizedStrings
			.getString(52),
			Command.ITEM, VOLUME_UP_CMD);

	private Command2 volumeDownCommand = new Command2(LocalizedStrings
			.getString(51),
			Command.ITEM, VOLUME_DOWN_CMD);

	public MediaPlayerScreen(String title, Attributes attributes) {
		super(title, attributes);
		initTitle(title);
		createControls();
		addCommand(exitCommand);
		setListener(this);
	}

	public MediaPlayerScreen(String title) {
		super(null, ThemeStyles.audioPlayerFormStyle);
		initTitle(title);
		createControls();
		addCommand(exitCommand);
		setListener(this);
	}

	private void initTitle(String title) {
		
		// Make sure that the title is never empty.
		this.title = title;
		if (this.title == null) {
			this.title = " ";
		}

		// Create a fake title (same background as the form)
		// in order to avoid placing a control bar at the top.
		super.setTitle(LocalizedStrings
				.wrapString(3, ""));
	}

	private void createControls() {

		// Create the control bar container.
		controlBar = new Container2(false,
				ThemeStyles.audioPlayerStyle);

		add(controlBar);

		// Add repeat button to the control bar.
		try {
			// The repeat and stop buttons are left out entirely when their icon fails to load,
			// whereas the play and volume buttons are always added, with a null image if theirs
			// fails.
			repeatButton = new ImageButton(
					LocalizedStrings
							.getString(49),
					Image.createImage("/repeat-24x24.png"),
					ThemeStyles.audioPlayerIconStyle);
			repeatButton.setDefaultCommand(repeatCommand);
			repeatButton.setListener(this);
			controlBar.add(repeatButton);
		} catch (IOException ioe) {
		}

		// Add play button to the control bar.
		try {
			playImage = Image.createImage("/play-24x24.png");
		} catch (IOException ioe) {
		}
		try {
			pauseImage = Image.createImage("/pause-24x24.png");
		} catch (IOException ioe) {
		}
		playButton = new ImageButton(LocalizedStrings
				.getString(48), playImage,
				ThemeStyles.audioPlayerIconStyle);
		playButton.setDefaultCommand(playCommand);
		playButton.setListener(this);
		controlBar.add(playButton);

		// Add stop button to the control bar.
		try {
			stopButton = new ImageButton(LocalizedStrings
					.getString(50),
					Image.createImage("/stop-24x24.png"),
					ThemeStyles.audioPlayerIconStyle);
			stopButton.setDefaultCommand(stopCommand);
			stopButton.setListener(this);
			controlBar.add(stopButton);
		} catch (IOException ioe) {
		}

		// Add volume button to the control bar.
		try {
			volumeImage = Image.createImage("/volume-24x24.png");
		} catch (IOException ioe) {
		}
		try {
			muteImage = Image.createImage("/volume-off-24x24.png");
		} catch (IOException ioe) {
		}
		// Click the speaker icon to mute the sound.
		String volumeStr = String.valueOf(volume);
		volumeButton = new ImageButton(LocalizedStrings.wrapString(
				2, volumeStr), volumeImage,
				ThemeStyles.audioPlayerIconStyle);
		volumeButton.setDefaultCommand(muteCommand);
		volumeButton.addCommand(volumeUpCommand);
		volumeButton.addCommand(volumeDownCommand);
		volumeButton.setListener(this);
		controlBar.add(volumeButton);
	}

	/**
	 * The exit command is the only one added to the screen itself, so any command here releases
	 * the player, puts back the real title in place of the placeholder and leaves the screen.
	 */
	public void commandAction(Command2 command, Screen displayable) {
		closePlayer();
		super.setTitle(title);
		AppContext.getAlertManager().goBack();
	}

	public final void handleAction(Command2 command, Item item) {
		if (command == playCommand) {
			// A player that is already prefetched or started is simply started. Otherwise the
			// media is fetched again from the last URL and properties, because closing a player
			// discards it.
			if (player != null && (player.getState() == Player.PREFETCHED
					|| player.getState() == Player.STARTED)) {
				play();
			} else {
				// a player that failed to prepare is released before the media is fetched again
				closePlayer();
				try {
					parse(mediaUrl, mediaProperties);
				} catch (IOException ioe) {
					onError(mediaUrl, ioe);
				}
			}
		} else if (command == pauseCommand) {
			if (player != null) {
				try {
					player.stop();
				} catch (MediaException e) {
				}
			}
		} else if (command == stopCommand) {
			// Stopping before closing sets stopRequested and halts playback before the player is
			// released.
			stopPlayback();
			closePlayer();
		} else if (command == repeatCommand) {
			// Repeat restarts from the beginning by discarding the player and fetching the media
			// again.
			stopPlayback();
			closePlayer();
			try {
				parse(mediaUrl, mediaProperties);
			} catch (IOException ioe) {
				onError(mediaUrl, ioe);
			}
		} else if (command == muteCommand) {
			// Muting needs a volume control, which exists only while a started player offers one;
			// the icon follows the mute state.
			if (volumeControl != null) {
				if (volumeControl.isMuted()) {
					volumeControl.setMute(false);
					volumeButton.setImage(volumeImage);
				} else {
					volumeControl.setMute(true);
					volumeButton.setImage(muteImage);
				}
			}
		} else if (command == volumeUpCommand) {
			if (volume < 100) {
				volume = volume + 10;
				String volumeStr = String.valueOf(volume);
				volumeButton.setLabel(LocalizedStrings.wrapString(
						2, volumeStr));
			}
			if (volumeControl != null) {
				volumeControl.setLevel(volume);
			}
		} else if (command == volumeDownCommand) {
			if (volume > 0) {
				volume = volume - 10;
				String volumeStr = String.valueOf(volume);
				volumeButton.setLabel(LocalizedStrings.wrapString(
						2, volumeStr));
			}
			if (volumeControl != null) {
				volumeControl.setLevel(volume);
			}
		}
	}

	/**
	 * Makes the connection manager fetch the media data from the given URL.
	 * 
	 * @param url
	 *            the URL to fetch from
	 * @param properties
	 *            optional properties, forwarded to the connection
	 * @return always false; the player is created once the data arrives
	 */
	public final boolean parse(String url, Hashtable properties) throws IOException {

		mediaUrl = url;
		mediaProperties = properties;
		stopRequested = false;

		// Now let's load the Media Player data on a separate thread, so the
		// application will remain responsive to any commands that will receive.
		try {
			// The fetch runs asynchronously with this screen as the listener, so this call returns
			// before any data arrives. Any failure is rethrown as an IOException carrying only its
			// message.
			ConnectionManager.getInstance().connect(url, properties, null,
					this, true);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}

		// Read the title property.
		if (properties != null) {
			// An absent "title" property sets the title to null, which onStreamReceived turns into an
			// empty title.
			title = (String) properties.get("title");
		}

		// From here, play stays disabled until onStreamReceived has prefetched a player.
		loaded = false;

		// Create a fake title (same of the original form) for now.
		super.setTitle(LocalizedStrings.wrapString(
				3, mediaProperties != null ? (String) mediaProperties
						.get("mimeType") : ""));

		// Disable the play button until the player is ready.
		ImageUtil.setEnabled(playButton, false);

		// Show this screen.
		AppContext.getAlertManager().showScreen(this);

		return false;
	}

	/**
	 * Starts playback if a player exists.
	 * 
	 * @return true if the player was started, false otherwise
	 */
	public final boolean play() {

		if (player != null) {
			// Play the media.
			try {
				player.start();
				// The control is looked up after every start and given the current level, so a
				// volume set earlier carries over to a new player. Playback counts as started even
				// when no control is offered.
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				if (volumeControl != null) {
					volumeControl.setLevel(volume);
				}
				return true;
			} catch (MediaException de) {
				return false;
			}
		}
		return false;
	}

	private void stopPlayback() {
		// The flag is set even when no player exists yet.
		stopRequested = true;
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException de) {
			}
		}
	}

	public void closePlayer() {
		if (player != null) {
			// Resources are released before closing. Clearing the field makes the next play fetch
			// the media again, and the volume icon is reset because a new player has its own
			// unmuted control.
			player.deallocate();
			player.close();
			player = null;
			volumeControl = null;
			volumeButton.setImage(volumeImage);
		}
		System.gc();
	}

	public void onStreamReceived(String url, InputStream is, int responseCode,
			Hashtable properties) throws IOException {

		super.setTitle(LocalizedStrings
				.getString(54));

		// Create a player and prepare it for playback.
		try {
			String mimeType = null;
			try {
				// Stays null when no properties were given.
				mimeType = (String) mediaProperties.get("mimeType");
			} catch (Exception e) {
			}

			if (stopRequested) {
				closePlayer();
				return;
			}

			// A downloaded stream takes precedence over the URL.
			if (is != null) {
				player = Manager.createPlayer(is, mimeType);
			} else if (url != null) {
				player = Manager.createPlayer(url);
			}
			// The listener is attached before realizing so that every state change reaches
			// playerUpdate.
			player.addPlayerListener(this);
			// If realizing or prefetching fails, the MediaException is swallowed, leaving play
			// disabled and the placeholder title shown.
			player.realize();
			// After this the player is PREFETCHED, the state the play command looks for.
			player.prefetch();

			// Allow the Player to be launched.
			ImageUtil.setEnabled(playButton, true);
			if (title != null) {
				super.setTitle(title);
			} else {
				super.setTitle("");
			}

			// Try to play the media.
			play();

		} catch (MediaException me) {
		}
	}

	public final void onError(String url, Throwable error) {
		super.setTitle("error: " + error.getMessage());
		// Releasing the player makes the next play fetch the media again.
		closePlayer();
	}

	public final void onResponseComplete(String url) {
	}

	public void playerUpdate(Player player, String event, Object eventData) {
		// STARTED turns the play button into a pause button; stop, end of media and error turn it
		// back. Label, icon and default command always change together.
		if (PlayerListener.STARTED.equals(event)) {
			playButton.setLabel(LocalizedStrings
					.getString(47));
			playButton.setImage(pauseImage);
			playButton.removeCommand(playCommand);
			playButton.setDefaultCommand(pauseCommand);
		} else if (PlayerListener.STOPPED.equals(event)
				|| PlayerListener.END_OF_MEDIA.equals(event)
				|| PlayerListener.ERROR.equals(event)) {
			playButton.setLabel(LocalizedStrings
					.getString(48));
			playButton.setImage(playImage);
			playButton.removeCommand(pauseCommand);
			playButton.setDefaultCommand(playCommand);
		}
		// At the end of the media the player is released, so playing again fetches the media anew.
		if (PlayerListener.END_OF_MEDIA.equals(event)) {
			closePlayer();
		}
		if (PlayerListener.ERROR.equals(event)) {
			stopPlayback();
			closePlayer();
		}
	}

}
