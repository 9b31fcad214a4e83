/*
 * Receives the edit toggle from WinkMenu's edit button: beginEdition when it turns on, endEdition
 * when it turns off.
 */
package com.cydanex.wink.menu;

public interface EditButtonCallback {
	public void beginEdition();
	public void endEdition();
}
