// Stand-in for Amazon's In-App Purchasing API v1 (not served by any registry): the observer that
// PurchasingManager answers.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class PurchasingObserver
{
	public PurchasingObserver(Context context)
	{
	}

	public abstract void onSdkAvailable(boolean isSandboxMode);

	public abstract void onGetUserIdResponse(GetUserIdResponse response);

	public abstract void onItemDataResponse(ItemDataResponse response);

	public abstract void onPurchaseResponse(PurchaseResponse response);

	public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);
}
