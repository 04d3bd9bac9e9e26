// Stand-in for Amazon's In-App Purchasing API v1: the answer to a purchase request.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final PurchaseRequestStatus m_Status;
	private final Receipt m_Receipt;

	public PurchaseResponse(PurchaseRequestStatus status, Receipt receipt)
	{
		m_Status = status;
		m_Receipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() { return m_Status; }
	public Receipt getReceipt() { return m_Receipt; }
}
