package com.alnetia.tf;

// A small class to keep track of properties of IAPs that we don't really need,
// but need to perform the purchase, namely on Android where we need to pass the
// item details for the purchase.
class IapDetails {
	/**
	 * Plain string fields, all null until assigned.
	 */
	public String desc;
	public String iap;
	public String price;
	public String title;
}
