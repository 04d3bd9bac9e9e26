// Stand-in for Amazon's In-App Purchasing API v1: where a purchase updates request starts.
package com.amazon.inapp.purchasing;

public class Offset
{
	public static final Offset BEGINNING = new Offset();
}
