// Stand-in for Amazon's In-App Purchasing API v1: the answer to a user id request.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse
{
	private final String m_UserId;

	public GetUserIdResponse(String userId)
	{
		m_UserId = userId;
	}

	public String getUserId() { return m_UserId; }
}
