/*
 * Settings screen. It builds horizontal choice groups and a read-only text input, fills them from
 * the preferences object, and on confirm writes the selections back, saves the store, pops the
 * screen and shows a result message. The unit choice decides which static label array fills the
 * area choice, both when the form is built and later in onEvent after the user changes it. The
 * password and filter options are stored inverted: choice index 0 is saved as 1, and index 1 as 0.
 */
package unnamed;

import com.velsator.mobile.config.VelsaTorPreferences;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

public final class SettingsForm extends AbstractMenuForm implements Settable,
		Listener, CommandHandler {

	/**
	 * Seven area labels for unit 0. The constructor replaces their "{unit}" placeholder with
	 * string 261. The array is static and changed in place, so every instance shares the result.
	 */
	private static String[] distanceUnits = new String[] {
			LocalizedStrings.getString(254),
			LocalizedStrings.getString(255),
			LocalizedStrings.getString(256),
			LocalizedStrings.getString(257),
			LocalizedStrings.getString(258),
			LocalizedStrings.getString(259),
			LocalizedStrings.getString(260) };

	/**
	 * Same label keys as distanceUnits, but the "{unit}" placeholder becomes string 262.
	 */
	private static String[] altDistanceUnits = new String[] {
			LocalizedStrings.getString(254),
			LocalizedStrings.getString(255),
			LocalizedStrings.getString(256),
			LocalizedStrings.getString(257),
			LocalizedStrings.getString(258),
			LocalizedStrings.getString(259),
			LocalizedStrings.getString(260) };

	/**
	 * Static pointer to one of the two label arrays. getSelectedUnit reads it, so it reflects
	 * whichever unit was set last.
	 */
	private static String[] activeUnits = distanceUnits;

	/**
	 * Values saved to and matched against preferences. Index p pairs with activeUnits[p]; all
	 * three arrays have seven entries, so an area index is valid in each.
	 */
	private static final String[] searchAreas = new String[] {
			LocalizedStrings.getString(263),
			LocalizedStrings.getString(264),
			LocalizedStrings.getString(265),
			LocalizedStrings.getString(266),
			LocalizedStrings.getString(267),
			LocalizedStrings.getString(268),
			LocalizedStrings.getString(269) };

	private ChoiceGroup unitChoice;

	private ChoiceGroup areaChoice;

	private ChoiceGroup screenInfoChoice;

	private ChoiceGroup mapsLocalChoice;

	private ChoiceGroup audioChoice;

	private ChoiceGroup visibilityChoice;

	private ChoiceGroup passwordChoice;

	private ChoiceGroup filterChoice;

	private TextInput httpPropertiesField;

	private VelsaTorPreferences preferences;

	public SettingsForm(String file) {
		super(null, ThemeStyles.preferencesFormStyle);
		// Created empty; its entries are added once the unit preference has chosen the label
		// array.
		areaChoice = new ChoiceGroup(LocalizedStrings
				.getString(238),
				1, ThemeStyles.horizontalChoiceStyle);
		add(areaChoice);
		screenInfoChoice = new ChoiceGroup(null, 1,
				ThemeStyles.horizontalChoiceStyle);
		screenInfoChoice.append(LocalizedStrings
				.getString(249), null,
				ThemeStyles.choiceItemStyle);
		screenInfoChoice.append(LocalizedStrings
				.getString(250), null,
				ThemeStyles.choiceItemStyle);
		add(screenInfoChoice);
		unitChoice = new ChoiceGroup(LocalizedStrings
				.getString(245),
				1, ThemeStyles.horizontalChoiceStyle);
		unitChoice.append(LocalizedStrings
				.getString(246), null,
				ThemeStyles.choiceItemStyle);
		unitChoice.append(LocalizedStrings
				.getString(247), null,
				ThemeStyles.choiceItemStyle);
		// Registers this form for item events so that onEvent sees changes to the unit choice.
		setItemListener(this);
		add(unitChoice);
		mapsLocalChoice = new ChoiceGroup(LocalizedStrings
				.getString(239), 1,
				ThemeStyles.horizontalChoiceStyle);
		mapsLocalChoice.append(LocalizedStrings
				.getString(241), null,
				ThemeStyles.choiceItemStyle);
		mapsLocalChoice.append(LocalizedStrings
				.getString(240), null,
				ThemeStyles.choiceItemStyle);
		add(mapsLocalChoice);
		passwordChoice = new ChoiceGroup(LocalizedStrings
				.getString(232),
				1, ThemeStyles.horizontalChoiceStyle);
		passwordChoice.append(LocalizedStrings
				.getString(234), null,
				ThemeStyles.choiceItemStyle);
		passwordChoice.append(LocalizedStrings
				.getString(233), null,
				ThemeStyles.choiceItemStyle);
		add(passwordChoice);
		audioChoice = new ChoiceGroup(LocalizedStrings
				.getString(242),
				1, ThemeStyles.horizontalChoiceStyle);
		audioChoice.append(LocalizedStrings.getString(244),
				null, ThemeStyles.choiceItemStyle);
		audioChoice.append(LocalizedStrings
				.getString(243), null,
				ThemeStyles.choiceItemStyle);
		add(audioChoice);
		visibilityChoice = new ChoiceGroup(LocalizedStrings
				.getString(235),
				1, ThemeStyles.horizontalChoiceStyle);
		visibilityChoice
				.append(LocalizedStrings.getString(237),
						null, ThemeStyles.choiceItemStyle);
		visibilityChoice.append(LocalizedStrings.getString(
				236), null,
				ThemeStyles.choiceItemStyle);
		add(visibilityChoice);
		filterChoice = new ChoiceGroup(LocalizedStrings
				.getString(251),
				1, ThemeStyles.horizontalChoiceStyle);
		filterChoice.append(LocalizedStrings
				.getString(253), null,
				ThemeStyles.choiceItemStyle);
		filterChoice.append(LocalizedStrings
				.getString(252), null,
				ThemeStyles.choiceItemStyle);
		add(filterChoice);
		httpPropertiesField = new TextInput(LocalizedStrings
				.getString(231), "", 200,
				TextField.UNEDITABLE,
				ThemeStyles.textAreaStyle);
		add(httpPropertiesField);
		initCommands();
		preferences = (VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
		screenInfoChoice.setSelectedIndex(preferences.getScreeninfoVisibility(),
				true);
		mapsLocalChoice.setSelectedIndex(preferences.getMapsLocal(), true);
		audioChoice.setSelectedIndex(preferences.getPlayAudioAtStartup(), true);
		// A stored 1 selects index 0; any other value selects index 1. onConfirm reverses this.
		passwordChoice.setSelectedIndex(
				preferences.getAskPasswordAtStartup() == 1 ? 0 : 1, true);
		visibilityChoice.setSelectedIndex(preferences
				.getCheckVisibilityAtStartup(), true);
		filterChoice.setSelectedIndex(preferences
				.getUseFilterRangeForMyPeople() == 1 ? 0 : 1, true);
		// update custom unit
		String customUnit = LocalizedStrings
				.getString(261);
		for (int n = 0; n < distanceUnits.length; n++) {
			distanceUnits[n] = DisplayHelper.replaceAll(distanceUnits[n],
					"{unit}", customUnit);
		}
		customUnit = LocalizedStrings
				.getString(262);
		for (int n = 0; n < altDistanceUnits.length; n++) {
			altDistanceUnits[n] = DisplayHelper.replaceAll(
					altDistanceUnits[n], "{unit}", customUnit);
		}
		// A stored unit of 0 uses distanceUnits; any other value uses altDistanceUnits.
		if (preferences.getGpsSearchUnit() == 0) {
			activeUnits = distanceUnits;
		} else {
			activeUnits = altDistanceUnits;
		}
		for (int p = 0; p < searchAreas.length; p++) {
			areaChoice.append(activeUnits[p], null, ThemeStyles.choiceItemStyle);
		}
		unitChoice.setSelectedIndex(preferences.getGpsSearchUnit(), true);
		String searchArea = preferences.getGpsSearchArea();
		if (searchArea != null) {
			// The stored area string is matched against searchAreas, not against the displayed
			// labels. With no match the selection stays as it was, and focus moves to item 0 only
			// when some area is stored.
			for (int p = 0; p < searchAreas.length; p++) {
				if (searchAreas[p].equals(searchArea)) {
					areaChoice.setSelectedIndex(p, true);
					areaChoice.setFocusIndex(p);
					break;
				}
			}
			focusItem(0, true);
		}
		String props = preferences.getHttpConnProperties();
		if (props != null) {
			httpPropertiesField.setText(props);
		}
		setListener(this);
	}

	protected final boolean canConfirm() {
		return true;
	}

	protected final void onConfirm() {
		preferences.setScreeninfoVisibility(screenInfoChoice
				.getSelectedIndex());
		preferences.setGpsSearchUnit(unitChoice.getSelectedIndex());
		// Saves the searchAreas value at the selected index, so a label rebuilt in another unit
		// still maps to the same stored value.
		preferences.setGpsSearchArea(searchAreas[areaChoice.getSelectedIndex()]);
		String props = httpPropertiesField.getText();
		// Non-empty properties get a leading ";", for example "a=b" becomes ";a=b"; null or empty
		// text is saved unchanged.
		if (props != null && props.length() > 0) {
			if (!props.startsWith(";")) {
				props = ";" + props;
			}
		}
		preferences.setMapsLocal(mapsLocalChoice.getSelectedIndex());
		preferences.setPlayAudioAtStartup(audioChoice.getSelectedIndex());
		preferences.setCheckVisibilityAtStartup(visibilityChoice
				.getSelectedIndex());
		// Reverses the inverted mapping set up in the constructor: index 0 is saved as 1 and index
		// 1 as 0.
		preferences.setAskPasswordAtStartup(passwordChoice.getSelectedIndex() == 0 ? 1
				: 0);
		preferences.setUseFilterRangeForMyPeople(filterChoice
				.getSelectedIndex() == 0 ? 1 : 0);
		preferences.setHttpConnProperties(props);
		DisplayManager displayManager = AppContext.getAlertManager();
		LocationProvider2.getInstance();
		// The screen info text is message 9 wrapped around the label of the selected area.
		displayManager.setScreenInfo(LocalizedStrings.wrapString(9,
				getSelectedUnit()));
		displayManager.setScreenInfoShown(screenInfoChoice.getSelectedIndex() == 1);
		try {
			// If saving throws IOException, the pop and the success message are skipped and an
			// error shows for 2000 ms with no screen.
			AppContext.getPreferencesStore().setPreferences(preferences);
			Screen current = AppContext.getAlertManager().popScreen(true);
			// If the screen revealed by the pop is a browser on either of the two profile page URL
			// prefixes, that page is reloaded.
			if (current instanceof BrowserForm) {
				BrowserForm browser = (BrowserForm) current;
				if (browser.getUrl().startsWith(
						"http://mobile.example/mobile/profiles.aspx")
						|| browser
								.getUrl()
								.startsWith(
										"http://mobile.example/mobile/profile.aspx")) {
					browser.reloadPage();
				}
			}
			displayManager.showInfo(LocalizedStrings
					.getString(230), 2000, current);
		} catch (IOException e) {
			displayManager
					.showError(LocalizedStrings
							.getString(229),
							2000, null);
		}
	}

	public final String getSelectedUnit() {
		// Uses the area index into the current label array, so the result follows the latest unit
		// choice.
		return activeUnits[areaChoice.getSelectedIndex()];
	}

	protected final void onSecondary() {
		AppContext.getAlertManager().goBack();
	}

	public final void commandAction(Command2 cmd, Screen page) {
		if (cmd == primaryCommand) {
			onConfirm();
		} else if (cmd == secondaryCommand) {
			onSecondary();
		}
	}

	public final void onEvent(Item item) {
		// Rebuilds the area labels for the new unit and keeps the index: an area at index 3 stays
		// at 3 with the other unit's label.
		if (item == unitChoice) {
			if (unitChoice.getSelectedIndex() == 0) {
				activeUnits = distanceUnits;
			} else {
				activeUnits = altDistanceUnits;
			}
			int selected = areaChoice.getSelectedIndex();
			areaChoice.clear();
			for (int p = 0; p < searchAreas.length; p++) {
				areaChoice
						.append(activeUnits[p], null, ThemeStyles.choiceItemStyle);
			}
			areaChoice.setSelectedIndex(selected, true);
			repaintCurrent();
		}
	}

	public final boolean isReady() {
		return true;
	}

	public final void stop() {
		DisplayManager displayManager = AppContext.getAlertManager();
		// When screen info is turned on, leaving the form makes the info box visible again.
		if (displayManager.isScreenInfoShown()) {
			ScreenInfoBox.setVisible(true);
		}
	}

	public final void start() {
	}

	public final void setParams(Hashtable params) {
		// not used
	}

	public final void onItemFocused(Item item) {
		super.onItemFocused(item);
	}
}
