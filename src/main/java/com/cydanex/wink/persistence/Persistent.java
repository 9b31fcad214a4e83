/*
 * Gives stored objects a row id that providers read and assign.
 */
package com.cydanex.wink.persistence;

public interface Persistent {
	public long getDbId();
	public void setDbId(long dbId);
}
