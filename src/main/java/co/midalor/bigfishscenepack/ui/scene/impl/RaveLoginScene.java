/*
 * Shows a login form that checks the email and password locally, then starts a BigFish login
 * through the authentication manager. Facebook and Google+ widgets can also start a login. While
 * the scene is resumed, an authenticator set on the BigFish plugin looks up the account and signs
 * in through SusiAPI, and it reports the outcome to the plugin's ResultHandler. Every login
 * completion goes through onLoginWidgetCompletion. A success then passes through doPostLogin and
 * callbackSuccess, which close the scene. The static email is shared by every instance of this
 * scene, and the callbackDone and postLoginDone flags keep the listener and the post-login step
 * from firing twice.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BFIDConnectPlugin;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.susi.listener.ForgotPasswordListener;
import co.midalor.bigfishscenepack.susi.listener.SignInListener;
import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.ui.scene.BigFishDialogScene;
import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.widget.facebook.FacebookLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.gplus.GplusLoginWidgetBuilder;
import co.midalor.util.logger.RaveLog;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The login scene provides UI for sign in using Rave's "social sign in" (akin
 * to Facebook, Google+...) as well as account sign in/up using BigFish as "3rd
 * party."
 */
public class RaveLoginScene extends ModalWindowScene {
	private static final String TAG = RaveLoginScene.class.getSimpleName();

	public static final String SCENE_NAME = "Login";
	
	/**
	 * True once signUpListener has received a result, from the sign-up scene or from
	 * callbackSuccess. The scene listener installed in setListener checks it so the listener does
	 * not also get a cancel or error report. It is reset to false each time the view is created.
	 */
	private boolean callbackDone = false;
	private BigFishSignUpListener signUpListener;

	/**
	 * Makes doPostLogin act only once per start. It is set on the first call and cleared again in
	 * onStart.
	 */
	private boolean postLoginDone = false;

	/**
	 * Set after a password reset request succeeds, so that onSceneViewCreated applies
	 * showForgotPwText again when the view is rebuilt.
	 */
	private boolean forgotPwUsed;

	private EditText emailField;
	/**
	 * Static, so its value outlives any one scene and is seen by later instances. The second
	 * constructor, the tap handlers, onPause and doPostLogin write it. The authenticator and
	 * showSignUp read it, and it takes priority when the email field is prefilled.
	 */
	private static String email;
	private EditText passwordField;
	/**
	 * Filled from onPause like email, but kept by this scene only; it refills the password field
	 * when this scene's view is created again.
	 */
	private String pw;
	private TextView emailLabel;
	private TextView passwordLabel;
	private ImageView emailBackground;
	private ImageView passwordBackground;
	private View emailWarning;
	private View passwordWarning;

	/**
	 * Taken from the email field's text color when the view is created. highlightErrors restores
	 * both fields to this color when an error clears.
	 */
	private int fieldColor;
	/**
	 * Both error flags stay set after the dialog closes, so a rebuilt view shows the same
	 * highlighting again.
	 */
	private boolean emailError;
	private boolean passwordError;

	/**
	 * Created on the thread that constructs the scene. Error dialogs and the post-login step are
	 * posted through it so they run on that thread's looper.
	 */
	final Handler mHandler = new Handler();

	protected View backButtonView;

	@Override
	protected String getXmlResourceFileName() {
		return "LoginScene.xml";
	}

	@Override
	protected String getCSSResourceFileName() {
		return "LoginScene.css";
	}

	/**
	 * Throws RaveAlreadyAuthenticatedException if a user is already authenticated. The tap
	 * handlers are registered here, before any view exists, and they only read the fields when
	 * clicked.
	 */
	public RaveLoginScene(Activity activity) {
		super(activity);
		if (MidaLor.isAuthenticated()) {
			throw new RaveAlreadyAuthenticatedException();
		}
		addOnTapListeners();
	}
	
	public RaveLoginScene(Activity activity, String email) {
		super(activity);
		if (MidaLor.isAuthenticated()) {
			throw new RaveAlreadyAuthenticatedException();
		}
		addOnTapListeners();
		// Writing the static field also changes the prefill for later instances until something
		// else overwrites it.
		RaveLoginScene.email = email;
	}

	/**
	 * When a field is in error, its text turns red, its warning shows, and its label and
	 * background hide. When it is valid, the reverse happens. It uses views bound in
	 * onSceneViewCreated.
	 */
	private void highlightErrors() {
		int color = emailError ? Color.RED : fieldColor;
		emailField.setTextColor(color);
		emailLabel.setVisibility(emailError ? View.INVISIBLE : View.VISIBLE);
		emailBackground
				.setVisibility(emailError ? View.INVISIBLE : View.VISIBLE);
		emailWarning.setVisibility(emailError ? View.VISIBLE : View.INVISIBLE);

		color = passwordError ? Color.RED : fieldColor;
		passwordField.setTextColor(color);
		passwordLabel
				.setVisibility(passwordError ? View.INVISIBLE : View.VISIBLE);
		passwordBackground
				.setVisibility(passwordError ? View.INVISIBLE : View.VISIBLE);
		passwordWarning.setVisibility(passwordError ? View.VISIBLE
				: View.INVISIBLE);
	}

	protected void addOnTapListeners() {
		addOnTapListener("loginWithEmail", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, the server-unavailable dialog is shown and no field checks run.
				if (!MidaLor.isNetworkAvailable(getActivity())) {
					showServerUnavailableDialog();
				} else {
					email = emailField.getText().toString();
					ArrayList<CharSequence> errors = new ArrayList<CharSequence>();
					emailError = false;
					// Both fields are always checked, so one dialog can list an email error and a
					// password error together.
					if (email.isEmpty()) {
						emailError = true;
						errors.add(getLocalizedString("RSNoEmailErrorStr"));
					} else if (!BFIDConnectPlugin.isValidEmail(email)) {
						emailError = true;
						errors.add(getLocalizedString("RSEmailAddressErrorStr"));
					}

					passwordError = false;
					String password = passwordField.getText().toString();
					if (password.length() == 0) {
						passwordError = true;
						errors.add(getLocalizedString("RSNoPasswordErrorStr"));
					} else if (password.length() < 5
							|| password.length() > 12) {
						passwordError = true;
						errors.add(getLocalizedString("RSPasswordErrorStr"));
					}

					// Runs even when nothing is wrong, which clears red text left from an earlier
					// failed try.
					highlightErrors();

					if (errors.size() > 0) {
						showErrorAlertDialog(errors.toArray(new CharSequence[errors
								.size()]));
						return;
					}

					loginWithBigFish();
				}
			}
		});

		addOnTapListener("signUp", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSignUp();
			}
		});


		// Only a well-formed email reaches the confirmation dialog. Its dismiss handler reads the
		// static email when the dialog closes, and it sends the reset request only if the dialog
		// was not canceled.
		addOnTapListener("handleForgot", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = emailField.getText().toString();
				if (!BFIDConnectPlugin.isValidEmail(email)) {
					if (email.isEmpty()) {
						showErrorAlertDialog(getLocalizedString("RSNoEmailErrorStr"));
					} else {
						showErrorAlertDialog(getLocalizedString("RSEmailAddressErrorStr"));
					}
				} else {
					BigFishDialogScene.DismissHandler handler = new BigFishDialogScene.DismissHandler() {
						@Override
						public void onDismiss(boolean canceled) {
							if (!canceled) {
								sendForgotPasswordRequest(email);
							}
						}
					};
					showOkCancelDialog(handler, "OK", "Cancel", getLocalizedString("RSConfirmResetPassword"));
				}
			}
		});
	}

	/**
	 * Opens the sign-up scene prefilled with the shared email. Its result goes on to
	 * signUpListener and sets callbackDone, so this scene's own completion will not report again.
	 * This scene closes with finish(false) only when sign-up succeeds.
	 */
	private void showSignUp() {
		RaveSignUpEmailScene scene = new RaveSignUpEmailScene(getActivity(), email);
		scene.setListener(new BigFishSignUpListener() {
			@Override
			public void onSceneComplete(RaveCallbackResult result,
					BigFishSignUpData bigFishSignUpData, RaveException e) {
				if (signUpListener != null) {
					callbackDone = true;
					signUpListener.onSceneComplete(result, bigFishSignUpData, e);
				}
				if (result == RaveCallbackResult.RESULT_SUCCESSFUL) {
					finish(false);
				}
			}
		});
		scene.show();
	}
	
	private void sendForgotPasswordRequest(String email) {
		// The cancel handler only logs. The progress display stays up until the response handler
		// dismisses it.
		MidaLor.getProgress().show("Sending email...", new RaveProgressDisplay.CancelHandler() {
			@Override
			public void onCancel() {
				RaveLog.e(TAG, "Unimplemented cancel handler");
			}
		});
		
		SusiAPI.getInstance().forgotPassword(email,
				new ForgotPasswordListener() {
					@Override
					public void onResponse(ForgotPasswordResponse response,
							SocketTimeoutException timeoutException) {

						MidaLor.getProgress().dismiss();

						// The response is checked in this order: a timeout shows server
						// unavailable, a success marks the reset as used, a null response shows
						// the no-internet message, and any other response shows an error with the
						// server's localized msg, or nothing after "Error: " when none is given.
						if (timeoutException != null) {
							showServerUnavailableDialog();
							return;
						}

						if (response != null && response.success) {
							forgotPwUsed = true;
							showForgotPwText();
							showMessageAlertDialog(getLocalizedString("RSForgotPasswordHelp2"));
						} else {
							if (response == null) {
								showMessageAlertDialog(getLocalizedString("RSNoInternetConnectionErrorStr"));
							} else {
								showErrorAlertDialog(getLocalizedString("Error")
										+ ": "
										+ (response.forgotPassword == null ? ""
												: getLocalizedString(response.forgotPassword.msg)));
							}
						}
					}
				});
	}

	/**
	 * Clears the typed password and hides the forgot-password label if the layout has one.
	 */
	private void showForgotPwText() {
		passwordField.setText("");
		View forgotPassword = findViewByXMLId("forgot-password-label");
		if (forgotPassword != null)
			forgotPassword.setVisibility(View.INVISIBLE);
	}

	protected void loginWithBigFish() {
		// The cast expects the plugin registered under "BigFish" to be a BFIDConnectPlugin. Its
		// cached token is cleared so the login does not reuse older credentials.
		BFIDConnectPlugin connectPlugin = (BFIDConnectPlugin) MidaLor.authenticationManager
				.getConnectPlugin("BigFish");
		// Clear cached credentials before logging in.
		connectPlugin.cacheToken(null);
		MidaLor.authenticationManager.loginWith("BigFish", new RaveCompletionListener() {
			@Override
			public void onComplete(RaveException e) {
				// The BigFish login ends in the same handler as the social widgets, with "BigFish"
				// as the plugin key.
				onLoginWidgetCompletion("BigFish", e);
			}
		});
	}
	
	/**
	 * Returns the name of the first device account that matches Android's email address pattern.
	 * It returns null when no account matches.
	 */
	private String getDefaultEmailAddress() {
	    final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	    Account[] accounts = AccountManager.get(getActivity()).getAccounts();
	    for (Account account : accounts) {
	        if (emailPattern.matcher(account.name).matches()) {
	            return account.name;
	        }
	    }
	    return null;
	}

	/**
	 * Binds every view each time the scene view is created. The back button shows only when this
	 * is not the root scene, and the scene icon shows only when it is the root.
	 */
	@Override
	public void onSceneViewCreated(ViewGroup sceneView) {
		View backButton = findViewByXMLId("back-button");
		View icon = findViewByXMLId("scene-icon");
		emailWarning = findViewByXMLId("login-email-warning");
		passwordWarning = findViewByXMLId("login-password-warning");

		boolean rootScene = isRootScene();
		if (backButton != null)
			backButton.setVisibility(rootScene ? View.INVISIBLE : View.VISIBLE);
		if (icon != null)
			icon.setVisibility(rootScene ? View.VISIBLE : View.INVISIBLE);

		emailLabel = (TextView) findViewByXMLId("login-email-label");
		passwordLabel = (TextView) findViewByXMLId("login-password-label");

		emailBackground = (ImageView) findViewByXMLId("login-email-bg");
		passwordBackground = (ImageView) findViewByXMLId("login-password-bg");
		final Button signupButton = (Button) findViewByXMLId("signup-button");

		emailField = (EditText) findViewByXMLId("login-email-field");
		if (emailField == null) {
			RaveLog.e(TAG, "No email field with XML ID login-email found");
		} else {
			fieldColor = emailField.getCurrentTextColor();
			// The email is prefilled from the shared static email first, then the plugin's last
			// used address, then a device account.
			if (email != null) {
				emailField.setText(email);
			} else {
				String lastEmail = BFIDConnectPlugin.getLastUsedEmailAddress();
				if (lastEmail == null) {
					lastEmail = getDefaultEmailAddress();
				}
				emailField.setText(lastEmail);
			}

			emailField.setInputType(EditorInfo.TYPE_CLASS_TEXT
					| EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					| EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			emailField
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Tab or the Next action moves focus to the password field. Returning
							// false still lets the default editor handling run.
							if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_TAB)
									|| (actionId == EditorInfo.IME_ACTION_NEXT)) {
								passwordField.requestFocus();
							}
							return false;
						}
					});

			emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}

		passwordField = (EditText) findViewByXMLId("login-password-field");
		if (passwordField == null) {
			RaveLog.e(TAG,
					"No passwword field with XML ID login-password-field found");
		} else {
			if (pw != null) {
				passwordField.setText(pw);
			}

			// Keep the original typeface, which the password input type would replace
			Typeface tf = passwordField.getTypeface();
			passwordField.setInputType(EditorInfo.TYPE_CLASS_TEXT
					| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
					| EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			passwordField.setTypeface(tf);

			passwordField
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Enter or the Done action clicks the view with XML id signup-button.
							// The Previous action moves focus back to the email field.
							if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
									|| (actionId == EditorInfo.IME_ACTION_DONE)) {
								signupButton.performClick();
							} else if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
								emailField.requestFocus();
							}
							return false;
						}
					});
			passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}

		View helpText = findViewByXMLId("help-text");
		if (helpText != null) {
			helpText.setVisibility(View.INVISIBLE);
		}

		// Applies the saved reset and error state to the newly built views.
		if (forgotPwUsed) {
			showForgotPwText();
		}

		if (emailError || passwordError) {
			highlightErrors();
		}

		// A new view starts with no result delivered, so the scene listener may report a cancel or
		// error again.
		callbackDone = false;

		// Both widgets are optional. Each one sends its completion to the shared handler with its
		// own plugin key name.
		final FacebookLoginWidgetBuilder fbLoginWidget = (FacebookLoginWidgetBuilder) findWidgetById("sign-in-with-facebook-widget", 
				FacebookLoginWidgetBuilder.class);
		final GplusLoginWidgetBuilder gplusLoginWidget = (GplusLoginWidgetBuilder) findWidgetById("sign-in-with-gplus-widget", GplusLoginWidgetBuilder.class);
		
		if (fbLoginWidget != null) {
			fbLoginWidget.setCompletionListener(new RaveCompletionListener() {
				@Override
				public void onComplete(RaveException e) {
					onLoginWidgetCompletion("Facebook", e);
				}
			});
		}
		if (gplusLoginWidget != null) {
			gplusLoginWidget.setCompletionListener(new RaveCompletionListener() {
				@Override
				public void onComplete(RaveException e) {
					onLoginWidgetCompletion("Google+", e);					
				}
			});
		}
	}

	/**
	 * On success, it runs doPostLogin. A no-network error posts its dialog through mHandler. A
	 * cancel does nothing. A configuration error shows its localized message. For error codes 442
	 * and 445, closing the dialog logs the BigFish plugin out and then runs doPostLogin with the
	 * original key. Any other exception shows nothing.
	 */
	private void onLoginWidgetCompletion(final String pluginKeyName, RaveException e) {
		if (e == null) {
			doPostLogin(pluginKeyName);
		} else if (e instanceof RaveNoNetworkException) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showErrorAlertDialog("Network connection not found");
				}
			});
		} else if (e instanceof RaveCanceledException) {
			// Nothing, the sign-in process was explicitly canceled
		} else if (e instanceof RavePluginConfigurationException) {
			showErrorAlertDialog(e.getLocalizedMessage());
		} else if (e.getErrorCode() == 442
				|| e.getErrorCode() == 445) {
			showErrorAlertDialog(new BigFishDialogScene.DismissHandler() {
				@Override
				public void onDismiss(boolean canceled) {
					RaveConnectPlugin connectPlugin = (RaveConnectPlugin) MidaLor.authenticationManager
							.getConnectPlugin("BigFish");
					connectPlugin.logOut();
					doPostLogin(pluginKeyName);
				}
			}, getLocalizedString("BFAccountAlreadyConnectedToAnotherRaveAccount"));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clears the guard so a restarted scene can finish a login again.
		postLoginDone = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the authenticator installed in onResume and saves both fields for the next view.
		BFIDConnectPlugin plugin = (BFIDConnectPlugin) MidaLor.authenticationManager
				.getConnectPlugin("BigFish");
		if (plugin != null) {
			plugin.setAuthenticator(null);
		}

		// The email goes into the static field, so the authenticator and later instances use what
		// was last typed.
		if (emailField != null)
			email = emailField.getText().toString();

		if (passwordField != null)
			pw = passwordField.getText().toString();
	}

	@Override
	public void onResume() {
		// Installs the BigFish authenticator each time the scene resumes, and onPause removes it.
		// When no network is available, authenticate returns without calling the handler.
		super.onResume();

		RaveLog.i(TAG, "onResume");

		BFIDConnectPlugin plugin = (BFIDConnectPlugin) MidaLor.authenticationManager
				.getConnectPlugin("BigFish");
		if (plugin != null) {
			plugin.setAuthenticator(new BFIDConnectPlugin.Authenticator() {

				@Override
				public void authenticate(final BFIDConnectPlugin.Authenticator.ResultHandler handler) {
					if (!MidaLor.isNetworkAvailable(MidaLor.getManager().getCurrentActivity()))
						return;

					// The lookup uses the shared static email, which the loginWithEmail tap set
					// from the field. The password is read from the field only when the lookup
					// answers.
					MidaLor.usersManager.checkThirdPartyAccountExists(email,
							new RaveUsersManager.RaveAccountExistsListener() {

								@Override
								public void onComplete(boolean accountExists,
										boolean hasPassword, RaveException exception) {

									// A failed lookup tells the handler it failed and shows the
									// server-unavailable dialog.
									if (exception != null) {
										handler.onFailed(getLocalizedString("BFServerUnavailableStr").toString());
										showServerUnavailableDialog();
										return;
									}

									String password = passwordField.getText().toString();

									// A missing account, or an account with no password, shows a
									// prompt. When the prompt closes, the handler is told the
									// login failed and the sign-up scene opens.
									if (!accountExists || !hasPassword) {
										showErrorAlertDialog(
												new BigFishDialogScene.DismissHandler() {
													@Override
													public void onDismiss(
															boolean canceled) {
														handler.onFailed(getLocalizedString("RSPleaseCreatePrompt")
																.toString());

														showSignUp();
													}
												},
												getLocalizedString("RSPleaseCreatePrompt"));
									} else if (accountExists) {
										SusiAPI.getInstance().signIn(email,
												password, new SignInListener() {

													@Override
													public void onResponse(
															SignInResponse response,
															SocketTimeoutException timeoutException) {
														// A timeout dismisses the progress display, fails
														// the handler and shows the server-unavailable
														// dialog. A null response fails the handler with the
														// no-internet message.
														if (timeoutException != null) {
															MidaLor.getProgress().dismiss();
															handler.onFailed(getLocalizedString("BFServerUnavailableStr").toString());
															showServerUnavailableDialog();
															return;
														}

														if (response == null) {
															handler.onFailed(getLocalizedString("RSNoInternetConnectionErrorStr").toString());
															showErrorAlertDialog(getLocalizedString("RSNoInternetConnectionErrorStr"));
															return;
														}

														// On success, the token, email and user name go to
														// the handler. On failure, the handler gets the
														// validation text, and the dialog lists whichever of
														// the email_login and pass messages are non-empty.
														if (response.success) {
															handler.onAuthenticated(
																	response.usertoken,
																	response.useremail,
																	response.username);
														} else {
															String validationText = response.getValidationText();
															handler.onFailed(validationText);
															List<String> errors = new ArrayList<String>();
															if (response.email_login != null && !response.email_login.msg.isEmpty()) {
																errors.add(response.email_login.msg);
															}
															if (response.pass != null && !response.pass.msg.isEmpty()) {
																errors.add(response.pass.msg);
															}
															showErrorAlertDialog(errors.toArray(new String[errors.size()]));
														}
													}
												});
									}
								}
							});
				}
			});
		}
	}

	/**
	 * getSceneName
	 * 
	 * @return the name of the scene
	 */
	protected String getSceneName() {
		// The name appears in the log messages written when a listener callback throws.
		return SCENE_NAME;
	}

	/**
	 * The first call posts the success callback, closes the scene, and then sets the shared email
	 * to the plugin's last used address. The flag is set before the posted runnable runs, so a
	 * second completion that arrives in between is ignored as well.
	 */
	private void doPostLogin(final String pluginKeyName) {
		if (!postLoginDone) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callbackSuccess(pluginKeyName, false);
					finish();

					email = BFIDConnectPlugin.getLastUsedEmailAddress();
				}
			});
		}
		postLoginDone = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * setListener
	 * 
	 * set the listener for sign up complete/cancel callbacks
	 * 
	 * @param listener
	 *            the BigFishSignUpListener object that will have its
	 *            onSceneComplete function called when the sign up is completed
	 *            or canceled
	 */
	public void setListener(BigFishSignUpListener listener) {
		// Stores the listener and registers a scene listener in its place. When the scene
		// completes and no result has been delivered yet, it reports RESULT_CANCELED if there is
		// no exception and RESULT_ERROR otherwise, with null sign-up data. Anything the listener
		// throws is logged and not passed on.
		this.signUpListener = listener;
		setListener(new RaveSceneListener() {
			@Override
			public void onSceneComplete(boolean canceled, RaveException exception) {
				if (!callbackDone && signUpListener != null) {
					try {
						signUpListener.onSceneComplete(exception == null ? RaveCallbackResult.RESULT_CANCELED : 
							RaveCallbackResult.RESULT_ERROR, null, exception);
					} catch (Throwable t) {
						RaveLog.e(TAG, 
								"An error occurred inside the onSceneComplete() callback of " + 
								listener.getClass().getName() + 
								" listening to " + getSceneName(), 
								t);
					}
				}
			}
		});
	}

	/**
	 * setSignUpListener
	 * 
	 * @deprecated Use {@link #setListener(BigFishSignUpListener)} instead.
	 * 
	 * set the listener for sign up complete/cancel callbacks
	 * 
	 * @param listener
	 *            the BigFishSignUpListener object that will have its
	 *            onSceneComplete function called when the sign up is completed
	 *            or canceled
	 */
	@Deprecated
	public void setSignUpListener(BigFishSignUpListener listener) {
		setListener(listener);
	}

	/**
	 * callbackSuccess
	 * 
	 * @param pluginKeyName
	 *            the name string of the plugin that is connecting
	 * @param isNewUser
	 *            whether the user is new for the plugin connecting
	 */
	protected void callbackSuccess(String pluginKeyName, boolean isNewUser) {
		// callbackDone is set first, so the scene listener from setListener stays silent if it
		// runs after this success. The listener gets RESULT_SUCCESSFUL with null data and no
		// exception. isNewUser is not read.
		callbackDone = true;
		if (signUpListener != null) {
			try {
				signUpListener.onSceneComplete(
						RaveCallbackResult.RESULT_SUCCESSFUL, null, null);
			} catch (Throwable t) {
				RaveLog.e(TAG, 
						"An error occurred inside the onSceneComplete() callback of " + 
						signUpListener.getClass().getName() + 
						" listening to " + getSceneName(), 
						t);
			}
		}
		callbackSceneComplete(false);
	}

}
