/*
 * Sets up this scene pack on top of the MidaLor SDK and runs the cross-app-login permission
 * prompts. The static block registers setting defaults. Initialization then registers XML view
 * builders, connect plugins and a token import policy, and starts SDK initialization
 * asynchronously. Only when that succeeds are the disconnect policy and current-user observer
 * installed, and the caller's listener hears the result either way. checkCrossAppLogin reads the
 * SDK's cross-app-login state and shows one of two dialog chains, reporting each choice through
 * fireCALEvent and using a SharedPreferences key to space out the opted-out reminder.
 */
package co.midalor.bigfishscenepack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import co.midalor.bigfishscenepack.susi.SusiServer;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.bigfishscenepack.ui.scene.impl.dialog.BigFishProgressDialog;
import co.midalor.bigfishscenepack.widget.MessagesBadgeWidgetBuilder;
import co.midalor.bigfishscenepack.widget.ModalWindowWidgetBuilder;
import co.midalor.bigfishscenepack.widget.SwitchWidgetBuilder;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPlugin.RaveTokenType;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveCALState;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveDisconnectPolicy;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveDisconnectResolutionCallback;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveTokenImportPolicy;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUser.RaveUserState;
import co.midalor.sdk.core.RaveUsersManager.RaveCurrentUserObserver;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BigFishScenePack {
    static final String TAG = BigFishScenePack.class.getSimpleName();
    /**
     * Asset file opened when the caller passes no config stream.
     */
    private static final String DEFAULT_CONFIG_NAME = "config.json";

    /**
     * Setting keys registered with defaults in the static block; the reminder-days key is read by
     * checkCrossAppLogin to space out the opted-out reminder dialog.
     */
    public static final String CONSTANT_SETTINGS_NEWSLETTER_NAME = "BigFishSettings.General.NewsletterName";
    public static final String CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS = "BigFishSettings.Android.PermissionReminderDays";
    public static final String CONSTANT_SETTINGS_SUSI_HOST = "BigFishSettings.General.SusiHost";
    /**
     * Set true early in initialization and again on success, and set false only when SDK
     * initialization reports an exception; isScenePackInitialized returns it as is.
     */
    static boolean isInitialized = false;
    /**
     * Listeners called by fireCALEvent in registration order; being an ArrayList, it keeps
     * duplicates, so a listener added twice is called twice per event.
     */
    private static ArrayList<BFCALEventListener> calEventListeners = new ArrayList<BFCALEventListener>();

    static {
        // Runs once when the class loads, so these defaults exist before any static method here
        // reads them, such as getAsInteger for the reminder days in checkCrossAppLogin. The
        // reminder default is the string "30" stored under an INTEGER setting type.
        RaveSettings.addSetting(CONSTANT_SETTINGS_NEWSLETTER_NAME, null,
                new RaveSettings.RaveSetting(RaveSettings.SettingType.STRING, false,
                        "FREE TO PLAY NEWSLETTER", new RaveSettings.RaveSettingValidator[0]));

        RaveSettings.addSetting(CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS, null,
                new RaveSettings.RaveSetting(RaveSettings.SettingType.INTEGER, false,
                        "30", new RaveSettings.RaveSettingValidator[0]));

        RaveSettings.addSetting(CONSTANT_SETTINGS_SUSI_HOST, null,
                new RaveSettings.RaveSetting(RaveSettings.SettingType.STRING, false,
                        SusiServer.HOST, new RaveSettings.RaveSettingValidator[0]));
    }

    /**
     * Callers pass a config stream or null; the listener, which may be null, is called once SDK
     * initialization finishes, successfully or not.
     */
    public static void initializeScenePackWithConfig(Context context, InputStream inputStream, final RaveCompletionListener completionCallback) {
        // A null stream means the bundled asset is tried; if opening it throws IOException the
        // stream stays null and is handed on as null to initializeRaveWithConfig.
        if( inputStream == null ) {
            try {
                inputStream = context.getAssets().open(DEFAULT_CONFIG_NAME, AssetManager.ACCESS_BUFFER);
            }catch(final IOException ex) {
                // no default config in assets
            }
        }
        // Scene layout modes are set before the custom tag builders are registered and before any
        // scene is precached below.
        XMLSceneUtils.textViewMode  = XMLSceneUtils.TextViewMode.NOPADDING;
    	XMLSceneUtils.scaleMode = XMLSceneUtils.ScaleMode.FIXED;
    	
    	RaveSettings.set(RaveSettings.Facebook.AlwaysUseLiveContacts, true);
        registerCustomXMLTags(context);

        registerConnectPlugins(context);

        // Marked initialized before the asynchronous result arrives, so isScenePackInitialized
        // returns true during startup; the callback sets it to false if initialization fails.
        isInitialized = true;


        BigFishProgressDialog.initializeProgressDialog(context);
        // Precaching runs synchronously on the calling thread, before SDK initialization is
        // started.
        preCacheResources(context);

        // Every imported token is accepted. After the import, an authenticated session connects
        // that plugin to the account, while an unauthenticated one only starts a friend sync, and
        // only for plugins listed in the AutoSyncFriends setting.
        MidaLor.authenticationManager.setDefaultTokenImportPolicy(new RaveTokenImportPolicy() {
            @Override
            public boolean shouldImportToken(String pluginName) {
                return true;
            }

            @Override
            public void performPostImportAction(String pluginName, RaveCompletionListener completionCallback ) {
                if( MidaLor.isAuthenticated() ) {
                    RaveAuthentication.connectTo(pluginName, null, completionCallback);   
                } else {
                    // see if it's in the list of auto-sync
                    List<String> autoSync = RaveSettings.getAsList(RaveSettings.General.AutoSyncFriends);
                    // Example: if AutoSyncFriends lists only "Facebook", an imported "Google+"
                    // token while unauthenticated triggers no call here.
                    if( autoSync.contains(pluginName) ) {
                        MidaLor.contactsManager.startFriendSyncFor(pluginName, completionCallback );
                    }
                }

            }
        });
    	// Asynchronous: the disconnect policy and the user observer need a successfully
    	// initialized SDK, so they are installed only inside this callback.
    	MidaLor.initializeRaveWithConfig(context, inputStream, new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException exception) {
                if( exception == null ) {
                    isInitialized = true;

                    // Decides a disconnect by comparing the service being removed with the
                    // services the current user still has ids for, as listed by getConnectedTypes.
                    MidaLor.authenticationManager.setDefaultDisconnectPolicy(new RaveDisconnectPolicy() {
                        @Override
                        public void onDisconnect(String keyName, RaveDisconnectResolutionCallback disconnectionResolutionCallback) {
                            List<String> allConnectTypes = getConnectedTypes();
                            // Entered only when the service being removed is the user's single
                            // connected one. Example: ["Twitter"] with keyName "Twitter" enters
                            // here; ["Twitter", "Google+"] or ["Facebook"] with keyName "Twitter"
                            // does not.
                            if( allConnectTypes.size() == 1 && allConnectTypes.contains(keyName) ) {
                                // With no email on the account, an explanation is shown and
                                // finishDisconnectHandling receives false.
                                if (MidaLor.getCurrentUser().getEmail() == null) {
                                    //get current scene
                                    SceneContextView contextView = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
                                    if (contextView != null) {
                                        RaveSceneContext sceneContext = contextView.getSceneContext();
                                        if (sceneContext instanceof ModalWindowScene) {
                                            ((ModalWindowScene)sceneContext).showErrorAlertDialog("RSDisconnectNoEmail");
                                            disconnectionResolutionCallback.finishDisconnectHandling(false, null);
                                            return;
                                        }
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(RaveAssetsContext.getInstance().getString(context, "RSDisconnectNoEmail"));

                                    builder.setPositiveButton(RaveAssetsContext.getInstance().getString(context, "Ok"),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    AlertDialog dialog = builder.create();
                                    dialog.show();

                                    disconnectionResolutionCallback.finishDisconnectHandling(false, null);
                                } else {
                                    // With an email present, removing the last service logs the
                                    // user out, and the callback still receives false.
                                    MidaLor.logOut(); 
                                    disconnectionResolutionCallback.finishDisconnectHandling(false, null);
                                }
                            } else {
                                // Receives true only when at least one connected type exists.
                                // Example: ["Facebook", "Google+"] gives true; an empty list gives
                                // false.
                                disconnectionResolutionCallback.finishDisconnectHandling(allConnectTypes.size() > 0, null);
                            }
                        }
                    });
                    // Reacts only to changes whose set includes "accountState" while the user is
                    // AUTHENTICATED. Each plugin other than "BigFish" that holds an access token
                    // but was last seen not ready gets one connect attempt.
                    MidaLor.usersManager.addCurrentUserObserver(new RaveCurrentUserObserver(){

                        @Override
                        public void userChanged(Collection<String> whatChanged) {
                            if( whatChanged != null && whatChanged.contains("accountState") && MidaLor.getCurrentUser().getAccountState() == RaveUserState.AUTHENTICATED ) {
                                Collection<RaveConnectPlugin> plugins = MidaLor.authenticationManager.getConnectPlugins();
                                for (final RaveConnectPlugin plugin : plugins) {
                                    if (!plugin.getKeyName().equals("BigFish")) {
                                        if (plugin.getCurrentToken(RaveTokenType.ACCESS) != null) {//Token exists for this plugin
                                            if (!plugin.getLastKnownReadiness()) {//Try to connect
                                                MidaLor.authenticationManager.connectTo(plugin.getKeyName(), null, new RaveCompletionListener(){
                                                    @Override
                                                    public void onComplete(RaveException ex) {
                                                        // Each attempt's outcome is only logged; a failure
                                                        // neither stops the loop nor reaches the
                                                        // initialization listener.
                                                        RaveLog.e(TAG, "Done attempting to connect " + plugin.getDisplayName() + " ex: " + ex);    
                                                    }		
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                } else {
                    // On failure the policy and observer are not installed and the flag set
                    // earlier is cleared.
                    RaveLog.w(TAG, "Rave Social is not initialized.  Can not complete BigFishConnect initialization");
                    isInitialized = false;
                }
                // The caller receives the same exception, or null on success, after the policy and
                // observer are in place.
                if( completionCallback != null ) {
                    completionCallback.onComplete(exception);
                }
			}
		});
    }
   

    /**
     * Delegates with a null stream, so the bundled config asset is tried.
     */
    public static void initializeScenePack(Context context, RaveCompletionListener callback) {
    	initializeScenePackWithConfig(context, null, callback);
    }
    
    /**
     * Same as above with no completion listener.
     */
    public static void initializeScenePack(Context context) {
    	initializeScenePackWithConfig(context, null, null);
    }
    
    public static boolean isScenePackInitialized() {
    	return isInitialized;
    }
    
    /**
     * Maps each XML tag name to its builder class so XML scenes can use these widgets. The switch
     * builder is registered only on API level 14 and above, so on older devices that tag has no
     * builder from here.
     */
    protected static void registerCustomXMLTags(Context context)
    {
    	MidaLor.addCustomViewBuilder(ModalWindowWidgetBuilder.PEGASUS_XML_TAG_NAME, ModalWindowWidgetBuilder.class);
        MidaLor.addCustomViewBuilder(MessagesBadgeWidgetBuilder.PEGASUS_XML_TAG_NAME, MessagesBadgeWidgetBuilder.class);
        MidaLor.addCustomViewBuilder(BigFishProgressDialog.Builder.PEGASUS_XML_TAG_NAME, BigFishProgressDialog.Builder.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    	{
    		MidaLor.addCustomViewBuilder(SwitchWidgetBuilder.PEGASUS_XML_TAG_NAME, SwitchWidgetBuilder.class);
    	}
    }
    
    /**
     * Phonebook is registered by key name and the BFID plugin as an instance. The two third-party
     * plugins are registered only if a class from their library can be loaded, so an app built
     * without those libraries still initializes. Both NoClassDefFoundError and
     * ClassNotFoundException are caught because either can signal the missing library.
     */
    private static void registerConnectPlugins(Context context)
    {
        MidaLor.authenticationManager.registerConnectPlugin("Phonebook");
        MidaLor.authenticationManager.registerConnectPlugin(new BFIDConnectPlugin());
        //Register these only if Facebook and Google+ included with Rave client
        try {
            Class.forName("com.facebook.FacebookSdk");
            MidaLor.authenticationManager.registerConnectPlugin("Facebook");
        } catch (NoClassDefFoundError e) {
            //Facebook not embedded in Rave client
        } catch (ClassNotFoundException e) {
            //Facebook not embedded in Rave client
        }

        try {
            Class.forName("com.google.android.gms.common.api.GoogleApiClient");
            MidaLor.authenticationManager.registerConnectPlugin("Google+");
        } catch (NoClassDefFoundError e) {
            //Google not embedded in Rave client
        } catch (ClassNotFoundException e) {
            //Google+ not embedded in Rave client
        }
    }
    
    /**
     * Splits the email string on the '@' sign and returns the part before it, cut to at most
     * 16 characters, to use as a display name.
     * 
     * @param email
     * @return the display name, or null if the email can't be split on '@'
     */
    public static String getDisplayNameFromEmail(String email) {
    	// The email must be non-null, since split is called on it directly.
    	String[] emailParts = email.split("@");
    	
    	//use the first part of the email
    	if(emailParts.length > 1) {
    		String displayName = emailParts[0];
    		// Example: the 20-character local part "abcdefghijklmnopqrst" is cut to
    		// "abcdefghijklmnop".
    		if (displayName.length() > 16) {
    			return displayName.substring(0, 16);
    		}
    		
    		return displayName;
    	}
    	
    	return null;
    }
    
    /**
     * Requests each listed scene, stylesheet and image from RaveAssetsContext by name during
     * initialization and discards the results, so the loading happens before the modal window,
     * account, login and progress scenes first ask for them. Does nothing when the assets
     * singleton or the context is null.
     */
    @SuppressWarnings("unused")
	private static void preCacheResources(Context context) {
    	RaveAssetsContext assets = RaveAssetsContext.getInstance();
    	if (assets != null && context != null)
    	{
    		//precache modal windows
    		assets.getXmlScene(context, "ModalWindowWidget.xml");
    		assets.getImage(context, "Images/frame.png");
    		assets.getCss(context, "ModalWindowWidget.css");
    		assets.getImage(context, "Images/Buttons/close_button.png");
    		assets.getImage(context, "Images/Buttons/close_button_pressed.png");
    		
    		//precache AccountInfoWidget
    		assets.getXmlScene(context, "AccountInfoScene.xml");
    		assets.getImage(context, "Images/logo.png");
    		assets.getImage(context, "Images/navigation_bg.png");
    		assets.getImage(context, "Images/profile_icon.png");
    		assets.getImage(context, "Images/Buttons/add_picture_button.png");
    		assets.getImage(context, "Images/separator.png");
    		assets.getImage(context, "Images/manage-account-icon.png");
    		assets.getImage(context, "Images/profile_icon.png");
    		assets.getCss(context, "AccountInfoScene.css");
    		assets.getImage(context, "Images/Buttons/manage-account-button.png");
    		assets.getImage(context, "Images/Buttons/manage-account-button_pressed.png");
    		assets.getImage(context, "Images/Buttons/account_signin_button.png");
    		assets.getImage(context, "Images/Buttons/account_signin_button_pressed.png");
    		assets.getImage(context, "Images/Buttons/facebook_button.png");
    		assets.getImage(context, "Images/Buttons/facebook_button_pressed.png");
    		assets.getImage(context, "Images/Buttons/connect_button.png");
    		assets.getImage(context, "Images/Buttons/connect_button_pressed.png");
    		assets.getImage(context, "Images/Buttons/twitter_button.png");
    		assets.getImage(context, "Images/Buttons/twitter_button_pressed.png");
    		assets.getImage(context, "Images/Buttons/gplus_button.png");
    		assets.getImage(context, "Images/Buttons/gplus_button_pressed.png");
    		assets.getImage(context, "Images/Buttons/address_book_button.png");
    		assets.getImage(context, "Images/Buttons/address_book_button_pressed.png");
    		assets.getImage(context, "Images/Buttons/sign-out-button.png");
    		assets.getImage(context, "Images/Buttons/sign-out-button_pressed.png");
    		assets.getImage(context, "Images/Buttons/game_center_button.png");
    		assets.getImage(context, "Images/Buttons/game_center_button_pressed.png");
    		
    		//precache LoginScene
    		assets.getXmlScene(context, "LoginScene.xml");
    		assets.getImage(context, "Images/logo.png");
    		assets.getImage(context, "Images/top_textfield.png");
    		assets.getImage(context, "Images/navigation_bg.png");
    		assets.getImage(context, "Images/bottom_textfield.png");
    		assets.getCss(context, "LoginScene.css");
    		assets.getImage(context, "clear.png");
    		assets.getImage(context, "Images/Buttons/signin_button.png");
    		assets.getImage(context, "Images/Buttons/signin_button_pressed.png");
    		assets.getImage(context, "Images/Buttons/createaccount_button.png");
    		assets.getImage(context, "Images/Buttons/createaccount_button_pressed.png");
    		assets.getImage(context, "Images/Buttons/facebook_button.png");
    		assets.getImage(context, "Images/Buttons/facebook_button_pressed.png");
    		assets.getImage(context, "Images/Buttons/gplus_button.png");
    		assets.getImage(context, "Images/Buttons/gplus_button_pressed.png");
    		assets.getImage(context, "Images/Buttons/twitter_button.png");
    		assets.getImage(context, "Images/Buttons/twitter_button_pressed.png");
    		
    		//precache progress widget
    		assets.getXmlScene(context, "ProgressWidget.xml");
    		assets.getImage(context, "Images/background.png");
    		assets.getImage(context, "Images/Spinner/progress.png");
    		assets.getImage(context, "Images/Spinner/progress_1.png");
    		assets.getImage(context, "Images/Spinner/progress_2.png");
    		assets.getImage(context, "Images/Spinner/progress_3.png");
    		assets.getImage(context, "Images/Spinner/progress_4.png");
    		assets.getImage(context, "Images/Spinner/progress_5.png");
    		assets.getImage(context, "Images/Spinner/progress_6.png");
    		assets.getImage(context, "Images/Spinner/progress_7.png");
    		assets.getImage(context, "Images/Spinner/progress_8.png");
    		assets.getImage(context, "Images/Spinner/progress_9.png");
    		assets.getCss(context, "ProgressWidget.css");
    		assets.getImage(context, "clear.png");
    		assets.getImage(context, "Images/Buttons/ok_button.png");
    		assets.getImage(context, "Images/Buttons/ok_button_pressed.png");
    	}
    }
    

	/**
	 * Opens the system chooser for an ACTION_SENDTO intent with a mailto URI, which limits the
	 * choices to email apps. The subject and body are localized strings, and the chooser is
	 * started from the given Activity.
	 */
	public static void reportUserPicture(Activity activity, String reportedUserID)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "support@publisher.example", null));
		
		RaveAssetsContext assets = RaveAssetsContext.getInstance();
		
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, (CharSequence) assets.getString(activity, "Inappropriate profile picture"));

		// The body places the reported id between two localized phrases with single spaces.
		// Example: id "u42" gives "<first phrase> u42 <second phrase>".
		String msg = assets.getString(activity, "Hello, I'd like to report the user") + 
									" " + 	reportedUserID + " " +
									assets.getString(activity, "for having an inappropriate profile picture.");
		
		emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
		activity.startActivity(Intent.createChooser(emailIntent, assets.getString(activity, "Report abuse...")));
	}

    /**
     * Returns the key names of the services the current user has an id for
     *
     * @return List - key names of the connected services
     */
    static List<String> getConnectedTypes(){
        // Null and empty ids both count as not connected. Example: Twitter id "123" and Facebook
        // id "" yield ["Twitter"]. The key names are the keyName values compared in the disconnect
        // policy, with the third-party id reported as "BigFish".
        final List<String> connectedTypes = new ArrayList<String>();
        final RaveUser currentUser = MidaLor.getCurrentUser();

        if(currentUser.getFacebookId() != null && !"".equals(currentUser.getFacebookId())){
            connectedTypes.add("Facebook");
        }
        if(currentUser.getGooglePlusId() != null && !"".equals(currentUser.getGooglePlusId())){
            connectedTypes.add("Google+");
        }
        if(currentUser.getTwitterId() != null && !"".equals(currentUser.getTwitterId())){
            connectedTypes.add("Twitter");
        }
        if(currentUser.getThirdPartyId() != null && !"".equals(currentUser.getThirdPartyId())){
            connectedTypes.add("BigFish");
        }

        return connectedTypes;
    }

    /**
     * Receives one of the event names below each time checkCrossAppLogin handles a dialog button,
     * a dialog cancel or a permission result.
     */
    public interface BFCALEventListener {
        public void onEvent(String eventName);
    }

    /**
     * Events for prompt 1, the first dialog shown in the NONE or NO_PERMISSION state.
     */
    public static final String BF_CAL_EVENT_PROMPT_1_OKAY = "Prompt1_Okay";
    public static final String BF_CAL_EVENT_PROMPT_1_NOTNOW = "Prompt1_NotNow";
    public static final String BF_CAL_EVENT_PROMPT_1_CANCEL = "Prompt1_Cancel";

    /**
     * Events for prompt 2, shown after the first permission request ends in NO_PERMISSION.
     */
    public static final String BF_CAL_EVENT_PROMPT_2_OKAY = "Prompt2_Okay";
    public static final String BF_CAL_EVENT_PROMPT_2_DONTSHOWAGAIN = "Prompt2_DontShowAgain";
    public static final String BF_CAL_EVENT_PROMPT_2_CANCEL = "Prompt2_Cancel";

    /**
     * Events for prompt 3, the reminder shown in the OPTED_OUT state; EXPLAIN fires for the
     * Settings or Learn more button.
     */
    public static final String BF_CAL_EVENT_PROMPT_3_OKAY = "Prompt3_Okay";
    public static final String BF_CAL_EVENT_PROMPT_3_EXPLAIN = "Prompt3_Explain";
    public static final String BF_CAL_EVENT_PROMPT_3_CANCEL = "Prompt3_Cancel";

    /**
     * Results of the SDK request made after the prompt 1 Okay button.
     */
    public static final String BF_CAL_EVENT_PERMISSION_REQUEST_1_GRANT = "Request1_Grant";
    public static final String BF_CAL_EVENT_PERMISSION_REQUEST_1_DENY = "Request1_Deny";

    /**
     * Results of the SDK request made after the prompt 2 Okay button; DENY is followed by an
     * opt-out.
     */
    public static final String BF_CAL_EVENT_PERMISSION_REQUEST_2_GRANT = "Request2_Grant";
    public static final String BF_CAL_EVENT_PERMISSION_REQUEST_2_DENY = "Request2_Deny";

    /**
     * SharedPreferences key holding the epoch milliseconds when prompt 3 was last shown; when
     * absent it reads as 0.
     */
    public static final String BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE = "TelvaTor_Prompt3LastShownDate";

    /**
     * Adding the same listener twice makes it receive every event twice.
     */
    public static void registerCALEventListener(BFCALEventListener listener) {
        calEventListeners.add(listener);
    }

    /**
     * Removes only the first matching entry; removing a listener that was never added changes
     * nothing.
     */
    public static void unregisterCALEventListener(BFCALEventListener listener) {
        calEventListeners.remove(listener);
    }

    /**
     * Calls listeners in registration order on the caller's thread, here the UI thread of the
     * dialog callbacks. A Throwable from one listener is swallowed so the rest still run.
     * iter.next() sits outside the try, so a listener should not add or remove listeners from
     * inside onEvent.
     */
    static void fireCALEvent(String eventName) {
        Iterator<BFCALEventListener> iter = calEventListeners.iterator();
        BFCALEventListener listener;
        while(iter.hasNext()) {
            listener = iter.next();
            try {
                listener.onEvent(eventName);
            } catch(Throwable ignore) {

            }
        }
    }

    /**
     * The dialogs are built on the activity returned by getCurrentActivity, so this must run while
     * one exists. OPTED_OUT shows the spaced-out reminder (prompt 3); NONE and NO_PERMISSION start
     * the prompt 1 chain; any other state shows nothing. Each dialog path fires its event, then
     * calls the listener, if present, with null or a no-network exception.
     */
    public static void checkCrossAppLogin(final RaveCompletionListener listener) {
        final Context context = MidaLor.getManager().getCurrentActivity();
        RaveCALState result = RaveAuthentication.getCALState();
        final CharSequence okay = RaveAssetsContext.getInstance().getString(context, "Okay");

        if(result == RaveCALState.STATE_OPTED_OUT) {
            // check last prompt date

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Reads 0 when prompt 3 was never shown, so the reminder appears on the first
            // opted-out check.
            final long lastPromptDate = prefs.getLong(BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, 0);
            // With the default of 30 days this is 30 × 86,400,000 = 2,592,000,000 ms. Example:
            // last shown at time T, the next reminder is allowed only after T + 2,592,000,000.
            final long daysInMilliseconds = TimeUnit.DAYS.toMillis(RaveSettings.getAsInteger(CONSTANT_SETTINGS_PERMISSION_REMINDER_DAYS));
            final long nextPromptDate = lastPromptDate + daysInMilliseconds;

            final long nowDate = new Date().getTime();

            // Strictly greater, so at exactly nextPromptDate the dialog is not shown yet. When it
            // is not shown, nothing below runs and the stored date is left unchanged.
            if(nowDate > nextPromptDate) {
                // It has been at least the configured number of days since the last prompt 3
                // display the prompt
                CharSequence message = RaveAssetsContext.getInstance().getString(context, "BFPermissionDeniedExplanation");
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                final Context appContext = MidaLor.getManager().getApplicationContext();

                // With an application context the negative button is labelled Settings and opens
                // this app's system details page; without one it is labelled Learn more and opens
                // a help web page.
                CharSequence settings = appContext != null ?
                         RaveAssetsContext.getInstance().getString(context, "Settings") :
                         RaveAssetsContext.getInstance().getString(context, "Learn more");

                alert.setMessage(message)
                        .setPositiveButton(okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Okay only fires the event and ends the flow; the user stays
                                // opted out.
                                fireCALEvent(BF_CAL_EVENT_PROMPT_3_OKAY);
                                if(listener!= null) listener.onComplete(null);
                            }
                        })
                        .setNegativeButton(settings, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                fireCALEvent(BF_CAL_EVENT_PROMPT_3_EXPLAIN);
                                Intent intent = null;
                                if(appContext != null) {
                                    String packageName= appContext.getPackageName();
                                    intent = new Intent(android.provider.Settings.
                                            ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+packageName));
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://help.publisher.example/app/answers/detail/a_id/2369"));
                                }
                                // The chosen screen is started from the activity captured when
                                // checkCrossAppLogin was called.
                                context.startActivity(intent);
                                if(listener!= null) listener.onComplete(null);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    fireCALEvent(BF_CAL_EVENT_PROMPT_3_CANCEL);
                                    if(listener!= null) listener.onComplete(null);
                                }
                        }).show();
                // set the last promp date to nowDate
                prefs.edit().putLong(BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE, nowDate).commit();
            }
        } else if(result == RaveCALState.STATE_NONE || result == RaveCALState.STATE_NO_PERMISSION) {
            // Prompt 1: Okay starts the SDK permission request, and Not right now ends the flow
            // without opting out.
            CharSequence message = RaveAssetsContext.getInstance().getString(context, "BFPermissionPrompt1");
            CharSequence notNow = RaveAssetsContext.getInstance().getString(context, "Not right now");

            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setMessage(message)
                    .setPositiveButton(okay, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            fireCALEvent(BF_CAL_EVENT_PROMPT_1_OKAY);
                            // The SDK's own request runs here, and its completion decides between
                            // ending the flow and showing prompt 2.
                            RaveAuthentication.checkCrossAppLogin(new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException exception) {
                                    // A no-network failure ends the flow with that exception and
                                    // fires no request event.
                                    if (exception instanceof RaveNoNetworkException) {
                                        if(listener!= null) listener.onComplete(exception);
                                    } else {
                                        // A state still at NO_PERMISSION after the request counts
                                        // as a denial and leads to prompt 2; any other state
                                        // counts as granted.
                                        if (RaveAuthentication.getCALState() == RaveCALState.STATE_NO_PERMISSION) {
                                            fireCALEvent(BF_CAL_EVENT_PERMISSION_REQUEST_1_DENY);
                                            CharSequence message = RaveAssetsContext.getInstance().getString(context, "BFPermissionPrompt2");
                                            CharSequence dontShowAgain = RaveAssetsContext.getInstance().getString(context, "BFDontShowAgain");
                                            AlertDialog.Builder alert2 = new AlertDialog.Builder(context);
                                            alert2.setMessage(message)
                                                    .setPositiveButton(okay, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            fireCALEvent(BF_CAL_EVENT_PROMPT_2_OKAY);
                                                            // Second SDK request, judged the same way as the
                                                            // first: no network passes the exception on, and
                                                            // NO_PERMISSION counts as denied.
                                                            RaveAuthentication.checkCrossAppLogin(new RaveCompletionListener() {
                                                                @Override
                                                                public void onComplete(RaveException exception) {
                                                                    if (exception instanceof RaveNoNetworkException) {
                                                                        if (listener != null)
                                                                            listener.onComplete(exception);
                                                                    } else {
                                                                        if (RaveAuthentication.getCALState() == RaveCALState.STATE_NO_PERMISSION) {
                                                                            fireCALEvent(BF_CAL_EVENT_PERMISSION_REQUEST_2_DENY);
                                                                            // A second denial records the opt-out through
                                                                            // setCALOptOut(true), the same call the Don't show
                                                                            // again button makes.
                                                                            RaveAuthentication.setCALOptOut(true);
                                                                        } else {
                                                                            fireCALEvent(BF_CAL_EVENT_PERMISSION_REQUEST_2_GRANT);
                                                                        }
                                                                        // Reached after either grant or denial, so the
                                                                        // listener receives null in both cases.
                                                                        if (listener != null)
                                                                            listener.onComplete(null);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    })
                                                    .setNegativeButton(dontShowAgain, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            // Opts out at once, without making a second
                                                            // permission request.
                                                            fireCALEvent(BF_CAL_EVENT_PROMPT_2_DONTSHOWAGAIN);
                                                            RaveAuthentication.setCALOptOut(true);
                                                            if (listener != null)
                                                                listener.onComplete(null);
                                                        }
                                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialogInterface) {
                                                    // Cancelling prompt 2 neither opts out nor makes
                                                    // another request.
                                                    fireCALEvent(BF_CAL_EVENT_PROMPT_2_CANCEL);
                                                    if(listener!= null) listener.onComplete(null);
                                                }
                                            }).show();
                                        } else {
                                            // A grant after the first request ends the chain
                                            // without showing prompt 2.
                                            fireCALEvent(BF_CAL_EVENT_PERMISSION_REQUEST_1_GRANT);
                                            if (listener != null) listener.onComplete(null);// We're good
                                        }
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton(notNow, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // No state is changed here, so while the state stays NONE or
                            // NO_PERMISSION, the next call shows prompt 1 again.
                            fireCALEvent(BF_CAL_EVENT_PROMPT_1_NOTNOW);
                            if(listener!= null) listener.onComplete(null);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialogInterface) {
                      // Cancelling prompt 1 works like Not right now but fires its own event.
                      fireCALEvent(BF_CAL_EVENT_PROMPT_1_CANCEL);
                      if(listener!= null) listener.onComplete(null);
                  }
            }).show();

        }
    }
}
