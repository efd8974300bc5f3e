/*
 * Logs the user in by posting a username, password and activation ID, then acts on the parsed
 * reply. In form mode the first two come from text fields, with the username prefilled from
 * preferences. Otherwise all three come from stored preferences, and a refresh command retries.
 * onStreamReceived parses the reply into the response field, which onResponseComplete then reads;
 * onError clears that field. A reply with status OK and a matching user ID saves the credentials,
 * applies the reported visibility to the location provider, and moves on to a message or a
 * redirect page.
 */
package unnamed;

import com.velsator.mobile.config.VelsaTorPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * Simple login screen class
 */
public final class LoginScreen 
	extends AbstractMenuForm
	implements Settable, ActionHandler, DataListener {	
	
	/**
	 * Indicates if we use the built-in form
	 * or the stored credentials
	 */	
	private boolean useForm=false;
	
	/**
	 * Username to login
	 */
	private String username=null;
	
	/**
	 * Password to login
	 */
	private String password=null;
	
	/**
	 * In both modes this is read from preferences. A null value blocks login in stored mode,
	 * because canConfirm then returns false.
	 */
	private String activationId=null;
	
	/**
	 * Url to load after login
	 */
	public String redirectUrl=null;

//	Form items
	private TextInput usernameField;
	private TextInput passwordField;

	/**
	 * HTTP response
	 */
	private LoginResponseParser response=null;
	
	/**
	 * Commands are kept as fields because commandAction and handleAction identify them by
	 * reference.
	 */
	private Command2 exitCommand=new Command2(LocalizedStrings.getString(75), Command.EXIT, 1);
	private Command2 loginCommand=new Command2(LocalizedStrings.getString(96), Command.ITEM, 1);
	
	private Command2 continueCommand=new Command2(LocalizedStrings.getString(71), Command.EXIT, 100);
	private Command2 refreshCommand=new Command2(LocalizedStrings.getString(81), Command.SCREEN, 10);
    private Command2 confirmExitCommand=new Command2(LocalizedStrings.getString(196), Command.OK, 1);
    private Command2 cancelExitCommand=new Command2(LocalizedStrings.getString(67), Command.CANCEL, 10);
	
	/**
	 * Creates new login screen
	 * @param title screen title
	 * @param useForm use internal form instead of url
	 */
	public LoginScreen(final String title, boolean useForm) {
		super(null, ThemeStyles.loginFormStyle);
		this.title="https://mobile.example/mobile/login.aspx";
		this.useForm=useForm;
		
//		username
		if (this.useForm) {
			VelsaTorPreferences prefs=(VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences();
//			un
			usernameField=new TextInput(LocalizedStrings.getString(29)+LocalizedStrings.getString(30), prefs.getUsername(), 50, TextField.SENSITIVE, ThemeStyles.textFieldNativeStyle);
			add(usernameField);
//			pw
			passwordField=new TextInput(LocalizedStrings.getString(27)+LocalizedStrings.getString(28), "", 50, TextField.PASSWORD, ThemeStyles.textFieldNativeStyle);
			add(passwordField);
			// In form mode initCommands also calls startLogin. Validation therefore runs during
			// construction, before the login button is added.
			initCommands();
			
			TextItem ti=new TextItem(null, LocalizedStrings.getString(96), ThemeStyles.buttonStyle);
			ti.setDefaultCommand(loginCommand);
			ti.setListener(this);
			add(ti);
				
		} else {
			Container2 container=new Container2(false, ThemeStyles.contentContainerHoverStyle);
			container.add(new TextItem(null, LocalizedStrings.getString(171) ));
			add(container);
			// Stored mode shows an explanatory text, and its refresh command reruns startLogin.
			addCommand(refreshCommand);
		}
		addCommand(exitCommand);
		setListener(this);
	}
	
	/**
	 * Initiates login via HTTP
	 * @param redirectUrl call this URL after successful login
	 */	
	public final void startLogin(final String redirectUrl) {
		// In stored mode the credentials and redirect are reloaded on every call. In form mode the
		// argument is not stored, and canConfirm reads the fields instead.
		if (!useForm) {			
			VelsaTorPreferences prefs=(VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences();

			username=prefs.getUsername(); 
			password=prefs.getPassword();
			activationId=prefs.getActivationID();
//			Store redirection URL
			this.redirectUrl=redirectUrl;
		}
		// In form mode a failed check has already shown its own alert in canConfirm, so only
		// stored mode adds one here.
		if (canConfirm()) {
			onConfirm();
		} else if (!useForm)
			AppContext.getAlertManager().showInfo(LocalizedStrings.getString(169), -2, null);			
	}
	
	/**
	 * Form mode starts a login right after the commands are set up, using redirectUrl as the
	 * redirect.
	 */
	protected final void initCommands() {
		if (useForm) {
			super.initCommands();
			startLogin(redirectUrl);
		}
	}
	
	protected final boolean canConfirm() {
		if (useForm) {
			// Each check overwrites the credential fields with the current text, so onConfirm
			// posts exactly what was validated.
			username=usernameField.getText();
			password=passwordField.getText();
			activationId=((VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences()).getActivationID();
//			Are credentials correct?
			boolean loginOk=true;
			StringBuffer sb=new StringBuffer();
			// Example: with both fields empty, the alert lists two lines, one naming the username
			// and one the password.
			if (username==null || username.length()==0) {
				loginOk=false;
				sb.append(LocalizedStrings.wrapString(1,LocalizedStrings.getString(29))).append("\n");
			}
			if (password==null || password.length()==0) {
				loginOk=false;
				sb.append(LocalizedStrings.wrapString(1,LocalizedStrings.getString(27))).append("\n");
			}
			if (!loginOk)
				AppContext.getAlertManager().showInfo(sb.toString(), -2, this);
			return loginOk;
		} 
		
		// Stored mode checks only for null, so empty strings still pass.
		if (username!=null && password!=null && activationId!=null) return true;
		
		return false;
	}
	
	protected final void onConfirm() {
		String url="https://mobile.example/mobile/login.aspx";
		StringBuffer data=new StringBuffer();
		data.append("un=").append(username).append("&pw=").append(password).append("&ac=").append(activationId);
		Hashtable params=new Hashtable();
		params.put("http://method", "POST");
		params.put("http://postdata", data.toString());
		try {
			// Clearing the old reply means a completion without a parsed stream falls into the
			// "response null" branch.
			response=null;
			// A request that throws here is reported as an error, and no progress alert is shown.
			ConnectionManager.getInstance().connect(url, params, null, this, true);
		} catch (Exception e) {
			onError(url, e);
			return;
		}
		
		if (useForm)
			AppContext.getAlertManager().showOrUpdateAlert(null, LocalizedStrings.getString(170), null, null);
	}
	
	public final void onStreamReceived(final String url, final InputStream stream, final int length, final Hashtable headers) throws IOException {
		response=new LoginResponseParser();
		// The encoding comes from the "content.encoding" header.
		String enc=(String)headers.get("content.encoding");
		// Assume UTF-8 as default encoding
		if (enc==null)
			enc="UTF-8";
		InputStreamReader isr=new InputStreamReader(stream, enc);
		response.parse(isr);
	}

	public final void onError(final String url, final Throwable error) {
		// There is no valid response
		response=null;
		// Clearing the redirect lets the next successful login choose a default page.
		redirectUrl=null;
		String msg=error.getMessage();
		// A message from the error is wrapped for display; a null message falls back to a generic
		// string.
		if (msg!=null)
			msg=LocalizedStrings.wrapString(6, msg);
		else
			msg=LocalizedStrings.getString(167);
		AppContext.getAlertManager().showInfo(msg, -2, this); 
	}
	
	public final void onResponseComplete(final String sourceUrl) {
		DisplayManager alertManager=AppContext.getAlertManager();
		if (response!=null) {
			String msg=response.getMessageText();
			String status=response.getStatus();
			// Three outcomes: OK, WRONGAC, and anything else, which counts as an invalid response.
			if ("OK".equalsIgnoreCase(status)) {
//				Are we logging with own username
				VelsaTorPreferences prefs=(VelsaTorPreferences)AppContext.getPreferencesStore().getPreferences();
				// The returned uid must match the stored user ID, ignoring case; a mismatch sends
				// the user to the activation screen.
				if (response.getUid()!=null && response.getUid().equalsIgnoreCase(prefs.getUserID())) {
//					Save credentials & proceed
					prefs.setUsername(username);
					prefs.setPassword(password);
					try {
						AppContext.getPreferencesStore().setPreferences(prefs);
					} catch (IOException ioe) {
//						Just suppress
					}
//					Apply the visibility reported by the server
					LocationProvider2 locProvider = LocationProvider2.getInstance();
					int vis = response.visibility;
					locProvider.setAccuracy(vis);
					// With no redirect set, a nonzero visibility plus a startup-check preference
					// of 0 selects the visibility page; every other case selects the groups page.
					if (redirectUrl==null) {
						if (vis!=0 && prefs.getCheckVisibilityAtStartup()==0)
							redirectUrl="http://mobile.example/mobile/visibility.aspx?history=0";
						else
							redirectUrl="http://mobile.portal.example/mobile/groups.aspx?sid=41";
					}
					
					AppContext.getCurrent().setAttribute("logged.in", "true");
					//there might be a custom message in the response
					String messageBody = response.getMessageBody();
                    // A message body takes precedence and is shown in a browser-style alert. A
                    // plain message comes next, as a warning with a 3000 timeout. Both return
                    // early and keep redirectUrl, so continueCommand can use it.
                    if(messageBody != null && messageBody.trim().length() > 0) {
						alertManager.showAlert(null, messageBody, null, ComponentKind.BROWSER, new Command2[] {continueCommand}, this, -2, null);
	                    return;
	                }
	                if(msg != null && msg.length() > 0){
	                    alertManager.showAlert(null, msg, null, ResultType.WARNING_TYPE, new Command2[] {continueCommand}, this, 3000, null);
	                    return;
					}
					// The value "none" suppresses navigation after login.
					if (redirectUrl!=null && !"none".equals(redirectUrl)) {
						BrowserForm browser=(BrowserForm)AppContext.getDisplayableManager().getDisplayable("browser");
						alertManager.showScreen(browser);
						browser.loadUrl(redirectUrl);
					}
					// This success path returns before the clearing at the end, so response and
					// redirectUrl stay set.
					return;
				} else {
//					Different activation code
					alertManager.showInfo(LocalizedStrings.getString(166), -2, AppContext.getDisplayableManager().getDisplayable("activation"));
				}
			} else if ("WRONGAC".equalsIgnoreCase(status)) {
				// The server message is used when it is non-empty; otherwise a fallback string is
				// shown, and the activation screen follows.
				alertManager.showInfo( (msg!=null && !"".equals(msg) ? msg : LocalizedStrings.getString(22)), -2, AppContext.getDisplayableManager().getDisplayable("activation"));
			} else {
//				Invalid response
				alertManager.showInfo( msg==null ? LocalizedStrings.getString(168) : msg, -2, AppContext.getDisplayableManager().getDisplayable("login") );
			}
		} else {
			alertManager.showInfo(LocalizedStrings.wrapString(6, "response null"), -2, null);
		}
		// Reached on every path except OK with a matching uid.
		response=null;
		redirectUrl=null;
	}
	
	/**
	 * Parameters are accepted but ignored, so links that open this screen cannot pass a redirect
	 * through them.
	 */
	public final void setParams(final Hashtable params) {
	}	
	
	public final String getTitle() {
		return "https://mobile.example/mobile/login.aspx";
	}
	
	public final void commandAction(final Command2 c, final Screen sc) {
		if (c==exitCommand) {
            // Confirming exits the application; cancelling returns to this screen.
            AppContext.getAlertManager().showAlert(null, LocalizedStrings.getString(40), null, ResultType.DEFAULT_TYPE, new Command2[] {confirmExitCommand, cancelExitCommand}, this, -2, null);
            return;
		} else if (c==confirmExitCommand) {
            AppContext.getAlertManager().exit();
            return;
		} else if (c==cancelExitCommand) {
            AppContext.getAlertManager().showScreen(this);
            return;
		} else if (c==continueCommand) {
			// Continue opens the pending redirect, or the groups page if there is none, and then
			// clears it.
			if (redirectUrl==null)
				redirectUrl="http://mobile.portal.example/mobile/groups.aspx?sid=41";
			AppContext.getAlertManager().showScreenByName(redirectUrl);
			redirectUrl=null;
			return;
		}
		else if (c==refreshCommand) {
			// Refresh retries with whatever redirect is currently held.
			startLogin(redirectUrl);
            return;
		}
		super.commandAction(c,sc);
	}
	
	public final void handleAction(final Command2 c, final Item item) {
		// The login button validates first and posts only if validation passes.
		if (c==loginCommand)
			if (canConfirm())
				onConfirm();
	}	
	
	public final boolean isReady() {
		return true;
	}
	
	public final void start() {		
	}
	
	public final void stop() {
	}
	
	protected final void onHidden() {
		super.onHidden();
		setItemFocus(passwordField, false);
		repaintCurrent();
	}
	
	public final void onItemFocused(Item item){
		super.onItemFocused(item);
	}
	
}
