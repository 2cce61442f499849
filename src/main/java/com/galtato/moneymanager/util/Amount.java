/*
 * Holds a money value as a whole count of hundredths in one long, so 12.34 is stored as 1234.
 * Values come in through strings, doubles, whole units or raw database longs. Every setter and
 * in-place add or subtract raises the modified flag, and toString rebuilds its cached whole and
 * fraction texts through format only when that flag is up. Both parsing and printing take the
 * decimal mark from the formator held by Formator.
 */
package com.galtato.moneymanager.util;

public class Amount
{
	private long	amount		= 0;
	/**
	 * Starts true so the first toString formats the value.
	 */
	private boolean	modified	= true;
	private String	pref		= "";
	private String	suff		= "";

	public Amount()
	{}

	public Amount(int orin)
	{
		fromDatabase(orin * 100L);
	}

	public Amount(Double orin)
	{
		fromDouble(orin);
	}

	public Amount(String orin)
	{
		fromString(orin);
	}

	public static Amount createAmountFromDatabase(long _amount)
	{
		Amount am = new Amount();
		am.fromDatabase(_amount);
		return am;
	}

	/**
	 * Returns false and keeps the previous value when parsing throws; a null or blank string
	 * returns true with the value unchanged. The current decimal mark is tried before '.', and the
	 * fraction is padded or cut to two digits, so "12.5" gives 1250 and "12.345" gives 1234.
	 */
	public boolean fromString(String _amount)
	{
		try
		{
			if ((_amount != null) && (_amount.trim().length() > 0))
			{
				char decMark = Formator.getCurrencyFormator().getDecimalMark();
				int decimal = _amount.indexOf(decMark);
				if (decimal < 0)
					decimal = _amount.indexOf('.');
				if (decimal >= 0)
				{
					String left = _amount.substring(0, decimal);
					String right = _amount.substring(decimal + 1);
					if (right.length() == 1)
						right = right + "0";
					else
						if (right.length() > 2)
							right = right.substring(0, 2);
					long lleft = 0;
					if (left.length() > 0)
						lleft = Long.parseLong(left);
					long lright = 0;
					if (right.length() > 0)
						lright = Long.parseLong(right);
					// the fraction carries the sign of the whole part
					boolean negative = left.trim().startsWith("-");
					// For "-3.25" the whole part is -3 and the fraction 25, giving -300 - 25 =
					// -325; "-0.5" still yields -50 because the sign test reads the text, not the
					// parsed zero.
					amount = negative ? (lleft * 100) - lright : (lleft * 100) + lright;
				} else
				{
					amount = Long.parseLong(_amount) * 100;
				}
			}
		} catch (Throwable e)
		{
			return false;
		}
		modified = true;
		return true;
	}

	public void fromDouble(double _amount)
	{
		// Flooring keeps the fraction positive for negatives: -1.25 floors to -2 with fraction
		// 0.75, giving -200 + 75 = -125; digits past hundredths are dropped.
		double dMainFloor = Math.floor(_amount);
		long floor = (long)dMainFloor;
		double dExt = _amount - dMainFloor;
		// A millionth of a hundredth makes up the binary error, so 0.29 gives 29, not 28.
		double dExtFloor = Math.floor(100 * dExt + 0.000001);
		long ext = (long)dExtFloor;
		amount = (floor * 100) + ext;
		modified = true;
	}

	public void fromDatabase(long _amount)
	{
		modified = true;
		amount = _amount;
	}

	public static Amount subtract(Amount first, Amount second)
	{
		Amount res = new Amount();
		res.fromDatabase(first.amount - second.amount);
		return res;
	}

	public static Amount add(Amount first, Amount second)
	{
		Amount res = new Amount();
		res.fromDatabase(first.amount + second.amount);
		return res;
	}

	public static Amount divide(Amount first, Amount second)
	{
		Amount res = new Amount();
		// Scales by 100 before integer division so the quotient stays in hundredths: 5.00 / 2.00
		// is 500*100/200 = 250, i.e. 2.50; the remainder is truncated and a zero divisor throws
		// ArithmeticException.
		res.fromDatabase((first.amount * 100) / second.amount);
		return res;
	}

	public static Amount multiply(Amount first, Amount second)
	{
		Amount res = new Amount();
		// Two hundredth counts multiply to ten-thousandths, hence the division by 100: 2.50 * 3.00
		// is 250*300/100 = 750.
		res.fromDatabase((first.amount * second.amount) / 100);
		return res;
	}

	@Override
	public Amount clone()
	{
		Amount am = new Amount();
		am.fromDatabase(amount);
		return am;
	}

	public long toDatabase()
	{
		return amount;
	}

	public double toDouble()
	{
		return (double)amount / 100;
	}

	@Override
	public String toString()
	{
		if (modified)
		{
			format();
			modified = false;
		}
		return (((suff == null) || (suff.length() <= 0))) ? pref : pref
			+ Formator.getCurrencyFormator().getDecimalMark() + suff;
	}

	public boolean equalZero()
	{
		return amount == 0;
	}

	public boolean moreThanZero()
	{
		return amount > 0;
	}

	public boolean lessThanZero()
	{
		return amount < 0;
	}

	public boolean isRounded()
	{
		return (amount % 100) == 0;
	}

	/**
	 * return the nearest negative (more to the bottom) rounded.
	 */
	public Amount getFloor()
	{
		Amount am = new Amount();
		// Integer division truncates toward zero, so negatives need one more step down: -150 gives
		// main -1, and since -100 > -150 the floor is -200; 150 gives 100.
		long main = amount / 100;
		if ((main * 100) > amount)
			main--;
		am.fromDatabase(main * 100);
		return am;
	}

	public String getAbs()
	{
		String ori = toString();
		if (ori.startsWith("-"))
			return ori.substring(1);
		return ori;
	}

	private void format()
	{
		// format the magnitude, the sign is put back on the whole part
		String full = "" + Math.abs(amount);
		// Example -5: full is "5", the whole part stays "0", the fraction is padded to "05", and
		// the sign makes "-0". For 1230 the fraction "30" is trimmed to "3", and 1200 drops it
		// entirely.
		pref = "0";
		suff = "";
		if (full.length() > 2)
		{
			pref = full.substring(0, full.length() - 2);
			suff = full.substring(full.length() - 2);
		} else
			if (full.length() > 1)
				suff = full;
			else
				suff = "0" + full;
		if (amount < 0)
			pref = "-" + pref;
		if (suff.equals("00"))
			suff = "";
		else
			if (suff.endsWith("0"))
				suff = suff.substring(0, 1);
	}

	public void subtract(Amount am)
	{
		amount = amount - am.amount;
		modified = true;
	}

	public void add(Amount am)
	{
		amount = amount + am.amount;
		modified = true;
	}
}
