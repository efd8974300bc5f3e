/*
 * Runs device activation either by an SMS token exchange or by a username and password form,
 * choosing the path at construction by whether the wireless messaging classes load. Every request
 * is posted to the URL held in the screen title, so switching the title between the activation,
 * token and credentials endpoints selects which server step the next post reaches. Replies come
 * back through the DataListener callbacks: onStreamReceived builds an ActivationResponseParser,
 * onResponseComplete acts on its auth mode and then drops it, and onError drops it. On the SMS
 * path, a token reply sends the token by SMS and starts a Timer-driven TokenPollTask, whose
 * replies either open registration or store the credentials. When the screen stops with no stored
 * activation ID, stop() offers continue or quit.
 */
package unnamed;

import com.velsator.mobile.config.VelsaTorPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

/**
 * Acts as the command handler for menu commands (commandAction), as the action handler for form
 * buttons (handleAction) and as the data listener for connection results.
 */
public final class ActivationScreen extends AbstractMenuForm implements Settable, ActionHandler, CommandHandler, DataListener {
	
	/**
	 * Holds a timer only while the credentials poll runs. Exit, any button action and a finished
	 * poll cancel it and set it back to null, and a poll reply uses null to detect that polling
	 * has already stopped.
	 */
	Timer pollTimer = null;
	boolean pending = false;
	long deadline = 0;
	/**
	 * Starts true when the messaging class loads. Reset clears it and connect sets it again, and
	 * exit reads it to decide whether to rebuild the SMS form.
	 */
	private boolean hasWireless = false;
	private boolean exitRequested = false;
	/**
	 * Fixed at construction; initCommands adds the connect command only when it is true.
	 */
	private boolean supportsMessaging = false;
	private TextInput usernameField;
	/**
	 * Read from the form by canConfirm and saved to preferences on a direct login success; the
	 * poll path takes the username from the reply instead.
	 */
	private String username = null;
	private TextInput passwordField;
	private String password = null;
	/**
	 * Holds the SMS-path items in order: status label at 0, app store at 1, retry at 2 and content
	 * link at 3. The token reply removes items by these indexes.
	 */
	private Container2 mainForm = null;

	// labels
	TextItem statusLabel;
	
	// commands
	private Command2 exitCommand = new Command2(LocalizedStrings.getString(75), Command.EXIT, 100);
	/**
	 * Has the same label and type as exitCommand but is a separate object. The not-activated
	 * prompt offers it, and it exits the application without the confirmation prompt.
	 */
	private Command2 quitCommand = new Command2(LocalizedStrings.getString(75), Command.EXIT, 100);
	/**
	 * Offered on the not-activated prompt; it sets exitRequested so the next stop() does not
	 * prompt again.
	 */
	private Command2 continueCommand = new Command2(LocalizedStrings.getString(73), Command.SCREEN, 10);
	/**
	 * Offered as the extra command on success alerts so the user can move on to the groups screen.
	 */
	private Command2 groupsCommand = new Command2(LocalizedStrings.getString(71), Command.SCREEN, 10);
	protected Command2 connectCommand = new Command2(LocalizedStrings.getString(93), Command.ITEM, 20);
	private Command2 resetCommand = new Command2(LocalizedStrings.getString(82), Command.ITEM, 20);
	private Command2 submitCommand = new Command2(LocalizedStrings.getString(96), Command.ITEM, 1);
	private Command2 appstoreCommand = new Command2(LocalizedStrings.getString(90), Command.ITEM, 1);
	private Command2 retryCommand = new Command2(LocalizedStrings.getString(75), Command.ITEM, 1);
	/**
	 * Attached to the only button of the form that a successful poll builds.
	 */
	private Command2 loginFormCommand = new Command2(LocalizedStrings.getString(73), Command.ITEM, 1);
	private Command2 contentCommand = new Command2(LocalizedStrings.getString(276), Command.ITEM, 1);
	private TextItem activateItem = null;
	private TextItem retryItem = null;
	private TextItem contentItem = null;
	
	// commands that remain in the menu
	private Command2 helpCommand = new Command2(LocalizedStrings.getString(78), Command.SCREEN, 90);
	private Command2 localeCommand = new Command2(LocalizedStrings.getString(68), Command.SCREEN, 80);
	
	// parsers
	private ActivationResponseParser responseParser = null;
	/**
	 * Set from the token reply. It is sent in the SMS, handed to the poll task, appended to the
	 * registration address and stored as the activation ID after a successful poll.
	 */
	private String activationToken = null;
	
	/**
	 * Probes for the messaging API with Class.forName; the class is never used, and only whether
	 * it loads matters.
	 */
	public ActivationScreen(final String baseUrl) {
		super(null, ThemeStyles.activationFormStyle);
		
		// sms activation needs the wireless messaging api
        this.hasWireless = true;
		// Both flags start true, and the catch below clears them when the class is absent.
		this.supportsMessaging = true;
		try {
			Class.forName("javax.wireless.messaging.TextMessage");
		} catch (ClassNotFoundException e){
            this.hasWireless = false;
            this.supportsMessaging = false;
        }

        // init form
		if (this.hasWireless) {

			// can send messages, so build main menu
			this.buildMainForm();
			
			// get first request commands set up
			this.startTokenRequest();
			
		} else {
	
			// build contents of form and init commands
			this.buildLoginForm();
			// Also points the title at the activation endpoint, so a submit from the login form
			// posts there.
			this.initCommands();
		}
	}
	
	/**
	 * Both fields accept up to 50 characters. The button reaches handleAction with submitCommand.
	 */
	private void buildLoginForm() {
		this.usernameField = new TextInput(LocalizedStrings.getString(29), null, 50, TextField.SENSITIVE, ThemeStyles.textFieldNativeStyle);
		this.add(this.usernameField);
		this.passwordField = new TextInput(LocalizedStrings.getString(27), null, 50, TextField.PASSWORD, ThemeStyles.textFieldNativeStyle);
		this.add(this.passwordField);
		this.activateItem = new TextItem(null, LocalizedStrings.getString(96), ThemeStyles.buttonStyle);
		this.activateItem.setDefaultCommand(this.submitCommand);
		this.activateItem.setListener(this);
		
		this.add(this.activateItem);
	}
	
	/**
	 * Item order matters because the token reply removes indexes 3, 2 and 1 and then focuses index
	 * 1.
	 */
	private void buildMainForm() {

		// build main screen components
        this.mainForm = new Container2(false, ThemeStyles.contentContainerHoverStyle);
		
		// intro text
		final String intro = LocalizedStrings.getString(35);
		// Swaps one word of the localized intro for another before showing it.
		final String mmIntro = DisplayHelper.replaceAll(intro, "velsator", "FilmSpot");
        this.statusLabel = new TextItem(null, mmIntro, 0, ThemeStyles.textItemBoldStyle);
        this.mainForm.add(this.statusLabel);
		
		// appstore url is always an option
		this.activateItem = new TextItem(null, LocalizedStrings.getString(90), ThemeStyles.buttonStyle);
		this.activateItem.setDefaultCommand(this.appstoreCommand);
		this.activateItem.setListener(this);
        this.mainForm.add(this.activateItem);
		
		// retry anytime
		this.retryItem = new TextItem(null, LocalizedStrings.getString(75), ThemeStyles.buttonStyle);
		this.retryItem.setDefaultCommand(this.retryCommand);
		this.retryItem.setListener(this);
        this.mainForm.add(this.retryItem);
		
		// content link
		this.contentItem = new TextItem(null, LocalizedStrings.getString(276), ThemeStyles.detailLinkStyle);
		this.contentItem.setDefaultCommand(this.contentCommand);
		this.contentItem.setListener(this);
        this.mainForm.add(this.contentItem);
		
		// add to screen
		this.add(this.mainForm);
	}
	
    /**
     * The base class adds primaryCommand, which is removed here; the exception from removing an
     * absent command is ignored.
     */
    protected final void initCommands() {
        // postRequest reads this title back as the target URL.
        this.title = "https://mobile.portal.example/mobile/activate.aspx";

        super.initCommands();
        try {
        	this.removeCommand(this.primaryCommand);
        } catch (Exception e) {
        }
        if (this.supportsMessaging) {
        	this.addCommand(this.connectCommand);
        }
        this.addCommand(this.localeCommand);
        this.addCommand(this.exitCommand);
        this.addCommand(this.helpCommand);
    }
    
    /**
     * Points the target back at the activation endpoint and strips the menu. All removals share
     * one try, so a failure skips the removals after it.
     */
    private void rollbackForm() {
    	this.title = "https://mobile.portal.example/mobile/activate.aspx";
    	try {
    		this.removeCommand(this.secondaryCommand);
    		this.removeCommand(this.connectCommand);
    		this.removeCommand(this.resetCommand);
    		this.removeCommand(this.exitCommand);
    		this.removeCommand(this.localeCommand);
    	}catch (Exception e) {
			;
		}
    }
    
    /**
     * Points the target at the token endpoint, so the app store button's post asks for a token.
     * The menu keeps reset instead of connect.
     */
    private void startTokenRequest() {
    	this.title = "https://mobile.portal.example/mobile/gettoken.aspx";

		try {
        	this.removeCommand(this.connectCommand);
        } catch (Exception e) {
        }
        this.addCommand(this.resetCommand);
        this.addCommand(this.exitCommand);
        this.addCommand(this.localeCommand);
        this.addCommand(this.helpCommand);
        this.setListener(this);
    }
    
    /**
     * Strips the menu commands that startTokenRequest and initCommands add; the shared try ends at
     * the first failed removal.
     */
    private void removeMenuCommands() {
    	try {
    		this.removeCommand(this.resetCommand);
            this.removeCommand(this.exitCommand);
            this.removeCommand(this.localeCommand);
            this.removeCommand(this.helpCommand);
    	} catch (Exception e) {
			;
		}
    }
    
	/**
	 * Checks the commands in order and returns on the first match; any command not handled here
	 * goes to the base class.
	 */
	public final void commandAction(final Command2 command, final Screen displayable) {
		
		// answers to the not activated prompt
		if (command == this.continueCommand) {
			// Marks the exit as chosen so stop() skips the prompt, then shows this screen again.
			this.exitRequested = true;
			AppContext.getAlertManager().showScreen(this);
			return;
		} else {
			if (command == this.quitCommand) {
				AppContext.getAlertManager().exit();
				return;
			}
		}
		
		if (command == this.exitCommand) {
			
			// kill polling timer if running
			if (this.hasWireless && this.pollTimer != null) {
				// resume main form
				this.clear();
				try {
					this.rollbackForm();
				} catch (Exception e) {
					; // not an issue
				}
				try {
					this.removeMenuCommands();
				} catch (Exception e) {
					; // not an issue
				}
				this.buildMainForm();
				this.startTokenRequest();
				this.refreshLayout();
				this.pollTimer.cancel();
				this.pollTimer = null;
			}
			
			// ask for exit confirmation
			AppContext.getAlertManager().showExitPrompt();
			return;
		}
		
		if (command == this.localeCommand) {
			AppContext.getAlertManager().showScreenByName("locale");
			return;
		}
		
		// show the groups page
		if (command == this.groupsCommand) {
			AppContext.getAlertManager().showScreenByName("http://mobile.portal.example/mobile/groups.aspx?sid=41");
			return;
		}
		
		// manually reset the form. Show login form instead of the sms path
		if (command == this.resetCommand) {
			// Clearing hasWireless makes a later exit command skip rebuilding the SMS form.
			this.hasWireless = false;
			// Order matters: clear the items, strip the menu, build the fields, then add the login
			// menu and redo the layout.
			this.clear();
			this.removeMenuCommands();
			this.buildLoginForm();
			this.initCommands();
			this.refreshLayout();
			return;
		}
		
		// manually reconnect the form. Show path for wireless network
		if (command == this.connectCommand) {
			// Rebuilds the SMS path the same way exit does during a poll, but with no timer to
			// stop.
			this.hasWireless = true;
			this.clear();
			this.rollbackForm();
			this.buildMainForm();
			this.startTokenRequest();
			this.refreshLayout();
			return;
		}
		
		// show the help page
        if (command == this.helpCommand) {
            AppContext.getAlertManager().showAlert(LocalizedStrings.getString(78),
                    "http://mobile.portal.example/mobile/help.aspx;referer=activation", 
                    null, ComponentKind.BROWSER, null, null, -2, null);
            return;
        }

		// menu actions
		super.commandAction(command, displayable);
	}
	
	/**
	 * Cancels any running poll first, so pressing any button ends the credentials polling.
	 */
	public final void handleAction(final Command2 command, final Item item) {

		// turn off refresh if running
		if (this.pollTimer != null) {
			this.pollTimer.cancel();
			this.pollTimer = null;
		}
		
		if (command == this.submitCommand) {
			
			// check input
			if (this.canConfirm()) {
				this.onConfirm();
			}
			
		} else if (command == this.appstoreCommand) {
			// Posted to the current title; on the SMS path that is the token endpoint.
			this.postRequest("appstore=gj");
		} else if (command == this.retryCommand) {
			// Retry goes through the exit command, so it also rebuilds the form and shows the exit
			// prompt.
			this.commandAction(this.exitCommand, this); // doubles as Close
		} else if (command == this.loginFormCommand) {

			// show loading alert
	        AppContext.getAlertManager().showOrUpdateAlert(null,
	        		LocalizedStrings.getString(62),
	        		null, null);

	        // the login form is kept as an attribute
			final LoginScreen loginScreen =
				(LoginScreen) AppContext.getCurrent().getAttribute("login.form");
					
			// start the login
			loginScreen.startLogin(null);
			
		} else if (command == this.contentCommand) {

	        AppContext.getAlertManager().showAlert(null, 
	        		"http://mobile.portal.example/mobile/showcontent.aspx?cid=2&history=0", null, ComponentKind.BROWSER, null, null, -2, null);
	        
		}
	}

	/**
	 * Reads both fields into the username and password fields and adds one message line for each
	 * empty one. For example, both empty gives a two-line info alert and false, and nothing is
	 * posted.
	 */
	protected final boolean canConfirm() {

		this.username = this.usernameField.getText();
		this.password = this.passwordField.getText();
		boolean ok = true;
		final StringBuffer buffer = new StringBuffer();
		String message = null;
		
		if (this.username == null || this.username.length() == 0) {
			ok = false;
            buffer.append(LocalizedStrings.wrapString(1, 
            		LocalizedStrings.getString(29))).append("\n");
		}
		if (this.password == null || this.password.length() == 0) {
			ok = false;
            buffer.append(LocalizedStrings.wrapString(1, 
            		LocalizedStrings.getString(27))).append("\n");
		}

		if (!ok) {
	        AppContext.getAlertManager().showInfo(buffer.toString(),
	        		-2, this);
		}

		return ok;
	}
	
	/**
	 * Builds the form body; for username ann and password x1 it is un=ann&pw=x1&ac=, with the
	 * values added as typed.
	 */
	protected final void onConfirm() {
		StringBuffer buffer = new StringBuffer();
        buffer.append("un=").append(this.username).append("&pw=").append(this.password).
        append("&ac=");
        this.postRequest(buffer.toString());
	}
	
	/**
	 * Sends first and then shows or updates the loading alert. The alert text is set only when the
	 * target equals the activation endpoint, ignoring case, and stays null for other targets.
	 */
	private void postRequest(final String content) {
		try {
			final String url = this.getTitle();
			this.sendPost(url, content);
			
			// message to use on screen
			String alert = null;
			if ("https://mobile.portal.example/mobile/activate.aspx".equalsIgnoreCase(url)) {
				alert = LocalizedStrings.getString(32);
			}
			
			// check and/or recreate alert
	        AppContext.getAlertManager().showOrUpdateAlert(null, alert,
	        		null, null);
			
		} catch (IOException e) {
			// A failed send shows a localized error, and the screen stays as it was.
			final String message = LocalizedStrings.getString(24);
            AppContext.getAlertManager().showInfo(message, -2, this);
		}
	}
	
	// posts the content to the given url
	private void sendPost(final String url, final String content) throws IOException {
		// The option map is the only carrier of the method and body for the request.
		final Hashtable params = new Hashtable();
		// These keys tell ConnectionManager to send a POST with the given body.
		params.put("http://method", "POST");
		params.put("http://postdata", content);
		
		try {
			
			// Cleared before connecting, so a completion with no stream in between reports the
			// null response.
			this.responseParser = null;
			// Any exception from connect reaches postRequest as an IOException.
			ConnectionManager.getInstance().connect(url, params, null, this, true);
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}
	
	protected final void onSecondary() {
		AppContext.getAlertManager().showExitPrompt();
	}
	
	/**
	 * Picks the charset from the content.encoding header, or UTF-8 when it is absent. The parser
	 * reads the whole stream here, before onResponseComplete runs.
	 */
	public final void onStreamReceived(final String url, final InputStream response, 
			final int fullLength, final Hashtable headers) throws IOException {
		
		// init parser and encoding
		this.responseParser = new ActivationResponseParser();
		String encoding = (String) headers.get("content.encoding");
		if (encoding == null) {
			encoding = "UTF-8";
		}
		// create stream reader for parser 
		this.responseParser.parse(new InputStreamReader(response, encoding));
	}
	
	/**
	 * Drops the parser and shows the throwable's message wrapped in a localized format.
	 */
	public final void onError(final String url, final Throwable t) {

		this.responseParser = null;
		
		// report the error
		final String message = LocalizedStrings.wrapString(0, t.getMessage());
        AppContext.getAlertManager().showInfo(message, -2, this);
	}
	
	/**
	 * Acts on the parser's auth mode: 0 is a direct login result, 1 is a token reply and 2 is a
	 * poll reply. Any other mode does nothing, and the parser is cleared at the end in every case.
	 */
	public final void onResponseComplete(final String url) {
		
		// interpret response
		final DisplayManager alert = AppContext.getAlertManager();
		
		if (this.responseParser != null) {

			///////////////
			// Responses //
			///////////////
			
			final String message = this.responseParser.getMessageText();
			switch (this.responseParser.getAuthMode()) {
			
				// On OK, saves the preferences and marks the session logged in. The message body
				// is shown first if present, then the message text, and otherwise the groups
				// screen opens. An exception during this is caught and nothing is shown.
				case 0:
	    		if ("OK".equalsIgnoreCase(this.responseParser.getStatus())) {
					try {
						
						// set preferences and launch groups.aspx page
						final VelsaTorPreferences prefs =
							(VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
						prefs.setMidletActivated(true);
						prefs.setActivationID(this.responseParser.getAccount());
						prefs.setUsername(this.username);
						prefs.setPassword(this.password);
						prefs.setUserID(this.responseParser.getUid());
						AppContext.getPreferencesStore().setPreferences(prefs);
						AppContext.getCurrent().setAttribute("logged.in", "true");
						final String smsCode = this.responseParser.getMessageBody();
						// A body of only whitespace counts as missing and falls through to the
						// message text.
						if (smsCode != null && smsCode.trim().length() > 0) {
							
							// show the message body, groups offered as a command
							alert.showAlert(null, smsCode,
									null, ComponentKind.BROWSER, 
									new Command2[] {this.groupsCommand}, 
									this, -2, null);
						} else if (message != null && message.length() > 0) {
							
							// plain text message, groups offered as a command
							alert.showAlert(null, message,
									null, ResultType.DEFAULT_TYPE, 
									new Command2[] {this.groupsCommand}, 
									this, -2, null);
						} else {
							
							// no message, send user to groups page
							alert.showScreenByName("http://mobile.portal.example/mobile/groups.aspx?sid=41");
						}
						
					} catch (Exception e) {
						
						// the preferences could not be saved
					}
					
	    		} else {
	    			
					// activation refused
					alert.showInfo(message == null || "".equals(message) ?
							LocalizedStrings.getString(22) : message,
							-2, this);
	    		}
				break;

				// Needs a non-empty token, an OK status and a phone number before anything is
				// sent; otherwise the server's message, or a fallback, is shown.
				case 1:

					//////////////////////
					// Request SMS Code //
					//////////////////////
				
	            // reset current form
	            AppContext.getAlertManager().showScreen(this);
	            
	    		this.activationToken = this.responseParser.getToken();
	    		if (this.activationToken != null && this.activationToken.length() > 0 &&
	    				"OK".equalsIgnoreCase(this.responseParser.getStatus()) &&
	    				this.responseParser.getSmsPhoneNumber() != null) {
	    			
					// send token as message
	    			final StringBuffer buffer = new StringBuffer(
	    					this.responseParser.getSmsCode() == null ? "tk " :
	    						this.responseParser.getSmsCode() + " tk ");
	            	// For SMS code AB and token 123, the text becomes AB tk 123; with no code it
	            	// is tk 123.
	            	buffer.append(this.activationToken);
	            	try {
	            		SmsConnectionManager.getInstance();
	            		SmsConnectionManager.sendText(
	            				this.responseParser.getSmsPhoneNumber(), -1, buffer.toString());

	            		// show result
	        			this.statusLabel.setText(LocalizedStrings.getString(34));
	        			
	            		// build poller with initial 30 second delay and 15 second repeat
	        			this.title = "https://mobile.portal.example/mobile/getcredentials.aspx";
	                	// The first poll runs 30000 ms after scheduling, then every 15000 ms, and
	                	// the deadline is set 120000 ms after now.
	                	this.pollTimer = new Timer();
	                	final TokenPollTask timerTask =
	                		new TokenPollTask(this, this.activationToken, this);
	                	this.pollTimer.schedule(timerTask, 30000L, 15000L);
	                	this.deadline = System.currentTimeMillis() + 120000L;
	                	
	                	// remove previous buttons
	                	if (this.mainForm != null) {
	                		// Removes the highest index first so the lower indexes do not shift;
	                		// this leaves only the status label.
	                		this.mainForm.removeItem(3);
	                		this.mainForm.removeItem(2);
	                		this.mainForm.removeItem(1);
	                	}
	                	
	                	// resetting is no longer offered
	                	this.removeCommand(this.resetCommand);
	                    // The sprite is cut from the image in 50 by 86 pixel frames and starts on
	                    // frame 1.
	                    final Image image = 
	                        Image.createImage("/velsator_gauge.png");
	                    final Sprite sprite = 
	                        new Sprite(image, 50, 86);
	                    final AnimationItem retryGauge = 
	                    	new AnimationItem(null, sprite, 300L, 0, true, ThemeStyles.gaugeSpriteStyle);
	                    retryGauge.setFrame(1);
	                    this.mainForm.add(retryGauge);
	                    
	                    // enforce re-layout
	                    this.mainForm.repaint();
	                    // After the removals the gauge sits at index 1, so focus moves to it.
	                    this.mainForm.setFocusIndex(1);
	                    
	            	} catch (Exception e) {

	            		// sending the sms failed
	                    alert.showInfo(LocalizedStrings.getString(23), 
	                    		-2, this);
	            	}
	            	
	    		} else {

	    			// no token, show the server's message
	    			alert.showInfo(message == null || "".equals(message) ?
	    					LocalizedStrings.wrapString(0, "response not available") : message, 
	    					-2, this);
	    		}
				
				break;
				
				// Poll results: "NR" means no registration yet, and "OK" carries the credentials.
				// A reply can come after a command has already cancelled and dropped pollTimer.
				case 2:
					
					//////////////////
					// Poll Results //
					//////////////////
					
					// user not registered yet
					if ("NR".equalsIgnoreCase(this.responseParser.getStatus())) {

						// a reply to a poll that a command has already stopped opens nothing
						if (this.pollTimer == null) {
							break;
						}

						// turn off refresh
						this.pollTimer.cancel();
						this.pollTimer = null;
						
						// show registration screen
			            final BrowserForm browserScreen =
			            	(BrowserForm) AppContext.getDisplayableManager().
			            		getDisplayable("browser");
			            alert.showScreen(browserScreen);
			            // Opens registration in the browser screen with the activation token
			            // appended as the tk parameter.
			            browserScreen.loadUrl("https://mobile.portal.example/mobile/registration.aspx?history=0&tk=" +
			            this.activationToken);
					
					} else {
						if ("OK".equalsIgnoreCase(this.responseParser.getStatus())) {

							// got credentials, update preferences
							try {
								
								// set preferences
								final VelsaTorPreferences prefs =
									(VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
								prefs.setMidletActivated(true);
								// This path stores the token as the activation ID, while a direct
								// login stores the account from the reply.
								prefs.setActivationID(this.activationToken);
								prefs.setUsername(this.responseParser.getUsername());
								prefs.setPassword(this.responseParser.getPassword());
								prefs.setUserID(this.responseParser.getUid());
								AppContext.getPreferencesStore().setPreferences(prefs);
								
								// stop polling
								if (this.pollTimer != null) {
									this.pollTimer.cancel();
									this.pollTimer = null;
								}

								// Despite its name, this holds the reply's message text, which is
								// shown as a plain alert.
								final String smsCode = this.responseParser.getMessageText();
								if (smsCode != null && smsCode.length() > 0) {
									
									// show the server's message
									alert.showAlert(null, smsCode,
											null, ResultType.DEFAULT_TYPE, null,
											null, -2, null);
								}
								
								// replace the form with the login option
								this.clear();
								this.removeMenuCommands();
								this.mainForm = new Container2(false, ThemeStyles.contentContainerHoverStyle);
								
								// intro text
								this.statusLabel = new TextItem(null, LocalizedStrings.getString(33), 0, ThemeStyles.textItemBoldStyle);
								this.mainForm.add(this.statusLabel);
								
								// login button
								this.activateItem = new TextItem(null, LocalizedStrings.getString(73), ThemeStyles.buttonStyle);
								this.activateItem.setDefaultCommand(this.loginFormCommand);
								this.activateItem.setListener(this);
								this.mainForm.add(this.activateItem);
								
								// add to screen
								this.add(this.mainForm);
								
								// commands
								try {
									this.removeCommand(this.connectCommand);
									this.removeCommand(this.helpCommand);
								} catch (Exception e) {
								}
								// Exit is the only menu command added back; helpCommand was
								// removed just above.
								this.addCommand(this.exitCommand);
								
								this.setListener(this);
								this.refreshLayout();
							} catch (Exception e) {
								
								// the preferences could not be saved
							}
							
						} else {
							
							// unexpected response
						}
					}
					
					break;
			}
				
		} else {

			// error
			alert.showInfo(LocalizedStrings.wrapString(0, "response null"), -2, this);
		}
		
		// remove parser
		this.responseParser = null;
	}
	
	/**
	 * Always reports not ready.
	 */
	public final boolean isReady() {
		return false;
	}
	
	/**
	 * Prompts only when the user did not pick continue and the stored activation ID is null or
	 * empty.
	 */
	public final void stop() {
		
		// prevent the prompt if screen is unloaded by user selection
    	if (!this.exitRequested) {

    		// get settings
    		final VelsaTorPreferences prefs =
    			(VelsaTorPreferences) AppContext.getPreferencesStore().getPreferences();
    		
			// offer to continue while not activated
    		final String activationId = prefs.getActivationID();
    		if (activationId == null || activationId.length() == 0) {
				final String infoMessage = DisplayHelper.replaceAll(
						LocalizedStrings.getString(37), "velsator", "FilmSpot");
    			AppContext.getAlertManager().showAlert(null, infoMessage, 
                        null, ResultType.DEFAULT_TYPE, 
                        new Command2[] {this.continueCommand, this.quitCommand}, this, -2, null);
    		}
    	}
	}
	/**
	 * Does nothing when the screen starts.
	 */
	public final void start() {}
	
    // from Settable
    public final void setParams(final Hashtable params) {}
    /**
     * Passes the focus change to the base class without extra handling.
     */
    public final void onItemFocused(final Item displayable) {
 
    	super.onItemFocused(displayable);
    }
}
