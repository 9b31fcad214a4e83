/*
 * Callback that receives a query result as JSON text.
 */
package com.cydanex.wink.serverqueries;

public interface QueryResponseHandler {
	public void handle(String response);
}
