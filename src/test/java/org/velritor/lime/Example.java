package org.velritor.lime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.PlayStore;
import com.facebook.Settings;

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
		ShadowLog.stream = null;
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

	@Test
	public void googlePlayBilling()
	{
		// The device's Play Store, with the game's store listing.
		PlayStore store = new PlayStore(activity);
		store.addProduct("gold", "$0.99", "Gold", "A bag of gold");
		store.addProduct("levels", "$1.99", "Level pack", "Ten more levels");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
			CInAppPurchase.getBindIntent(), new ComponentName("com.android.vending", "InAppBillingService"), store);

		CInAppPurchase purchase = new CInAppPurchase(activity, activity, view);
		CInAppPurchase.setHaxeCB(new HaxeObject());
		shadowOf(Looper.getMainLooper()).idle();
		CInAppPurchase.getProductData("gold::levels::unknown");
		CInAppPurchase.requestManagedPurchase("gold");
		closePurchaseScreen();
		CInAppPurchase.requestManagedPurchase("unknown");
		CInAppPurchase.requestConsumablePurchase("gold");
		closePurchaseScreen();
		CInAppPurchase.getOwnedProductIDS();
		purchase.destroy();
	}

	// Unpaid, the purchase screen gives the engine's activity RESULT_CANCELED and no data.
	void closePurchaseScreen()
	{
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		CInAppPurchase.processActivityResult(requestCode, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void amazonInAppPurchasing()
	{
		// The device's Amazon Appstore, with the game's store listing and the player signed in.
		PurchasingManager.m_Items.put("gold", new Item("gold", "CONSUMABLE", "$0.99", "Gold", "A bag of gold"));
		PurchasingManager.m_Items.put("levels", new Item("levels", "ENTITLED", "$1.99", "Level pack", "Ten more levels"));
		PurchasingManager.m_UserId = "amzn1.account.player";

		new CInAppPurchaseAmazon(activity, activity, view);
		CInAppPurchaseAmazon.setHaxeCB(new HaxeObject());
		CInAppPurchaseAmazon.getProductData("gold::levels::unknown");
		CInAppPurchaseAmazon.requestPurchase("gold");
		CInAppPurchaseAmazon.requestPurchase("unknown");
		CInAppPurchaseAmazon.getOwnedProductIDS();
		CInAppPurchaseAmazon.queryUserId();
		// The store answers on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void facebookFriendsScores() throws InterruptedException
	{
		// Facebook's Graph service, reached under a name of this machine; app_id is this game's.
		Settings.setFacebookDomain("localhost");
		String thisApp = activity.getString(com.inertiasoftware.justescape.R.string.app_id);
		GraphService.addScore("1001", "Sam", 300, thisApp);
		GraphService.addScore("1002", "Kim", 75, "555");
		GraphService.addScore("1002", "Kim", 120, thisApp);
		GraphService.addScore("1003", "Lee", 900, "555");

		new CFacebookIntegration(activity, activity, view);
		CFacebookIntegration.setHaxeCB(new HaxeObject());
		CFacebookIntegration.getScores("1001::1002::1003::1004");
		// The SDK's requests answer on the main thread.
		for (int i = 0; i < 1000 && CFacebookIntegration.m_NumberOfRequests > 0; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
