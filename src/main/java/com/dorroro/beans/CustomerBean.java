/*
 * Exposes the inherited item field as a List of CustomerListItem.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * The customer list reply of CustomerProtocol, read with the getter its caller uses.
 */
public class CustomerBean extends CustomerListBean {

	public List<CustomerListItem> getItem() {
		return item;
	}
}
