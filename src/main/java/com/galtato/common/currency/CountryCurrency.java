/*
 * Maps two-letter country codes to currency codes through a fixed table searched in order.
 */
package com.galtato.common.currency;

public class CountryCurrency {	
	
	/**
	 * Each row is {country, currency}; several euro countries share one code, and a search stops
	 * at the first matching row.
	 */
	private String[][] country_locale_2_currency_code = {
		{"BR", "BRL"},
		{"CA", "CAD"},
		{"MX", "MXN"},
		{"US", "USD"},
		{"AT", "EUR"},
		{"BE", "EUR"},
		{"CY", "EUR"},
		{"EE", "EUR"},
		{"FI", "EUR"},
		{"FR", "EUR"},
		{"DE", "EUR"},
		{"GR", "EUR"},
		{"IE", "EUR"},
		{"IT", "EUR"},
		{"LU", "EUR"},
		{"MT", "EUR"},
		{"NL", "EUR"},
		{"PT", "EUR"},
		{"SK", "EUR"},
		{"SI", "EUR"},
		{"ES", "EUR"},
		{"CH", "CHF"},
		{"LT", "LTL"},
		{"PL", "PLN"},
		{"GB", "GBP"},
		{"RU", "RUB"},
		{"TR", "TRY"},
		{"CN", "CNY"},
		{"ID", "IDR"},
		{"IN", "INR"},
		{"JP", "JPY"},
		{"KR", "KRW"},
		{"MY", "MYR"},
		{"SG", "SGD"},
		{"TH", "THB"},
		{"TW", "TWD"},
		{"AU", "AUD"},
		{"NZ", "NZD"},
	};
	private CountryCurrency () {
		// no extra
	}
	
	/**
	 * Looks up the currency code for a country code, ignoring case.
	 * Returns null when the country is not known.
	 */
	public static String lookupCountryCurrency(String locale) {
		// A fresh instance is built on each call only to reach the table.
		CountryCurrency cc = new CountryCurrency();
		for (int i = 0; i < cc.country_locale_2_currency_code.length; i ++) {
			// equalsIgnoreCase lets "gb" match row GB and return "GBP"; a null locale matches no
			// row, so the result is null.
			if (cc.country_locale_2_currency_code[i][0].equalsIgnoreCase(locale)) {
				return cc.country_locale_2_currency_code[i][1];
			}
		}
		return null;
	}	
}
