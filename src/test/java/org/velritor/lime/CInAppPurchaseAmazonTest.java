/*
 * Checks CInAppPurchaseAmazon against the PurchasingManager stub, which lists only "gold" and
 * answers each request by posting to the main looper. Tests make their calls, idle the looper once
 * with storeAnswers, and compare the Haxe calls in order. Because the stub never marks a purchase
 * as paid, buying gold always fails.
 */
package org.velritor.lime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CInAppPurchaseAmazonTest
{
	RecordingHaxeObject haxe = new RecordingHaxeObject();

	@Before
	public void register()
	{
		// The stub's maps are static, so each test starts by emptying them.
		PurchasingManager.m_Items.clear();
		PurchasingManager.m_Owned.clear();
		PurchasingManager.m_Items.put("gold", new Item("gold", "CONSUMABLE", "$0.99", "Gold", "A bag of gold"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new CInAppPurchaseAmazon(activity, activity, new EngineView(activity));
		CInAppPurchaseAmazon.setHaxeCB(haxe);
	}

	void storeAnswers()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void productDataLeavesUnavailableIdsOut()
	{
		// "unknown" comes back in the unavailable set and is left out; the one product's fields
		// are joined by ::.
		CInAppPurchaseAmazon.getProductData("gold::unknown");
		storeAnswers();
		assertEquals(List.of("onCompletedProductDataCB(gold::CONSUMABLE::$0.99::Gold::A bag of gold)"), haxe.calls);
	}

	@Test
	public void unpaidAndUnknownPurchasesFail()
	{
		CInAppPurchaseAmazon.requestPurchase("gold");
		CInAppPurchaseAmazon.requestPurchase("unknown");
		storeAnswers();
		assertEquals(List.of("onFailurePurchase(Unknown error failed)", "onFailurePurchase(Invalid SKU)"), haxe.calls);
	}

	@Test
	public void anOwnedItemIsListedAndCannotBeBoughtAgain()
	{
		// Owned maps sku to token, so gold is listed as owned and its purchase answers
		// ALREADY_ENTITLED.
		PurchasingManager.m_Owned.put("gold", "tok1");
		CInAppPurchaseAmazon.getOwnedProductIDS();
		CInAppPurchaseAmazon.requestPurchase("gold");
		storeAnswers();
		assertEquals(List.of("onCompletedOwnedProductIDS(gold)", "onFailurePurchase(Product already purchased)"), haxe.calls);
	}

	@Test
	public void logsTheSandboxAndTheUserId()
	{
		PurchasingManager.m_UserId = "amzn1.account.player";
		CInAppPurchaseAmazon.queryUserId();
		storeAnswers();
		// The first line follows onSdkAvailable(true), which the stub posts when an observer
		// registers; the second is the user id.
		assertEquals(List.of("sandbox mode: true", "amzn1.account.player"),
			ShadowLog.getLogsForTag("inapp").stream().map(log -> log.msg).toList());
	}
}
