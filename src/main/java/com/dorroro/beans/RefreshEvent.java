/*
 * Has no fields or methods; an instance carries meaning only through its type.
 */
package com.dorroro.beans;

public class RefreshEvent {
	public RefreshEvent() {
	}
}
