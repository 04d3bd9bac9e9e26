// Stand-in for Amazon's In-App Purchasing API v1: an owned item.
package com.amazon.inapp.purchasing;

public class Receipt
{
	private final String m_Sku, m_PurchaseToken;

	public Receipt(String sku, String purchaseToken)
	{
		m_Sku = sku;
		m_PurchaseToken = purchaseToken;
	}

	public String getSku() { return m_Sku; }
	public String getPurchaseToken() { return m_PurchaseToken; }
}
