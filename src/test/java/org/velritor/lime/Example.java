package org.velritor.lime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The example: does the engine's part (the activity, the GL view, the HaxeObject, activity results
 * and player events) and drives each job; the HaxeObject prints what Haxe receives.
 * Run it with: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	Activity activity;
	EngineView view;

	@Before
	public void startEngine()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowLog.stream = System.out;
		view = new EngineView(activity);
	}

	@Test
	public void video()
	{
		new CNativeVideo(activity, activity, view);
		CNativeVideo.setHaxeCB(new HaxeObject());
		CNativeVideo.onCreate();
		CNativeVideo.play("intro");
		// The device's media player: it finishes preparing, plays to the end, then fails once.
		ShadowVideoView player = shadowOf(CNativeVideo.m_mVideoView);
		player.getOnPreparedListener().onPrepared(null);
		player.getOnCompletionListener().onCompletion(null);
		CNativeVideo.play("intro");
		player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		CNativeVideo.stop();
	}
}
