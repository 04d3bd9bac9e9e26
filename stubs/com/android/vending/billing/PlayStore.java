// Stand-in for the Play Store's billing service (API 3): answers from the product list that the host
// gives it and from the purchases it owns, which it never adds to by itself (unpaid). The purchase
// screen that BUY_INTENT opens is not rebuilt.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub
{
	static final int PAGE_SIZE = 2;

	private final Context m_Context;
	// product id -> its details as JSON
	public final Map<String, String> m_Products = new LinkedHashMap<>();
	// purchase token -> product id
	public final Map<String, String> m_Owned = new LinkedHashMap<>();

	public PlayStore(Context context)
	{
		m_Context = context;
	}

	public void addProduct(String id, String price, String title, String description)
	{
		m_Products.put(id, new JSONObject(Map.of("productId", id, "type", "inapp", "price", price,
			"title", title, "description", description)).toString());
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (m_Products.containsKey(id))
				details.add(m_Products.get(id));
		}
		Bundle answer = answer(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!m_Products.containsKey(sku))
			return answer(4);
		if (m_Owned.containsValue(sku))
			return answer(7);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
		Bundle answer = answer(0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_Context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		// Only INAPP_PURCHASE_DATA_LIST comes back, with productId and purchaseToken alone; the
		// Play Store also sends INAPP_PURCHASE_ITEM_LIST, INAPP_DATA_SIGNATURE_LIST and fuller
		// purchase data.
		int first = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
		List<String> tokens = new ArrayList<>(m_Owned.keySet());
		ArrayList<String> page = new ArrayList<>();
		for (int i = first; i < Math.min(first + PAGE_SIZE, tokens.size()); i++)
			page.add(new JSONObject(Map.of("productId", m_Owned.get(tokens.get(i)), "purchaseToken", tokens.get(i))).toString());
		Bundle answer = answer(0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", page);
		if (first + PAGE_SIZE < tokens.size())
			answer.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(first + PAGE_SIZE));
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return m_Owned.remove(purchaseToken) != null ? 0 : 8;
	}

	private static Bundle answer(int responseCode)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}
}
