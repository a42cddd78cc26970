package com.mivito.wallpaperhd;

/**
 * Config record: stored as JSON under "lightly" and read from the remote record by field name.
 * Each hiking string holds one placement's ad settings (see live).
 */
public class downstream
{
	public long stood;
	public long ratish;
	public long strips;
	public long innovation;
	public long producing;
	public String poured;
	public String wiley;
	public String arabia;
	public String blame;
	public String hiking11;
	public String hiking12;
	public String hiking21;
	public String hiking22;
	public String hiking31;
	public String hiking32;
	public String hiking41;
	public String hiking42;
}
