/*
 * Holds a currency code and resource ids, resolving symbol and name through a Context.
 */
package com.galtato.common.currency;

import android.content.Context;

public class Currency {
	public String sCode;
	public int iThumbId;
	public int iSymId;
	public int iNameId;
	
	/**
	 * Argument order differs from field order: strId becomes the name id and strSymId the symbol
	 * id.
	 */
	protected Currency(String code, int imgId, int strId, int strSymId) {
		sCode = code;
		iThumbId = imgId;
		iNameId = strId;
		iSymId = strSymId;
	}
	public String getSymbol (Context context) {
		return context.getString(iSymId);
	}

	public String getName (Context context) {
		return context.getString(iNameId);
	}
}
