/*
 * Lets the player connect friends from three sources: Facebook, Google+ and the phonebook. The
 * constructor registers three tap listeners and creates one controller per source.
 * onSceneViewCreated then finds each source's widget in the XML and binds it to this scene and its
 * controller. A tap toggles the matching widget only when the network is available; otherwise the
 * no-connection dialog is shown.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveConnectFriendsController;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;

public class FindFriendsScene extends ModalWindowScene {

	private static final String TAG = FindFriendsScene.class.getSimpleName();
	
	public final static String SCENE_NAME = "FindFriends";
	
	private RaveConnectFriendsWidget facebookConnectWidget;
	private RaveConnectFriendsWidget gPlusConnectWidget;
	private RaveConnectFriendsWidget phoneBookWidget;
	
	private RaveConnectFriendsController facebookController;
	private RaveConnectFriendsController gPlusController;
	private RaveConnectFriendsController phoneBookController;
	
	public FindFriendsScene( Activity activity ) {
		super( activity );
		// The listeners are registered here, but the widget fields they toggle are only assigned
		// in onSceneViewCreated. A tap therefore needs the view to be created and the widget id to
		// be present in the XML.
		addOnTapListeners();
		
		// The controllers are built once per scene, each from its source label. They are bound
		// again to the widgets each time onSceneViewCreated runs.
		facebookController = new RaveConnectFriendsController( "Facebook" );
		gPlusController = new RaveConnectFriendsController( "Google+" );
		phoneBookController = new RaveConnectFriendsController( "Phonebook" );
	}
	
	@Override
	protected String getXmlResourceFileName() {
		return "FindFriendsScene.xml";
	}

	@Override
	protected String getCSSResourceFileName() {
		return "FindFriendsScene.css";
	}
	
	@Override
	public void onSceneViewCreated(ViewGroup rootView) {
		facebookConnectWidget = (RaveConnectFriendsWidget) findWidgetById("facebook-connect-widget", RaveConnectFriendsWidget.class);
		if( facebookConnectWidget != null ) {
			// Passes this scene and the Facebook controller, with null as the third argument. The
			// Google+ and phonebook widgets are bound the same way.
			facebookConnectWidget.init( this, facebookController, null );
		}
		
		gPlusConnectWidget = (RaveConnectFriendsWidget) findWidgetById("gplus-connect-widget", RaveConnectFriendsWidget.class);
		if( gPlusConnectWidget != null ) {
			gPlusConnectWidget.init( this, gPlusController, null );
		}
		
		phoneBookWidget = (RaveConnectFriendsWidget) findWidgetById("phone-book-connect-widget", RaveConnectFriendsWidget.class);
		if( phoneBookWidget != null ) {
			phoneBookWidget.init( this, phoneBookController, null );
		}
	}
	
	private void addOnTapListeners() {
		addOnTapListener("toggleFacebook", getFacebookToggleListener());
		addOnTapListener("toggleGPlus", getGplusToggleListener());
		addOnTapListener("togglePhonebook", getPhoneBookToggleListener());
	}
	
	private View.OnClickListener getGplusToggleListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked at tap time, so an offline tap shows the dialog and
				// leaves the widget's state unchanged.
				if( MidaLor.isNetworkAvailable( getActivity() ) ) {
					gPlusConnectWidget.toggle();
				} else {
					showNoConnectionDialog();
				}
			}
		};
	}
	
	private View.OnClickListener getFacebookToggleListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( MidaLor.isNetworkAvailable( getActivity() ) ) {
					facebookConnectWidget.toggle();
				} else {
					showNoConnectionDialog();
				}
			}
		};
	}
	
	private View.OnClickListener getPhoneBookToggleListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( MidaLor.isNetworkAvailable( getActivity() ) ) {
					phoneBookWidget.toggle();
				} else {
					showNoConnectionDialog();
				}
			}
		};
	}
	
}
