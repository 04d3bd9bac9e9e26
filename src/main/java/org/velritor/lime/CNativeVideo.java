/*
 * Plays a video bundled as a raw resource in a view layered over the GL surface, and reports
 * playback events to a callback object on the GL thread. The constructor must run first: it builds
 * the hidden video view and stores the activity, context and GL view in static fields. onCreate
 * then places both views in a centred RelativeLayout. play shows the view and registers the
 * listeners. A prepared video triggers "onReadyForPlayback" and starts; completion or error hides
 * the view and triggers "onVideoCompleted". All state is static, so a later instance overwrites an
 * earlier one.
 */
package org.velritor.lime;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

public class CNativeVideo
{

	public static HaxeObject m_Callback = null;
	public static GLSurfaceView m_View = null;
	public static Context m_Context = null;
	static Activity m_Activity = null;
	public static CNativeVideo m_Instance = null;
	static CAspectVideoView m_mVideoView;
	private static RelativeLayout m_RelativeLayout = null;
	public static RelativeLayout.LayoutParams m_LayoutParams = null;
	public CNativeVideo( Activity pActivity, Context pContext, GLSurfaceView pView)
	{
		// The view starts hidden and sits above the GL surface, so it covers the game only while
		// it is visible.
		m_mVideoView = new CAspectVideoView( pContext );
		m_mVideoView.setVisibility( SurfaceView.INVISIBLE );
		m_mVideoView.setZOrderOnTop(true);
		m_Instance = this;
		m_Activity = pActivity;
		m_Context = pContext;
		m_View = pView;
	}

	public static void onCreate()
	{
		m_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		//centre it
		m_LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		m_LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		m_RelativeLayout = new RelativeLayout(m_Context);

		// The GL view is added before the video view, and both use the same centred params.
		m_RelativeLayout.addView(m_View, m_LayoutParams);
		m_RelativeLayout.addView(m_mVideoView, m_LayoutParams);

		// This replaces the activity's whole content, and it relies on fields the constructor
		// sets.
		m_Activity.setContentView(m_RelativeLayout);
	}

	public static void stop()
	{
		m_mVideoView.setVisibility( SurfaceView.INVISIBLE );
		m_mVideoView.stopPlayback();
	}

	public static void play( final String szVideoNameNoExt)
	{
		String path = "android.resource://" + m_Activity.getPackageName() + "/raw/" + szVideoNameNoExt;

		Log.i( "video" , "play video"  );
		Uri uri = Uri.parse(path);

		m_mVideoView.setVideoURI(uri);

		m_mVideoView.requestFocus();

		m_mVideoView.setVisibility( SurfaceView.VISIBLE );

		m_mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// The error path hides the view without stopping playback and reports the same
				// "onVideoCompleted" event as completion.
				m_mVideoView.setVisibility( SurfaceView.INVISIBLE );

				Log.i( "video" , "in onError complete"  );
				m_View.queueEvent(new Runnable() {
				    public void run() {
						Log.i( "video" , "calling onVideoCompleted"  );
						m_Callback.call0( "onVideoCompleted" );
				    }});
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}

		});
       
		m_mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		      @Override
		      public void onCompletion(MediaPlayer mp) {
		    	CNativeVideo.stop();
		  	
		  	 	// queueEvent runs the callback on the GL render thread instead of the UI thread
		  	 	// that fires this listener.
		  	 	m_View.queueEvent(new Runnable() {
				    public void run() {
						m_Callback.call0( "onVideoCompleted" );
				    }});
		      }
		});

		m_mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		     
		    @Override
		    public void onPrepared(MediaPlayer mp) {


		    	m_View.queueEvent(new Runnable() {
				    public void run() {
						m_Callback.call0( "onReadyForPlayback" );
				    }});

		    	Log.i( "video" , "video loaded"  );

		        // Playback starts only once preparation has finished.
		        m_mVideoView.start();	  
		    }
		});
	}
	/**
	 * This must be set before any listener registered by play fires, since each one calls through
	 * m_Callback.
	 */
	public static void setHaxeCB( HaxeObject callback)
	{
		Log.i("video", "set haxe CB");
		m_Callback = callback;
	}
}
