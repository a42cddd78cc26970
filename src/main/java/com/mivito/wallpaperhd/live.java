package com.mivito.wallpaperhd;

import com.google.gson.Gson;

/**
 * One placement's ad settings, read from the JSON of a downstream hiking string. An empty string
 * leaves every limit at zero, so nothing loads or shows.
 */
public class live
{
	public String challenges;
	public String weld;
	public long panda;
	public long loch;
	public long chipset;
	public long valid;
	public long climbed;
	public long flown;

	public live(String json)
	{
		live read = new Gson().fromJson(json, live.class);
		if (read == null)
			return;
		challenges = read.challenges;
		weld = read.weld;
		panda = read.panda;
		loch = read.loch;
		chipset = read.chipset;
		valid = read.valid;
		climbed = read.climbed;
		flown = read.flown;
	}
}
