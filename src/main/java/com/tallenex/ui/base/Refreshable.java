/*
 * Lets a screen be asked to fetch its data again.
 */
package com.tallenex.ui.base;

public interface Refreshable {

	public abstract void doRetrieve();
}
