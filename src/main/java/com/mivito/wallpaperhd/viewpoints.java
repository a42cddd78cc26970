/*
 * Holds a downstream object and a long value as public fields.
 */
package com.mivito.wallpaperhd;

public class viewpoints
{
	public downstream mallikarjuna;
	public long workspace;
}
