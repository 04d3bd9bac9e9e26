/*
 * Checks getScores against GraphService, which answers the SDK's score requests from records
 * seeded before each test: Sam and Kim have scores for this game's app_id, and Kim and Lee have
 * some for app "555". Each test waits for Haxe's single call and compares its entries sorted,
 * since the requests finish in any order.
 */
package org.velritor.lime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.Settings;
import com.inertiasoftware.justescape.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CFacebookIntegrationTest
{
	RecordingHaxeObject haxe = new RecordingHaxeObject();

	@Before
	public void start()
	{
		// GraphService only answers connections to graph.localhost, so the SDK must be pointed
		// there before any request is sent.
		Settings.setFacebookDomain("localhost");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String thisApp = activity.getString(R.string.app_id);
		// m_Scores is static and lives as long as the JVM, so it is emptied before seeding.
		GraphService.m_Scores.clear();
		GraphService.addScore("1001", "Sam", 300, thisApp);
		GraphService.addScore("1002", "Kim", 75, "555");
		GraphService.addScore("1002", "Kim", 120, thisApp);
		GraphService.addScore("1003", "Lee", 900, "555");
		new CFacebookIntegration(activity, activity, new EngineView(activity));
		CFacebookIntegration.setHaxeCB(haxe);
	}

	// The scores that Haxe receives once all the friends' requests have answered, in any order.
	List<String> scoresOf(String szFriendIDs) throws InterruptedException
	{
		haxe.calls.clear();
		CFacebookIntegration.getScores(szFriendIDs);
		// Up to 1000 rounds of 10 ms, about ten seconds: the answers are posted to the main
		// looper, which only runs when idled.
		for (int i = 0; i < 1000 && haxe.calls.isEmpty(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, haxe.calls.size());
		String szCall = haxe.calls.get(0);
		// For example, onGetScoresCompleted(1002,Kim,120::1001,Sam,300) becomes [1001,Sam,300,
		// 1002,Kim,120].
		return Arrays.stream(szCall.substring("onGetScoresCompleted(".length(), szCall.length() - 1).split("::")).sorted().toList();
	}

	@Test
	public void collectsEachFriendsScoreInThisAppOnly() throws InterruptedException
	{
		assertEquals(List.of("1001,Sam,300", "1002,Kim,120"), scoresOf("1001::1002::1003"));
	}

	@Test
	public void aFailedRequestStillCountsAndTheNextBatchStartsEmpty() throws InterruptedException
	{
		// 1004 has no scores, so GraphService answers 400; the batch still completes with Kim's
		// score alone, and the next batch holds nothing of it.
		assertEquals(List.of("1002,Kim,120"), scoresOf("1002::1004"));
		assertEquals(List.of("1001,Sam,300"), scoresOf("1001"));
	}
}
