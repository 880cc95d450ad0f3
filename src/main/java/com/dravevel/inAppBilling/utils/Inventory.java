package com.dravevel.inAppBilling.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases and the product details, each by SKU.
 * IabHelper fills it.
 */
public class Inventory 
{
	Map<String, SkuDetails> _skuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> _purchaseMap = new HashMap<String, Purchase>();
	
	public SkuDetails getSkuDetails( String $sku ) 
	{
		return _skuMap.get( $sku );
	}
	
	public Purchase getPurchase( String $sku ) 
	{
		return _purchaseMap.get( $sku );
	}
	
	public List<Purchase> getAllPurchases() 
	{
		return new ArrayList<Purchase>( _purchaseMap.values() );
	}
}
