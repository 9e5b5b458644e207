/*
 * Empty class; declares no fields, methods or constructors.
 */
package com.tallenex.data;

public class Global {
	
}
