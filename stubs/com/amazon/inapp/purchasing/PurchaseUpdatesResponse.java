// Stand-in for Amazon's In-App Purchasing API v1: the answer to a purchase updates request.
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse
{
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final PurchaseUpdatesRequestStatus m_Status;
	private final Set<Receipt> m_Receipts;

	public PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, Set<Receipt> receipts)
	{
		m_Status = status;
		m_Receipts = receipts;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return m_Status; }
	public Set<Receipt> getReceipts() { return m_Receipts; }
	// The whole list comes in one answer.
	public boolean isMore() { return false; }
	public Offset getOffset() { return Offset.BEGINNING; }
}
