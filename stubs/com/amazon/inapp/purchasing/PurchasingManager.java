// Stand-in for Amazon's Appstore behind the In-App Purchasing API v1: answers the registered
// observer on the main thread, as the SDK does, from the product list and user id that the host
// gives it. It never adds to what is owned by itself (unpaid).
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PurchasingManager
{
	public static final Map<String, Item> m_Items = new LinkedHashMap<>();
	// sku -> purchase token
	public static final Map<String, String> m_Owned = new LinkedHashMap<>();
	public static String m_UserId;
	private static PurchasingObserver m_Observer;

	private static void answer(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void registerObserver(PurchasingObserver observer)
	{
		m_Observer = observer;
		answer(() -> m_Observer.onSdkAvailable(true));
	}

	public static void initiateItemDataRequest(Set<String> skus)
	{
		Map<String, Item> items = new LinkedHashMap<>();
		Set<String> unavailable = new HashSet<>();
		for (String sku : skus)
		{
			if (m_Items.containsKey(sku))
				items.put(sku, m_Items.get(sku));
			else
				unavailable.add(sku);
		}
		ItemDataResponse.ItemDataRequestStatus status = unavailable.isEmpty()
			? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
			: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		answer(() -> m_Observer.onItemDataResponse(new ItemDataResponse(status, unavailable, items)));
	}

	public static void initiatePurchaseRequest(String sku)
	{
		PurchaseResponse.PurchaseRequestStatus status = !m_Items.containsKey(sku)
			? PurchaseResponse.PurchaseRequestStatus.INVALID_SKU
			: m_Owned.containsKey(sku)
				? PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED
				: PurchaseResponse.PurchaseRequestStatus.FAILED;
		answer(() -> m_Observer.onPurchaseResponse(new PurchaseResponse(status, null)));
	}

	public static void initiatePurchaseUpdatesRequest(Offset offset)
	{
		Set<Receipt> receipts = new LinkedHashSet<>();
		for (Map.Entry<String, String> owned : m_Owned.entrySet())
			receipts.add(new Receipt(owned.getKey(), owned.getValue()));
		answer(() -> m_Observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
			PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts)));
	}

	public static void initiateGetUserIdRequest()
	{
		answer(() -> m_Observer.onGetUserIdResponse(new GetUserIdResponse(m_UserId)));
	}
}
