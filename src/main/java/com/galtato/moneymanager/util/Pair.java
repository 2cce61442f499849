package com.galtato.moneymanager.util;

/**
 * A key and its text value, as written to and read from the XML backup.
 */
public class Pair
{
	public String	first;
	public String	second;

	public Pair(String first, String second)
	{
		this.first = first;
		this.second = second;
	}
}
