/*
 * Checks CNativeVideo with Robolectric's ShadowVideoView in place of the media player: setup plays
 * "intro", and each test fires the player's prepared, completion or error listener by hand. It
 * then checks the video view's visibility, its recorded state and the Haxe calls. The shadow only
 * records and nothing plays, so these listener calls are the only events.
 */
package org.velritor.lime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class CNativeVideoTest
{
	Activity activity;
	EngineView view;
	RecordingHaxeObject haxe = new RecordingHaxeObject();
	ShadowVideoView player;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new EngineView(activity);
		new CNativeVideo(activity, activity, view);
		CNativeVideo.setHaxeCB(haxe);
		CNativeVideo.onCreate();
		CNativeVideo.play("intro");
		player = shadowOf(CNativeVideo.m_mVideoView);
	}

	@Test
	public void playsTheVideoOverTheGameAndReportsItsEnd()
	{
		// The content view's first child is the layout CNativeVideo added, holding the engine's
		// view first and the video view second, drawn over it.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(view, layout.getChildAt(0));
		assertSame(CNativeVideo.m_mVideoView, layout.getChildAt(1));
		// The name given to play is looked up as a raw resource of the game's package.
		assertEquals("android.resource://com.inertiasoftware.justescape/raw/intro", player.getVideoURIString());
		assertEquals(View.VISIBLE, CNativeVideo.m_mVideoView.getVisibility());

		player.getOnPreparedListener().onPrepared(null);
		assertEquals(List.of("onReadyForPlayback()"), haxe.calls);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		player.getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
		assertEquals(View.INVISIBLE, CNativeVideo.m_mVideoView.getVisibility());
		assertEquals(List.of("onReadyForPlayback()", "onVideoCompleted()"), haxe.calls);
	}

	@Test
	public void aFailedVideoStillReportsItsEnd()
	{
		// Returning true tells MediaPlayer the error was handled, so it does not also call the
		// completion listener; onVideoCompleted still reaches Haxe.
		assertTrue(player.getOnErrorListener().onError(null, 1, 0));
		assertEquals(View.INVISIBLE, CNativeVideo.m_mVideoView.getVisibility());
		assertEquals(List.of("onVideoCompleted()"), haxe.calls);
	}
}
