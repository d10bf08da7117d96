/*
 * Abstract base for dialog scenes that load a subclass's XML and CSS into a content view and call
 * finish() on a "dismiss" tap. An optional DismissHandler is told about the close when the scene
 * stops in a finished state. The activity field follows the latest Activity context passed to
 * setContext.
 */
package co.midalor.bigfishscenepack.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.RaveSceneContext;

public abstract class BigFishDialogScene extends RaveSceneContext {
	protected DismissHandler dismissHandler;

	public static interface DismissHandler {
		/**
		 * @param canceled
		 *            will be false if the user selected OK, otherwise true
		 */
		void onDismiss(boolean canceled);
	}

	protected abstract String getXmlResourceFileName();

	protected abstract String getCSSResourceFileName();

	protected void onSetupContentView(ViewGroup sceneFragmentContentView) {
		loadSceneXML(getXmlResourceFileName(), sceneFragmentContentView);
		applyCSS(getCSSResourceFileName(), sceneFragmentContentView);
	}


	private Activity activity;

	/**
	 * This constructor leaves dismissHandler null, so onStop reports nothing to any handler.
	 */
	@SuppressWarnings("deprecation")
	public BigFishDialogScene(Activity activity) {
		super(activity);
		this.activity = activity;

		addOnTapListener("dismiss", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public BigFishDialogScene(Activity activity, DismissHandler dismissHandler) {
		super(activity);
		this.activity = activity;
		this.dismissHandler = dismissHandler;
		addOnTapListener("dismiss", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The handler fires only when isFinished() is true at stop time, and it always gets
	 * canceled=true; a stop without finishing reports nothing.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (isFinished()) {
			if (dismissHandler != null) {
				dismissHandler.onDismiss(true);
			}
		}
	}

	@Override
	public ViewGroup createDefaultRootView() {
		return super.createDefaultRootView();
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * A non-Activity context keeps the previous activity in place.
	 */
	@Override
	public void setContext(Context context) {
		super.setContext(context);
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
	}

	public abstract void onSceneViewCreated(ViewGroup sceneView);


	public void dismiss() {
		finish(false);
	}

	public void showErrorAlertDialog(String... msg) {
	}
}
