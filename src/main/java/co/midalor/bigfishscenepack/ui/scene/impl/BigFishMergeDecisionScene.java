/*
 * Shows a modal asking the player whether to merge the current account with another one. Each
 * account's picture, display name and email are shown side by side. The setters must be called
 * before the scene view is created, because onSceneViewCreated reads the two users only once to
 * fill the views. Both tap handlers close the scene and then pass the choice to the merge decision
 * listener: true for merge, false for cancel.
 */
package co.midalor.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.bigfishscenepack.ui.scene.ModalWindowScene;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;

public class BigFishMergeDecisionScene extends ModalWindowScene {
	
	private final static String TAG = BigFishMergeDecisionScene.class.getSimpleName();
	
	public final static String SCENE_NAME = "MergeDecision";
	
	private UserProfilePictureWidget currentProfilePictureWidget = null;
	
	private RaveUser currentUser = null;
	
	private UserProfilePictureWidget otherProfilePictureWidget = null;
	
	private RaveUser otherUser = null;
	
	private UserProfilePictureWidget mergeProfilePictureWidget = null;
	
	/**
	 * Must be set before either button is tapped, since both tap handlers call it directly.
	 */
	private RaveMergePolicy.RaveMergeDecisionListener mergeDecisionListener;
	
	public void setCurrentUser( RaveUser currentUser ) {
		this.currentUser = currentUser;
	}
	
	public void setOtherUser( RaveUser otherUser ) {
		this.otherUser = otherUser;
	}
	
	public void setMergeDecisionListener( RaveMergePolicy.RaveMergeDecisionListener mergeDecisionListener ) {
		this.mergeDecisionListener = mergeDecisionListener;
	}
	
	public BigFishMergeDecisionScene( Activity activity ) {
		super(activity);
		
		// Handlers are bound by the action names "handleMerge" and "handleCancel", which the
		// scene's XML is expected to reference.
		addOnTapListeners();
		
	}
	
	private void addOnTapListeners() {
		addOnTapListener( "handleMerge", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scene is finished first, so the modal is already closing when the listener
				// receives the decision.
				finish();
				mergeDecisionListener.mergeDecision( true );
			}
		} );
		
		addOnTapListener( "handleCancel", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				mergeDecisionListener.mergeDecision( false );
			}
		} );
	}
	
	@Override
	protected String getXmlResourceFileName() {
		return "MergeDecisionScene.xml";
	}

	@Override
	protected String getCSSResourceFileName() {
		return "MergeDecisionScene.css";
	}
	
	@Override
	public void onSceneViewCreated(ViewGroup rootView) {
		// Each user block runs only if that user was set. Each element lookup is null-checked, so
		// an id missing from the XML skips just that element.
		if( currentUser != null ) {
			currentProfilePictureWidget = (UserProfilePictureWidget)findWidgetById( "current-user-profile", UserProfilePictureWidget.class );
			if( currentProfilePictureWidget != null ) {
				currentProfilePictureWidget.setUser( currentUser );
			}
			
			TextView currentDisplayName = (TextView)findViewByXMLId( "current-user-displayname" );
			if( currentDisplayName != null ) {
				currentDisplayName.setText( currentUser.getDisplayName() );
			}
			
			TextView currentEmail = (TextView)findViewByXMLId( "current-user-email" );
			if( currentEmail != null ) {
				currentEmail.setText( currentUser.getEmail() );
			}
			
		}
		
		if( otherUser != null ) {
			otherProfilePictureWidget = (UserProfilePictureWidget)findWidgetById( "other-user-profile", UserProfilePictureWidget.class );
			if( otherProfilePictureWidget != null ) {
				otherProfilePictureWidget.setUser( otherUser );
			}
			
			TextView otherDisplayName = (TextView)findViewByXMLId( "other-user-displayname" );
			if( otherDisplayName != null ) {
				otherDisplayName.setText( otherUser.getDisplayName() );
			}
			
			TextView otherEmail = (TextView)findViewByXMLId( "other-user-email" );
			if( otherEmail != null ) {
				otherEmail.setText( otherUser.getEmail() );
			}
			
			// The merge preview picture is filled with the other user, not the current one, and
			// only when otherUser is set.
			mergeProfilePictureWidget = (UserProfilePictureWidget)findWidgetById( "merge-user-profile", UserProfilePictureWidget.class );
			if( mergeProfilePictureWidget != null ) {
				mergeProfilePictureWidget.setUser( otherUser );
			}
		}
	}

}
