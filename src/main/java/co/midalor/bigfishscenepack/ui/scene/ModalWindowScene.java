/*
 * Base for modal scenes. createDefaultRootView loads the shared ModalWindowWidget XML and CSS,
 * then fills the "content-view" group with the subclass's own XML and CSS and calls
 * onSceneViewCreated. Alert dialogs opened through showOkCancelDialog are recorded in dialogMetas
 * until a button or cancel removes them, and createDefaultRootView shows any still recorded again.
 * Construction also installs a global progress display whose single dialog lives in a static field
 * guarded by a static lock. show() wraps the scene in a SceneContextView after first noting
 * whether it is the root scene.
 */
package co.midalor.bigfishscenepack.ui.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.ui.scene.impl.dialog.BigFishProgressDialog;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class ModalWindowScene extends RaveSceneContext {
	private static final String TAG = ModalWindowScene.class.getSimpleName();
	private Activity activity;
	private boolean isRootScene; //Flag that will be true if this scene is first on the stack.

	public boolean isRootScene() {
		return isRootScene;
	}

	protected abstract String getXmlResourceFileName();

	protected abstract String getCSSResourceFileName();

	/**
	 * Subclasses may override this to change what a "handleBack" tap does; the constructor
	 * registers whatever it returns.
	 */
	protected View.OnClickListener getBackButtonListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
	}

	public ModalWindowScene(Activity activity) {
		super(activity);
		this.activity = activity;
		addOnTapListener("handleBack", getBackButtonListener());
		// Replaces the global MidaLor progress display on every construction, so the most
		// recently built scene's activity hosts progress dialogs.
		setupCustomProgressDisplay();
		// A "dismiss" tap here calls dismissAll() rather than finish(), unlike BigFishDialogScene.
		addOnTapListener("dismiss", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissAll();
			}
		});

		// An uninitialized scene pack is only logged; construction still completes.
		if(!BigFishScenePack.isScenePackInitialized()){
			RaveLog.e("Rave", "Unable to show scene.  Make sure the scene pack is initialized using an initialize " +
					"method in BigFishScenePack instead of calling an initialize method in MidaLor directly.");
		}

	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Keeps the activity field in step with a new context. A non-Activity context leaves the
	 * previous activity in place, and toPx, toDp and the progress display go on using it.
	 */
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns the first builder with this id whose class equals widgetClass exactly, so a subclass
	 * of widgetClass does not match; returns null when none matches.
	 */
	public AbsPWidgetBuilder findWidgetById(String id, Class widgetClass) {
		List<IXMLSceneConcreteViewBuilder> buildersList = (List) findBuildersById(id);
		for (IXMLSceneConcreteViewBuilder concreteViewBuilder : buildersList) {
			if(concreteViewBuilder.getClass().equals(widgetClass)){
				return (AbsPWidgetBuilder)concreteViewBuilder;
			}
		}
		return null;
	}

	@Override
	public ViewGroup createDefaultRootView() {
		ViewGroup rootView = super.createDefaultRootView();

		//The parent scene's xml is loaded and applied first, then the resource specific one.  This
		//allows modifying the parent scene without modifying the resource specific one.
		loadSceneXML("ModalWindowWidget.xml", rootView);
		applyCSS("ModalWindowWidget.css", rootView);

		// Subclass content is loaded only when "content-view" exists and is a ViewGroup; otherwise
		// onSetupContentView and onSceneViewCreated are skipped.
		View contentView = findViewByXMLId("content-view");
		if (contentView instanceof ViewGroup) {
			ViewGroup root = (ViewGroup) contentView;
			onSetupContentView(root);
			onSceneViewCreated(root);
		}

		// Dialogs still recorded, meaning opened earlier and never answered, are shown again on
		// the new view. The list is detached and the field nulled first, so each
		// showOkCancelDialog call re-records its dialog in a fresh list instead of adding to the
		// one being iterated.
		if (dialogMetas != null && dialogMetas.size() > 0) {
			ArrayList<DialogMeta> metas = dialogMetas;
			dialogMetas = null;
			for (DialogMeta meta : metas) {
				showOkCancelDialog(meta.dismissHandler, meta.okText, meta.cancelText, meta.msg);
			}
		}

		return rootView;
	}

	protected void onSetupContentView(ViewGroup sceneFragmentContentView) {
		loadSceneXML(getXmlResourceFileName(), sceneFragmentContentView);
		applyCSS(getCSSResourceFileName(), sceneFragmentContentView);
	}

	public abstract void onSceneViewCreated(ViewGroup sceneView);

	/**
	 * Routes both button clicks and a cancel of one alert to the DismissHandler, then runs removal
	 * so the dialog is no longer replayed.
	 */
	public static class DismissHandlerWrapper implements DialogInterface.OnClickListener,
			DialogInterface.OnCancelListener {
		private final BigFishDialogScene.DismissHandler dismissHandler;
		private Runnable removal;

		public DismissHandlerWrapper(BigFishDialogScene.DismissHandler dismissHandler, Runnable removal) {
			this.dismissHandler = dismissHandler;
			this.removal = removal;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (dismissHandler != null) {
				// BUTTON_POSITIVE gives canceled=false and BUTTON_NEGATIVE gives true.
				dismissHandler.onDismiss(which == DialogInterface.BUTTON_NEGATIVE);
			}
			if (removal != null) {
				removal.run();
			}
		}

		/**
		 * A cancel, such as the back key, reports true, the same as the negative button.
		 */
		public void onCancel(DialogInterface dialog) {
			if (dismissHandler != null) {
				dismissHandler.onDismiss(true);
			}
			if (removal != null) {
				removal.run();
			}
		}
	}

	/**
	 * Holds a dialog that is shown again after this scene's view is
	 * created
	 */
	private static class DialogMeta {
		private DialogMeta(BigFishDialogScene.DismissHandler dismissHandler, CharSequence okText, CharSequence cancelText,
				CharSequence... msg) {
			super();
			this.dismissHandler = dismissHandler;
			this.okText = okText;
			this.cancelText = cancelText;
			this.msg = msg;
		}

		private BigFishDialogScene.DismissHandler dismissHandler;
		private CharSequence okText;
		private CharSequence cancelText;
		private CharSequence[] msg;
	}

	/**
	 * Holds dialogs that have been shown and not yet answered. It is null until the first dialog
	 * and is nulled again while createDefaultRootView replays them.
	 */
	private ArrayList<DialogMeta> dialogMetas;

	// These methods show ONLY one button
	public void showErrorAlertDialog(CharSequence... msg) {
		showErrorAlertDialog(null, msg);
	}

	public void showErrorAlertDialog(BigFishDialogScene.DismissHandler dismissHandler, CharSequence... msg) {
		showOkCancelDialog(dismissHandler, "Ok", null, msg);
	}

	public void showMessageAlertDialog(CharSequence... msg) {
		showMessageAlertDialog(null, msg);
	}

	/**
	 * The error and message variants both build a single "Ok" button.
	 */
	public void showMessageAlertDialog(BigFishDialogScene.DismissHandler dismissHandler, CharSequence... msg) {
		showOkCancelDialog(dismissHandler, "Ok", null, msg);
	}

	// * A null cancelText string does not show the cancel button
	public void showOkCancelDialog(BigFishDialogScene.DismissHandler dismissHandler, CharSequence okText, CharSequence cancelText,
			CharSequence... msg) {
		if (dialogMetas == null) {
			dialogMetas = new ArrayList<DialogMeta>();
		}

		// The dialog is recorded before it is shown so it can be replayed on recreation; the
		// removal runnable below takes it out once it is answered.
		final DialogMeta meta = new DialogMeta(dismissHandler, okText, cancelText, msg);
		dialogMetas.add(meta);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		if (msg.length > 1) {/** Create a list if there is more than one message **/
			CharSequence[] newStrings = new CharSequence[msg.length];
			for (int i = 0; i < msg.length; i++) {
				// Each message goes through getLocalizedString and then HTML parsing; a null
				// lookup becomes an empty row.
				CharSequence cur = getLocalizedString(msg[i]);

				if (cur != null) {
					newStrings[i] = Html.fromHtml(cur.toString());
				}
				else {
					newStrings[i] = "";
				}
			}

			builder.setItems(newStrings, null);
		}
		else if (msg.length == 1) {/** Else create a text view **/
			// add padding to the textview
			String message = msg[0].toString();
			TextView textView = new TextView(getContext());
			// Sets 10dp padding on every side; at densityDpi 320, toPx gives 20px.
			int padding = (int) toPx(10);
			textView.setPadding(padding, padding, padding, padding);

			CharSequence cur = getLocalizedString(message);
			if (cur != null) {
				textView.setText(Html.fromHtml(cur.toString()));
			}
			else {
				textView.setText("");
			}
			// LinkMovementMethod makes links in the parsed HTML tappable.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setClickable(true);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			builder.setView(textView);
		}

		// With zero messages neither a list nor a view is set, so the dialog has only buttons. One
		// wrapper serves the positive button, the negative button and cancel.
		DismissHandlerWrapper delegate = new DismissHandlerWrapper(dismissHandler, new Runnable() {
			@Override
			public void run() {
				dialogMetas.remove(meta);
			}
		});

		builder.setPositiveButton(getLocalizedString(okText), delegate);
		if (cancelText != null) {
			builder.setNegativeButton(getLocalizedString(cancelText), delegate);
		}
		builder.setOnCancelListener(delegate);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Scales by densityDpi/160: at 240 dpi, 10dp gives 15px; toDp divides by the same factor.
	 */
	public float toPx(float dp) {
		final Resources resources = getActivity().getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	public float toDp(float px) {
		final Resources resources = getActivity().getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}

	//Used for synchronization in created anonymous class.
	private static  Object mutex = new Object();

	/**
	 * Installs on MidaLor a display that posts every call to the UI thread of this scene's current
	 * activity. Every instance shares the one static dialog field.
	 */
	private void setupCustomProgressDisplay(){
		MidaLor.setProgressDisplay(new RaveProgressDisplay(){

			@Override
			public void dismiss() {
				synchronized (mutex){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(dialog != null){
								dialog.finish();
							}
							dialog = null;
						}
					});
				}
			}

			@Override
			public void setMessage(final CharSequence message) {
				synchronized (mutex){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(dialog != null){
								dialog.setMessage(getLocalizedString(message));
							}
						}
					});
				}
			}

			@Override
			public void show(final CharSequence message, final CancelHandler callback) {
				synchronized (mutex){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A new dialog is built when none exists or its view is no longer in a
							// window. Otherwise the dialog already showing is reused with the
							// current activity and the new message.
							boolean needToShow = dialog == null || dialog.getView() == null || !dialog.getView().isInWindow();
							if(needToShow){
								dialog = new BigFishProgressDialog(getActivity());
							} else {
								dialog.setContext(getActivity());
							}
							dialog.setMessage(getLocalizedString(message));
							// When the progress scene completes, the static field is cleared so
							// the next show builds a fresh dialog.
							dialog.setListener(new RaveSceneListener() {
								@Override
								public void onSceneComplete(boolean canceled, RaveException error) {

									synchronized (mutex){
										dialog = null;
									}
								}
							});

							dialog.setCallback(callback);


							// Only a newly built dialog is attached to a window; a reused one is
							// already showing.
							if(needToShow){
								showSceneContextDialog(dialog);
							}
						}
					});

				}
				}
		});

	}

	/**
	 * Shared by every ModalWindowScene's progress display; it is set on the UI thread and cleared
	 * under mutex on completion.
	 */
	private static BigFishProgressDialog dialog;

	/**
	 * Links a dialog-mode SceneContextView and the scene to each other, then shows the view
	 * centered at wrap-content size.
	 */
	private void showSceneContextDialog(RaveSceneContext sceneContext) {

		final SceneContextView view = new SceneContextView(getActivity());
		view.setIsDialog(true);
		view.setSceneContext(sceneContext);
		sceneContext.setSceneContextView(view);
		FrameLayout.LayoutParams layoutParams = createWindowManagerLayoutParams(activity);
		view.setSceneLayoutParams(layoutParams);

		view.show();
	}

	/**
	 * Both helpers pass a string key that showOkCancelDialog resolves through getLocalizedString.
	 */
	protected void showNoConnectionDialog(){
		showErrorAlertDialog("RSNoInternetConnectionErrorStr");
	}

	protected void showServerUnavailableDialog(){
		showErrorAlertDialog("BFServerUnavailableStr");
	}

	private static FrameLayout.LayoutParams createWindowManagerLayoutParams(Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		return params;
	}

	public void show(){
		// Computed before this scene's view is shown, from whether any non-dialog view is already
		// on top.
		isRootScene = MidaLor.getManager().getSceneViewManager().getTopNonDialogView() == null;
		SceneContextView sceneContextView = new SceneContextView(getActivity());
		sceneContextView.setSceneContext(this);
		setSceneContextView(sceneContextView);
		sceneContextView.show();
	}

}
