/*
 * Sign-up scene that collects an email and password, checks them locally, and registers and signs
 * in the user through the SDK's "BigFish" connect plugin. A tap on "continueSignUp" validates the
 * fields and calls connectBigFish, which starts a connect or login call. While the scene is
 * resumed, an authenticator installed on the plugin reads the fields, calls SusiAPI.signUp and
 * then signIn, and reports the outcome to the plugin's handler. Depending on the locale region, a
 * newsletter opt-in or a birth-year picker is shown, and the choices go into signUpData. The
 * external listener is told the result once, through doCallback, guarded by callbackDone.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import co.midalor.bigfishscenepack.BFIDConnectPlugin;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.susi.listener.SignInListener;
import co.midalor.bigfishscenepack.susi.listener.SignUpListener;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.susi.model.SignUpResponse;
import co.midalor.bigfishscenepack.ui.scene.BigFishDialogScene;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveLocale;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.adapter.GGYearSpinnerAdapter;
import co.midalor.util.logger.RaveLog;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also serves as the birth-year spinner's selection listener, which is created only for the "us"
 * region.
 */
public class RaveSignUpEmailScene extends ModalWindowScene implements OnItemSelectedListener
{
	private static final String TAG = RaveSignUpEmailScene.class.getSimpleName();

	public static final String SCENE_NAME = "SignUp";
	
	/**
	 * A spinner index is the number of years between the picked year and the current year, and it
	 * must exceed this value to pass the age check.
	 */
	private static final int COPPA_AGE_FLOOR = 13;
	
	/**
	 * Static, so a typed password survives the scene view being rebuilt: onPause saves it,
	 * onSceneViewCreated restores it, and the constructor, doPostLogin and the age-check rejection
	 * clear it.
	 */
	private static String cachedPassword;
	
	private BigFishSignUpListener signUpListener;
	
	private TextView passwordLabel;
	private EditText passwordField;
	private TextView emailLabel;
	private EditText emailField;

	private ImageView emailBackground;
	private ImageView passwordBackground;
	
	private View emailWarning;
	private View passwordWarning;
	
	private String email;
	
	/**
	 * Chooses between MidaLor.connectTo (true) and MidaLor.loginWith (false) in connectBigFish.
	 */
	private boolean useMergeConnectMethod = false;
	
	private BigFishSignUpData signUpData;
	
	private int currentYear;
	private int selectedYear;
	
	private boolean acceptedNewsletter;
	
	private static String NEWSLETTER_ON_ID = "newsletter-checkbox-on";
	private View newsletterOn;
	
	private static String NEWSLETTER_OFF_ID = "newsletter-checkbox-off";
	private View newsletterOff;
	
	/**
	 * Set from the locale region on each view creation; at most one of this and checkNewsletter is
	 * true.
	 */
	private boolean checkCOPPA;
	
	private boolean checkNewsletter;
	
	/**
	 * Stops the external listener from being told twice, by doCallback or by the forwarded
	 * login-scene result in handleSignIn.
	 */
	private boolean callbackDone;
	
	/**
	 * The email field's original text colour, captured before any highlighting so highlightErrors
	 * can restore it.
	 */
	private int fieldColor;
	
	/**
	 * Set by the last validation run and reapplied when the view is rebuilt, so red fields survive
	 * a pause.
	 */
	private boolean emailError;
	private boolean passwordError;
	
	public RaveSignUpEmailScene(Activity activity, String email)
	{
		super(activity);
		
		// Clearing the shared static here keeps a password saved by an earlier instance from
		// showing up in a new scene.
		cachedPassword = null;
		
		this.email = email;
		
		if(MidaLor.isAuthenticated() == true)
		{
			throw new RaveAlreadyAuthenticatedException();
		}
		
		addOnTapListeners();
		
		// Birth years are derived as currentYear minus the spinner index, so this is fixed once
		// per scene; -1 in selectedYear means nothing picked yet.
		currentYear = Calendar.getInstance().get(Calendar.YEAR);
		selectedYear = -1;
		acceptedNewsletter = false;
	}

	@Override
	protected String getXmlResourceFileName()
	{
		return "SignUpEmailScene.xml";
	}
	
	@Override
	protected String getCSSResourceFileName()
	{
		return "SignUpEmailScene.css";
	}
	
	@Override
	public void onSceneViewCreated(ViewGroup rootView)
	{
		View backButton = findViewByXMLId("back-button");
		View sceneIcon = findViewByXMLId("scene-icon");
		final boolean isRootScene = isRootScene();
		
		// A root scene has nothing to go back to, so it shows the scene icon in place of the back
		// button.
		if (backButton != null) backButton.setVisibility(isRootScene ? View.INVISIBLE : View.VISIBLE);
		if (sceneIcon != null) sceneIcon.setVisibility(isRootScene ? View.VISIBLE : View.INVISIBLE);
		
		emailWarning = findViewByXMLId("signup-email-warning");
		passwordWarning = findViewByXMLId("signup-password-warning");
		
		final Button signupButton = (Button)findViewByXMLId("signup-button");
		
		emailLabel = (TextView)findViewByXMLId("signup-email-label");
		passwordLabel = (TextView)findViewByXMLId("signup-password-label");
		emailBackground = (ImageView)findViewByXMLId("signup-email-bg");
		passwordBackground = (ImageView)findViewByXMLId("signup-password-bg");
		passwordField = (EditText)findViewByXMLId("signup-password-field");
		emailField = (EditText)findViewByXMLId("signup-email-field");
		
		// Restores the password saved in onPause and forces a masked, suggestion-free input type
		// on it.
		if (passwordField != null)
		{
			if (cachedPassword != null)
			{
				passwordField.setText(cachedPassword);
				passwordField.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}
		}
		
		if (emailField != null)
		{
			// Read before setTextColor is ever called, so this is the layout's own colour.
			fieldColor = emailField.getCurrentTextColor();
			
			emailField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
			if(email != null) emailField.setText(email);
		
			emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			emailField.setOnEditorActionListener(new OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView textView, int actionid, KeyEvent event)
				{
					// Tab or the keyboard's Next action moves focus to the password field.
					if ( (event != null && event.getKeyCode() == KeyEvent.KEYCODE_TAB) || actionid == EditorInfo.IME_ACTION_NEXT)
					{							
						passwordField.requestFocus();
					}
	
					// Returning false leaves the event unconsumed, so the default editor handling
					// still runs after the focus change.
					return false;
				}
			});
		}
		else RaveLog.e(TAG, "SignUpEmailScene XML missing element with id signup-email-field");
		
		if (passwordField != null)
		{
			passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			passwordField.setOnEditorActionListener(new OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView textView, int actionid, KeyEvent event)
				{
					// Enter or Done submits by clicking the sign-up button, which runs the same
					// validation as a tap; Previous returns to the email field.
					if ( (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionid == EditorInfo.IME_ACTION_DONE)
					{
						signupButton.performClick();
					}
					else if (actionid == EditorInfo.IME_ACTION_PREVIOUS)
					{
						emailField.requestFocus();
					}
					return false;
				}
			});
		}
		else RaveLog.e(TAG, "SignUpEmailScene XML missing element with id signup-password-field");
		
		RaveLocale locale = MidaLor.getLocale();
		
		View normalAppearance = findViewByXMLId("normal-appearance");
		
		checkNewsletter = false;
		checkCOPPA = false;
		
		// The region comparison ignores case; "ca" swaps in the newsletter layout and draws the
		// checkbox from acceptedNewsletter, so a rebuilt view keeps the earlier choice.
		if("ca".equalsIgnoreCase(locale.getRegion()))
		{
			checkNewsletter = true;
			
			final View newsletterAppearance = findViewByXMLId("newsletter-appearance");
			newsletterAppearance.setVisibility(View.VISIBLE);
			normalAppearance.setVisibility(View.INVISIBLE);
			
			newsletterOn = findViewByXMLId(NEWSLETTER_ON_ID);
			newsletterOn.setVisibility(acceptedNewsletter ? View.VISIBLE : View.INVISIBLE);	
			
			newsletterOff = findViewByXMLId(NEWSLETTER_OFF_ID);
			newsletterOff.setVisibility(acceptedNewsletter ? View.INVISIBLE : View.VISIBLE);
		}
		else if("us".equalsIgnoreCase(locale.getRegion()) )
		{
			// For "us", a year spinner is added to the birthday label's parent while the label
			// itself is hidden.
			checkCOPPA = true;
			
			final View coppaAppearance = findViewByXMLId("coppa-appearance");
			coppaAppearance.setVisibility(View.VISIBLE);
			normalAppearance.setVisibility(View.INVISIBLE);
			
			final View birthdayLabel = findViewByXMLId("signup-birthday-label");
			birthdayLabel.setVisibility(View.INVISIBLE);
			ViewGroup parent = (ViewGroup)birthdayLabel.getParent();
			
			Spinner birthYearSpinner = new Spinner(getActivity());
			birthYearSpinner.setOnItemSelectedListener(this);
			
			// The adapter is built with the year a hundred years back; elsewhere position index is
			// treated as year currentYear - index.
			SpinnerAdapter birthYearAdapter = new GGYearSpinnerAdapter(currentYear - 100);
			birthYearSpinner.setAdapter(birthYearAdapter);
			birthYearSpinner.setLayoutParams(new LinearLayout.LayoutParams(
					  ViewGroup.LayoutParams.MATCH_PARENT,
					  ViewGroup.LayoutParams.MATCH_PARENT));
			
			// Reselects the saved year after a rebuild: with current year Y and a saved year of
			// Y-20, position 20 is selected.
			if(selectedYear != -1) birthYearSpinner.setSelection(currentYear - selectedYear);
			
			parent.addView(birthYearSpinner);
		}
		
		// Reapplies the result of the last validation after the views have been looked up again.
		if(emailError || passwordError) highlightErrors();
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int index,
			long id)
	{
		// Example: with current year Y, index 14 gives birth year Y-14 and passes because 14 > 13;
		// index 13 gives Y-13 and does not pass.
		selectedYear = currentYear - index;
		
		if(signUpData == null)
		{
			signUpData = new BigFishSignUpData();
		}
		
		signUpData.birthYear = "" + selectedYear;
		// The year is stored as a string and the pass flag is recomputed on every selection.
		signUpData.passedCoppaCheck = index > COPPA_AGE_FLOOR; //TODO This needs to operate on birthdate-today, not on year-year alone
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		/* do nothing */
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The authenticator is installed only while resumed and removed in onPause, so it always
		// reads this instance's live fields.
		BFIDConnectPlugin plugin = (BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish");
		if(plugin != null)
		{
			plugin.setAuthenticator(new BFIDConnectPlugin.Authenticator()
			{
				@Override
				public void authenticate(ResultHandler handler)
				{
					final String email = RaveSignUpEmailScene.this.emailField.getText().toString();
					final String password = RaveSignUpEmailScene.this.passwordField.getText().toString();

					RaveLog.i(TAG, "Authenticating BFID User");

					SignUpListener listener = new SignUpListener()
					{
						@Override
						public void onResponse(SignUpResponse response, SocketTimeoutException exception)
						{
							MidaLor.getProgress().dismiss();
							
							// A null response or a timeout exception is treated as the server
							// being unavailable.
							if (exception == null && response != null) 
							{
								if (response.success) 
								{
									// After a successful sign-up, the same credentials are signed
									// in, and only that sign-in result reaches
									// handler.onAuthenticated.
									SusiAPI.getInstance().signIn(email, password, new SignInListener()
									{
										public void onResponse(SignInResponse response, SocketTimeoutException exception)
										{	
											// A null sign-in response fails the handler with the
											// localized unavailable message and shows the
											// unavailable dialog.
											if(response == null)
											{
												handler.onFailed(getLocalizedString("BFServerUnavailableStr").toString());
												showServerUnavailableDialog();
											}
											else if (response.success == true)
											{
												handler.onAuthenticated(response.usertoken, response.useremail, response.username);
											}
											else handler.onFailed(response.getValidationText());
										}
									});
								}
								else 
								{
									// A server error message goes to both the handler and an
									// alert; without one, a fixed generic text is used.
									if (response.errors != null && response.errors.message != null) 
									{
										handler.onFailed(response.errors.message);
										BigFishDialogScene.DismissHandler loginHandler = null;
										
										// When the error code is "3", dismissing the alert opens
										// the login scene; otherwise the alert has no dismiss
										// handler.
										if("3".equalsIgnoreCase(response.errors.code))
										{
											loginHandler = new BigFishDialogScene.DismissHandler() {
												
												@Override
												public void onDismiss(boolean confirmed)
												{
													RaveSignUpEmailScene.this.handleSignIn();
												}
											};
										}
										showErrorAlertDialog(loginHandler, response.errors.message);
									}
									else
									{
										handler.onFailed("Unknown error occured. Please contact developers.");
										showErrorAlertDialog("Unknown error occured. Please contact developers.");
									}
								}
							}
							else
							{
								handler.onFailed(getLocalizedString("BFServerUnavailableStr").toString());
								showServerUnavailableDialog();
							}
						} 
					};
				
					// The progress indicator is dismissed before it is shown again so only one is
					// ever up; the sign-up listener dismisses it when the response arrives.
					if (MidaLor.isNetworkAvailable(MidaLor.getManager().getCurrentActivity())) 
					{
						MidaLor.getProgress().dismiss();
						MidaLor.getProgress().show("Signing up...", null);
						
						// The newsletter choice is sent only when the newsletter layout was
						// active.
						if(checkNewsletter)
						{
							SusiAPI.getInstance().signUp(email, password, acceptedNewsletter, listener);
						}
						else
						{
							SusiAPI.getInstance().signUp(email, password, listener);	
						}
						
					} 
				}
			});
		}
	}
	
	@Override
	public void onPause()
	{	
		super.onPause();
		
		// Removing the authenticator here pairs with its installation in onResume.
		BFIDConnectPlugin plugin = (BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish");
		if(plugin != null) plugin.setAuthenticator(null);
			
		// Saves the field contents so onSceneViewCreated can put them back if the view is rebuilt.
		if(passwordField != null) cachedPassword = passwordField.getText().toString();
		if(emailField != null) email = emailField.getText().toString();
	}
	
	private void highlightErrors()
	{
		// Each field in error turns red, loses its label and background, and shows its warning; a
		// field without error gets its original look back.
		int emailColor = emailError ? Color.RED : fieldColor;
		emailField.setTextColor(emailColor);
		emailLabel.setVisibility(emailError ? View.INVISIBLE : View.VISIBLE);
		emailBackground.setVisibility(emailError ? View.INVISIBLE : View.VISIBLE);
		emailWarning.setVisibility(emailError ? View.VISIBLE : View.INVISIBLE);
		
		
		int passwordColor = passwordError ? Color.RED : fieldColor;
		passwordField.setTextColor(passwordColor);
		passwordLabel.setVisibility(passwordError ? View.INVISIBLE : View.VISIBLE);
		passwordBackground.setVisibility(passwordError ? View.INVISIBLE : View.VISIBLE);
		passwordWarning.setVisibility(passwordError ? View.VISIBLE : View.INVISIBLE);
		
	}
	
	private void addOnTapListeners()
	{
		addOnTapListener("continueSignUp", new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(MidaLor.isNetworkAvailable(getActivity()))
				{
					RaveLog.i(TAG, "Logging in with email");
					if (passwordField == null)
					{
						RaveLog.e(TAG, "No password field with XML ID password-field found");
						return;
					}
					
					ArrayList<CharSequence> errors = new ArrayList<CharSequence>();
					
					final String email = emailField.getText().toString();

					emailError = false;
					passwordError = false;
					
					// Every check runs and collects its message, so one dialog can list both an
					// email and a password problem.
					if (email.length() == 0)
					{
						emailError = true;
						errors.add(getLocalizedString("RSNoEmailErrorStr"));
					}
					else if(!BFIDConnectPlugin.isValidEmail(email)) 
					{
						emailError = true;
						errors.add(getLocalizedString("RSEmailAddressErrorStr"));
					}

					final String password = passwordField.getText().toString();
					
					// An empty password gets its own message; otherwise its length must be 5 to
					// 12, so 4 or 13 characters fail and 5 or 12 pass.
					if (password.length() == 0)
					{
						passwordError = true;
						errors.add(getLocalizedString("RSNoPasswordErrorStr"));
					}
					else if(password.length() < 5 || password.length() > 12)
					{
						passwordError = true;
						errors.add(getLocalizedString("RSPasswordErrorStr"));
					}
					
					// Runs even when everything is valid, to clear highlighting left by an earlier
					// failed attempt.
					highlightErrors();
					
					if(errors.size() > 0) 
					{
						showErrorAlertDialog(errors.toArray(new CharSequence[errors.size()]));
					}
					else
					{
						// The email is written to default shared preferences under "LastUsedEmail"
						// before the connect starts.
						setLastUsedEmailAddress(email);
						
						connectBigFish();
					}
				}
				else
				{
					showServerUnavailableDialog();
				}
			}
		});

		addOnTapListener("handleSignIn", new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				handleSignIn();
			}
		});
		
		addOnTapListener("toggleNewsletter", new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Flips the opt-in, redraws the two checkbox views, and mirrors the value into
				// signUpData.
				acceptedNewsletter = !acceptedNewsletter;
				
				newsletterOn.setVisibility(acceptedNewsletter ? View.VISIBLE : View.INVISIBLE);	
				newsletterOff.setVisibility(acceptedNewsletter ? View.INVISIBLE : View.VISIBLE);
				
				if(signUpData == null)
				{
					signUpData = new BigFishSignUpData();
				}
				
				signUpData.acceptedNewsletter = acceptedNewsletter;
			}
		});
	}
	
	private void handleSignIn()
	{
		RaveLoginScene scene = new RaveLoginScene(getActivity(), email);
		scene.setListener(new BigFishSignUpListener()
		{
			@Override
			public void onSceneComplete(RaveCallbackResult result, BigFishSignUpData signUpData, RaveException exception)
			{
				// Forwarding the login scene's result marks callbackDone, so a later doCallback
				// from this scene will not notify the listener again.
				if(signUpListener != null)
				{
					signUpListener.onSceneComplete(result, signUpData, exception);
					callbackDone = true;
				}
				// Only a successful login closes this scene; a cancel or failure leaves it open.
				if(result == RaveCallbackResult.RESULT_SUCCESSFUL)
				{
					finish(false);
				}
			}
		});
		scene.show();
	}
	
	public void useMergeConnectMethod(boolean use)
	{
		useMergeConnectMethod = use;
	}
	
	protected void connectBigFish()
	{
		// When a region check is active but the user never touched the picker or checkbox,
		// signUpData is created here; the birth year defaults to the current year and the pass
		// flag is not set.
		if((checkNewsletter || checkCOPPA) && signUpData == null)
		{
			signUpData = new BigFishSignUpData();
			
			if(checkCOPPA)
			{
				signUpData.birthYear = "" + currentYear;
			}
			else
			{
				signUpData.acceptedNewsletter = acceptedNewsletter;
			}
		}
		
		// A failed age check shows the eligibility alert, and its dismissal reports a cancel,
		// closes the scene and drops the cached password.
		if(checkCOPPA && !signUpData.passedCoppaCheck)
		{
			showErrorAlertDialog(new BigFishDialogScene.DismissHandler()
			{	
				@Override
				public void onDismiss(boolean confirmed)
				{
					doCallback(RaveCallbackResult.RESULT_CANCELED, null);
					finish(false);
					cachedPassword = null;
				}
			}, getLocalizedString("BFCoppaEligibility"));

			return;
		}
		
		BFIDConnectPlugin plugin = (BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish");
		// The plugin's cached token is cleared before the connect or login call starts.
		plugin.cacheToken(null);
		
		// On success both paths end in doPostLogin; on failure they only dismiss progress and log,
		// so the scene stays open.
		if(useMergeConnectMethod)
		{
			MidaLor.connectTo("BigFish", new RaveCompletionListener()
			{	
				@Override
				public void onComplete(RaveException exception)
				{
					if(exception == null)
					{
						doPostLogin();
					}
					else
					{
						MidaLor.getProgress().dismiss();
						RaveLog.e(TAG, exception.getMessage(), exception);
					}
				}
			});
		}
		else
		{
			MidaLor.loginWith("BigFish", new RaveCompletionListener()
			{
				@Override
				public void onComplete(RaveException exception)
				{
					if(exception == null)
					{
						doPostLogin();
					}
					else
					{
						MidaLor.getProgress().dismiss();
						RaveLog.e(TAG, exception.getMessage(), exception);
					}					
				}
			});
		}
	}
	
	private void setLastUsedEmailAddress(String addr)
	{
		// commit() writes the preference synchronously.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("LastUsedEmail", addr).commit();
	}
	
	private void doPostLogin()
	{
		MidaLor.getProgress().dismiss();
		
		// Reports success, closes the scene and clears the cached password so the next scene
		// starts empty.
		doCallback(RaveCallbackResult.RESULT_SUCCESSFUL, null);
		finish(false);
		cachedPassword = null;
	}
	
	/** The listener you are going to be notified about BigFish SignUp (this includes signin) passed/failure. */
	public void setListener(BigFishSignUpListener listener)
	{
		signUpListener = listener;
		
		// Also registers a base-scene listener that turns the scene's completion into a result: an
		// exception gives RESULT_ERROR, then canceled gives RESULT_CANCELED, otherwise
		// RESULT_SUCCESSFUL.
		setListener(new RaveSceneListener()
		{
			@Override
			public void onSceneComplete(boolean canceled, RaveException exception)
			{
				RaveCallbackResult result = null;
				
				if(exception != null)
				{
					result = RaveCallbackResult.RESULT_ERROR;
				}
				else if(canceled == true)
				{
					result = RaveCallbackResult.RESULT_CANCELED;
				}
				else
				{
					result = RaveCallbackResult.RESULT_SUCCESSFUL;
				}
				
				doCallback(result, exception);
			}
		});
	}
	
	
	/** The listener you are going to be notified about BigFish SignUp (this includes signin) passed/failure. */
	@Deprecated
	public void setSignUpListener(BigFishSignUpListener listener)
	{
		setListener(listener);
	}
	
	/**
	 * Notifies the listener at most once, passing signUpData and a null exception, and catches and
	 * logs anything the listener throws so the scene still closes.
	 */
	private void doCallback(RaveCallbackResult result, RaveException exception)
	{
		if(callbackDone == false && signUpListener != null)
		{
			callbackDone = true;
			
			try
			{
				//This could be either during sign up successful or store called during login, we also dont need exception here. 
				signUpListener.onSceneComplete(result, signUpData, null);
			}
			catch(Throwable t)
			{
				RaveLog.e(TAG, "An error occured inside the onSceneComplete() callback"
						+ " of " + signUpListener.getClass().getName()
						+ " listening to " + RaveSignUpEmailScene.TAG, t);
			}
		}
		
		//Always close
		callbackSceneComplete(false);
	}

	/**
	 * Only replaces the stored email; the field picks it up on the next view creation, and
	 * handleSignIn passes it to the login scene.
	 */
	public void setEmail(String email)
	{
		this.email = email;
	}
}
