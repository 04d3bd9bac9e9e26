/*
 * Checks CInAppPurchase against PlayStore, a fake billing service that Robolectric hands back when
 * the intent from getBindIntent is bound; the connection is in place once bind has idled the main
 * looper. Nothing shows a purchase screen, so closePurchaseScreen plays its result through
 * processActivityResult: RESULT_OK with purchase data when a token is given, RESULT_CANCELED and
 * no data otherwise. Each test compares the Haxe calls and the store's owned purchases.
 */
package org.velritor.lime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStore;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CInAppPurchaseTest
{
	Activity activity;
	PlayStore store;
	CInAppPurchase purchase;
	RecordingHaxeObject haxe = new RecordingHaxeObject();

	@Before
	public void bind()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		store = new PlayStore(activity);
		store.addProduct("gold", "$0.99", "Gold", "A bag of gold");
		// Without this, Robolectric has no service to connect the bind intent to.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
			CInAppPurchase.getBindIntent(), new ComponentName("com.android.vending", "InAppBillingService"), store);
		purchase = new CInAppPurchase(activity, activity, new EngineView(activity));
		CInAppPurchase.setHaxeCB(haxe);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void unbind()
	{
		purchase.destroy();
	}

	// The purchase screen closes; paid, the store owns the purchase and the screen hands its data back.
	void closePurchaseScreen(String sku, String token)
	{
		Intent data = null;
		if (token != null)
		{
			// Payment is mimicked by putting the token into the store's owned map, which PlayStore
			// never fills by itself.
			store.m_Owned.put(token, sku);
			data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}");
		}
		// The request code CInAppPurchase used when it started the buy intent's IntentSender, so
		// the result carries the same code as the request.
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		CInAppPurchase.processActivityResult(requestCode, token != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	@Test
	public void bindsThePlayStoreUntilDestroyed()
	{
		assertEquals(List.of(CInAppPurchase.getServiceConn()), shadowOf(activity.getApplication()).getBoundServiceConnections());
		purchase.destroy();
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void productDataListsTheKnownProducts()
	{
		CInAppPurchase.getProductData("gold::unknown");
		assertEquals(List.of("onCompletedProductDataCB(gold::inapp::$0.99::Gold::A bag of gold)"), haxe.calls);
	}

	@Test
	public void aPaidManagedPurchaseCompletes()
	{
		CInAppPurchase.requestManagedPurchase("gold");
		closePurchaseScreen("gold", "tok1");
		assertEquals(List.of("onCompletedPurchase(gold::tok1)"), haxe.calls);
		assertEquals("gold", store.m_Owned.get("tok1"));
	}

	@Test
	public void anOwnedOrUnpaidPurchaseFails()
	{
		// With tok0 owning gold, getBuyIntent answers 7 and the first request fails at once with
		// no screen; after clearing, the second reaches the screen and is cancelled.
		store.m_Owned.put("tok0", "gold");
		CInAppPurchase.requestManagedPurchase("gold");
		store.m_Owned.clear();
		CInAppPurchase.requestManagedPurchase("gold");
		closePurchaseScreen("gold", null);
		assertEquals(List.of(
			"onFailurePurchase(requestPurchaseWithRequestCode failed: BillingResponceCode had bad response.)",
			"onFailurePurchase(User clicked off purchase dialog.)"), haxe.calls);
	}

	@Test
	public void aConsumablePurchaseConsumesTheOwnedCopyThenTheNewOne()
	{
		// Both assertions together show that tok0 is consumed before the new purchase starts, and
		// tok1 after the screen returns it.
		store.m_Owned.put("tok0", "gold");
		CInAppPurchase.requestConsumablePurchase("gold");
		assertTrue(store.m_Owned.isEmpty());
		closePurchaseScreen("gold", "tok1");
		assertEquals(List.of("onCompletedPurchase(gold::tok1)"), haxe.calls);
		assertTrue(store.m_Owned.isEmpty());
	}

	@Test
	public void ownedProductsFollowTheContinuationPages()
	{
		// Three purchases at a page size of two: the first getPurchases gives tok1 and tok2 with
		// continuation token "2", the second gives tok3 and no token, and all three ids reach Haxe
		// in one call.
		store.m_Owned.put("tok1", "gold");
		store.m_Owned.put("tok2", "levels");
		store.m_Owned.put("tok3", "skins");
		CInAppPurchase.getOwnedProductIDS();
		assertEquals(List.of("onCompletedOwnedProductIDS(gold::levels::skins)"), haxe.calls);
	}
}
