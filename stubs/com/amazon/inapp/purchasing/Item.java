// Stand-in for Amazon's In-App Purchasing API v1: a product of the store's list.
package com.amazon.inapp.purchasing;

public class Item
{
	private final String m_Sku, m_ItemType, m_Price, m_Title, m_Description;

	public Item(String sku, String itemType, String price, String title, String description)
	{
		m_Sku = sku;
		m_ItemType = itemType;
		m_Price = price;
		m_Title = title;
		m_Description = description;
	}

	public String getSku() { return m_Sku; }
	public String getItemType() { return m_ItemType; }
	public String getPrice() { return m_Price; }
	public String getTitle() { return m_Title; }
	public String getDescription() { return m_Description; }
}
