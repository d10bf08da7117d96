package co.midalor.bigfishscenepack.ui.scene.impl.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.bigfishscenepack.ui.scene.BigFishDialogScene;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * Progress dialog scene that shows a status message and, only when a cancel callback is set, a
 * cancel button.
 */
public class BigFishProgressDialog extends BigFishDialogScene {
    /**
     * Unique fragment tag associated with this scene
     */
    public static final String FRAGMENT_TAG = BigFishProgressDialog.class.getName();
    /**
     * The designer specified name of the scene
     */
    public static final String SCENE_NAME							= "Progress";
	/**
	 * Filename for designing layout of progress widget scene
	 */
	public static final String PROGRESS_WIDGET_XML_FILE_NAME 		= "ProgressWidget.xml";
	/**
	 * Filename for styling the layout progress widget scene
	 */
	public static final String PROGRESS_WIDGET_CSS_FILE_NAME 		= "ProgressWidget.css";
	
	public static class Builder extends AbsPWidgetBuilder {
        public static final String PEGASUS_XML_TAG_NAME                 = "progress-widget";
    }
	
	private static final String TAG = BigFishProgressDialog.class.getSimpleName();
	
	private static final class OnClickListenerWrapper implements View.OnClickListener {
		private View.OnClickListener listener;
		
		@Override
		public final void onClick(View v) {
			if (listener != null) {
				listener.onClick(v);
			}
		}
	}
	
	/**
	 * One pair per dialog, so taps go to the dialog that was tapped.
	 */
	private OnClickListenerWrapper onCancelTapListener = new OnClickListenerWrapper();
	private OnClickListenerWrapper onDismissTapListener = new OnClickListenerWrapper();
	private static ViewGroup rootView;
	
	public static void initializeProgressDialog(Context context) {
	}
	
	/**
	 * Callback used by the dialog scene
	 */
	private RaveProgressDisplay.CancelHandler callback;
	/**
	 * Progress message
	 */
	private CharSequence message;
	/**
	 * True when the dialog is actively being displayed
	 */
	private boolean isActive;
	
	public BigFishProgressDialog(Activity activity) {
		super(activity);

		// The wrappers are registered before their listener is assigned; the null check in onClick
		// covers that gap.
		addOnTapListener("cancel", onCancelTapListener);
		addOnTapListener("dismiss", onDismissTapListener);
		
		onCancelTapListener.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onCancel();
				}
				
				finish(true);
			}
		};
		
		// Dismiss also reports onCancel to the callback, but closes with dismiss() instead of
		// finish(true).
		onDismissTapListener.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onCancel();
				}
				
				dismiss();
			}
		};
	}

	@Override
	public ViewGroup createDefaultRootView() {
		//
		// Load the root view
		//
		ViewGroup root = super.createDefaultRootView();
		//
		// Load in styles and Pegasus layout
		//
		if (root instanceof ViewGroup) {
			loadSceneXML("ModalWindowWidget.xml", root);
			applyCSS("ModalWindowWidget.css", root);
			// Setup other properties for gray-out background
			if (root.getChildCount() == 1) {
				View view = root.getChildAt(0);
				if (view != null) {
					// Clears the single child's background.
					view.setBackgroundColor(Color.TRANSPARENT);
				}
			}

			//
			// Load in Pegasus layout
			//
			View contentView = findViewByXMLId("content-view");
	        if (contentView instanceof ViewGroup) {
	        	ViewGroup contentViewGroup = (ViewGroup)contentView;
	        	onSetupContentView(contentViewGroup);
	        	hashTaggedIds(root);
	        	// Runs last because it looks up cancel-button and status-label by XML id, which
	        	// needs the content already set up.
	        	onSceneViewCreated(contentViewGroup);
			}
		}
		
		return root;
	}
	
	/**
	 * Dialogs are relatively immutable as many of their configuration options
	 * only make sense at construction time. Dialogs with options that can be
	 * changed at runtime must define the changable attributes as properties
	 * that can be manipulated. We expose additional properties in such a
	 * manner on a case-by-case basis
	 */
	public void setMessage(CharSequence message) {
		this.message = message;
		// Before the view exists the message is only stored; onSceneViewCreated applies it later.
		if (isActive) {
			updateMessage();
		}
	}
	
	public void setCallback(RaveProgressDisplay.CancelHandler callback) {
		this.callback = callback;
	}

	@Override
	protected String getXmlResourceFileName() {
		return PROGRESS_WIDGET_XML_FILE_NAME;
	}

	@Override
	protected String getCSSResourceFileName() {
		return PROGRESS_WIDGET_CSS_FILE_NAME;
	}
	
	@Override
	public void onSceneViewCreated(ViewGroup rootView) {
		isActive = true;

		View cancelButton = findViewByXMLId("cancel-button");
		if (cancelButton != null) {
		    // Visibility is fixed when the view is created, so the callback must be set first.
		    // INVISIBLE keeps the button's layout space.
		    cancelButton.setVisibility(callback != null ? View.VISIBLE : View.INVISIBLE);
		}
		
		updateMessage();
	}
	
    private void updateMessage() {
    	View view = findViewByXMLId("status-label");
    	if (view instanceof TextView) {
    		TextView tv = (TextView) view;
    		tv.setText(message);
    	} else {
    	    RaveLog.e(TAG, "Error finding status label");
    	}
    }
}
