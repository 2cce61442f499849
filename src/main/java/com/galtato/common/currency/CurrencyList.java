/*
 * Holds the fixed table of supported currencies, each pairing a three-letter code with flag, name
 * and symbol resources, and offers two ways to reach it. The static getCurrency looks a code up in
 * a process-wide map that its first call builds from an instance made without a Context. An
 * instance made with a Context also caches each currency's localized name in upper case, so
 * filterCurrency can match search text first against codes and then against those names. Without a
 * Context, an instance can still list and filter its currencies, but only by code.
 */
package com.galtato.common.currency;

import android.content.Context;

import com.galtato.moneymanager.core.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Each instance owns its own array of Currency objects and, when given a Context, its own name
 * index; only the code map in sCurrencyHash is shared across instances. Objects returned by
 * getCurrency come from the throwaway instance that built that map, so they carry the same codes
 * and resource ids as the entries of any other instance's list but are not the same objects.
 */
public class CurrencyList {
	/**
	 * Process-wide map from currency code to Currency. It stays null until the first getCurrency
	 * call, which replaces it with a fully filled table, and nothing in this class clears or
	 * rebuilds it afterwards.
	 */
	private static Hashtable<String, Currency> sCurrencyHash = null;
	/**
	 * The currency table in alphabetical code order. filterCurrency returns entries in this order
	 * within each of its two match groups, and buildHash keys every entry by its code.
	 */
	private Currency[] mCurrencyList;
	/**
	 * Maps a currency code to its localized name, upper-cased with the default locale so it
	 * compares with the same-cased filter text. It stays empty when the instance was built without
	 * a Context, which limits filtering to codes.
	 */
	private Hashtable<String, String> mSearchNameHash = new Hashtable<String, String>();
	/**
	 * Kept from the constructor; within this class only the constructor reads it, to resolve name
	 * strings.
	 */
	private Context mContext;

	/**
	 * Returns the Currency for an exact, case-sensitive code such as "USD", or null when the code
	 * is not in the table, so "usd" yields null. A null code makes Hashtable.get throw
	 * NullPointerException. No Context is needed because the map only stores codes and resource
	 * ids.
	 */
	public static Currency getCurrency(String code) {
		// Lazy first build: the null Context makes the constructor skip the name lookups, so the
		// only work is creating the array and indexing it. If two threads reach this check
		// together, both may build a map and the later assignment is the one kept; both maps hold
		// the same entries.
		if (sCurrencyHash == null)
			new CurrencyList(null).buildHash();

		// After the first build this is a plain lookup. The codes in the table are distinct, so no
		// entry is hidden by a later one with the same code.
		return sCurrencyHash.get(code);
	}

	/**
	 * Indexes mCurrencyList by code into a fresh map and publishes it through the static field.
	 * Being private, it is reached only from getCurrency, on an instance made without a Context.
	 */
	private void buildHash() {
		// Filled before it is shared, so another thread never sees it partly built.
		Hashtable<String, Currency> hash = new Hashtable<String, Currency>();
		for (Currency c : mCurrencyList) {
			// A repeated code in the table would overwrite the earlier entry, so the map would
			// keep the later one.
			hash.put(c.sCode, c);
		}
		sCurrencyHash = hash;
	}

	/**
	 * Builds the currency table and, when context is non-null, resolves each currency's name
	 * string once, so filtering does no resource lookups later. Passing null gives a lighter
	 * instance whose filterCurrency only matches codes.
	 */
	public CurrencyList(Context context) {

		// Each entry gives the code, a flag drawable, a name string and a symbol string. The order
		// here is the order filterCurrency reports within each match group, so keeping new entries
		// in their alphabetical slot keeps results sorted, and a new code must differ from the
		// others to stay reachable through getCurrency.
		mCurrencyList = new Currency[] {

		new Currency("AED", R.drawable.z_flag_aed, R.string.z_str_AED, R.string.z_str_sym_AED),

		new Currency("AFN", R.drawable.z_flag_afn, R.string.z_str_AFN, R.string.z_str_sym_AFN),

		new Currency("ALL", R.drawable.z_flag_all, R.string.z_str_ALL, R.string.z_str_sym_ALL),

		new Currency("AMD", R.drawable.z_flag_amd, R.string.z_str_AMD, R.string.z_str_sym_AMD),

		new Currency("ANG", R.drawable.z_flag_ang, R.string.z_str_ANG, R.string.z_str_sym_ANG),

		new Currency("AOA", R.drawable.z_flag_aoa, R.string.z_str_AOA, R.string.z_str_sym_AOA),

		new Currency("ARS", R.drawable.z_flag_ars, R.string.z_str_ARS, R.string.z_str_sym_ARS),

		new Currency("ATS", R.drawable.z_flag_ats, R.string.z_str_ATS, R.string.z_str_sym_ATS),

		new Currency("AUD", R.drawable.z_flag_aud, R.string.z_str_AUD, R.string.z_str_sym_AUD),

		new Currency("AWG", R.drawable.z_flag_awg, R.string.z_str_AWG, R.string.z_str_sym_AWG),

		new Currency("AZN", R.drawable.z_flag_azn, R.string.z_str_AZN, R.string.z_str_sym_AZN),

		new Currency("BAM", R.drawable.z_flag_bam, R.string.z_str_BAM, R.string.z_str_sym_BAM),

		new Currency("BBD", R.drawable.z_flag_bbd, R.string.z_str_BBD, R.string.z_str_sym_BBD),

		new Currency("BDT", R.drawable.z_flag_bdt, R.string.z_str_BDT, R.string.z_str_sym_BDT),

		new Currency("BEF", R.drawable.z_flag_bef, R.string.z_str_BEF, R.string.z_str_sym_BEF),

		new Currency("BGN", R.drawable.z_flag_bgn, R.string.z_str_BGN, R.string.z_str_sym_BGN),

		new Currency("BHD", R.drawable.z_flag_bhd, R.string.z_str_BHD, R.string.z_str_sym_BHD),

		new Currency("BIF", R.drawable.z_flag_bif, R.string.z_str_BIF, R.string.z_str_sym_BIF),

		new Currency("BMD", R.drawable.z_flag_bmd, R.string.z_str_BMD, R.string.z_str_sym_BMD),

		new Currency("BND", R.drawable.z_flag_bnd, R.string.z_str_BND, R.string.z_str_sym_BND),

		new Currency("BOB", R.drawable.z_flag_bob, R.string.z_str_BOB, R.string.z_str_sym_BOB),

		new Currency("BRL", R.drawable.z_flag_brl, R.string.z_str_BRL, R.string.z_str_sym_BRL),

		new Currency("BSD", R.drawable.z_flag_bsd, R.string.z_str_BSD, R.string.z_str_sym_BSD),

		new Currency("BTN", R.drawable.z_flag_btn, R.string.z_str_BTN, R.string.z_str_sym_BTN),

		new Currency("BWP", R.drawable.z_flag_bwp, R.string.z_str_BWP, R.string.z_str_sym_BWP),

		new Currency("BYR", R.drawable.z_flag_byr, R.string.z_str_BYR, R.string.z_str_sym_BYR),

		new Currency("BZD", R.drawable.z_flag_bzd, R.string.z_str_BZD, R.string.z_str_sym_BZD),

		new Currency("CAD", R.drawable.z_flag_cad, R.string.z_str_CAD, R.string.z_str_sym_CAD),

		new Currency("CDF", R.drawable.z_flag_cdf, R.string.z_str_CDF, R.string.z_str_sym_CDF),

		new Currency("CHF", R.drawable.z_flag_chf, R.string.z_str_CHF, R.string.z_str_sym_CHF),

		new Currency("CLP", R.drawable.z_flag_clp, R.string.z_str_CLP, R.string.z_str_sym_CLP),

		new Currency("CNY", R.drawable.z_flag_cny, R.string.z_str_CNY, R.string.z_str_sym_CNY),

		new Currency("COP", R.drawable.z_flag_cop, R.string.z_str_COP, R.string.z_str_sym_COP),

		new Currency("CRC", R.drawable.z_flag_crc, R.string.z_str_CRC, R.string.z_str_sym_CRC),

		new Currency("CUP", R.drawable.z_flag_cup, R.string.z_str_CUP, R.string.z_str_sym_CUP),

		new Currency("CVE", R.drawable.z_flag_cve, R.string.z_str_CVE, R.string.z_str_sym_CVE),

		new Currency("CYP", R.drawable.z_flag_cyp, R.string.z_str_CYP, R.string.z_str_sym_CYP),

		new Currency("CZK", R.drawable.z_flag_czk, R.string.z_str_CZK, R.string.z_str_sym_CZK),

		new Currency("DEM", R.drawable.z_flag_dem, R.string.z_str_DEM, R.string.z_str_sym_DEM),

		new Currency("DJF", R.drawable.z_flag_djf, R.string.z_str_DJF, R.string.z_str_sym_DJF),

		new Currency("DKK", R.drawable.z_flag_dkk, R.string.z_str_DKK, R.string.z_str_sym_DKK),

		new Currency("DOP", R.drawable.z_flag_dop, R.string.z_str_DOP, R.string.z_str_sym_DOP),

		new Currency("DZD", R.drawable.z_flag_dzd, R.string.z_str_DZD, R.string.z_str_sym_DZD),

		new Currency("EEK", R.drawable.z_flag_eek, R.string.z_str_EEK, R.string.z_str_sym_EEK),

		new Currency("EGP", R.drawable.z_flag_egp, R.string.z_str_EGP, R.string.z_str_sym_EGP),

		new Currency("ERN", R.drawable.z_flag_ern, R.string.z_str_ERN, R.string.z_str_sym_ERN),

		new Currency("ESP", R.drawable.z_flag_esp, R.string.z_str_ESP, R.string.z_str_sym_ESP),

		new Currency("ETB", R.drawable.z_flag_etb, R.string.z_str_ETB, R.string.z_str_sym_ETB),

		new Currency("EUR", R.drawable.z_flag_eur, R.string.z_str_EUR, R.string.z_str_sym_EUR),

		new Currency("FIM", R.drawable.z_flag_fim, R.string.z_str_FIM, R.string.z_str_sym_FIM),

		new Currency("FJD", R.drawable.z_flag_fjd, R.string.z_str_FJD, R.string.z_str_sym_FJD),

		new Currency("FKP", R.drawable.z_flag_fkp, R.string.z_str_FKP, R.string.z_str_sym_FKP),

		new Currency("FRF", R.drawable.z_flag_frf, R.string.z_str_FRF, R.string.z_str_sym_FRF),

		new Currency("GBP", R.drawable.z_flag_gbp, R.string.z_str_GBP, R.string.z_str_sym_GBP),

		new Currency("GEL", R.drawable.z_flag_gel, R.string.z_str_GEL, R.string.z_str_sym_GEL),

		new Currency("GHS", R.drawable.z_flag_ghs, R.string.z_str_GHS, R.string.z_str_sym_GHS),

		new Currency("GIP", R.drawable.z_flag_gip, R.string.z_str_GIP, R.string.z_str_sym_GIP),

		new Currency("GMD", R.drawable.z_flag_gmd, R.string.z_str_GMD, R.string.z_str_sym_GMD),

		new Currency("GNF", R.drawable.z_flag_gnf, R.string.z_str_GNF, R.string.z_str_sym_GNF),

		new Currency("GRD", R.drawable.z_flag_grd, R.string.z_str_GRD, R.string.z_str_sym_GRD),

		new Currency("GTQ", R.drawable.z_flag_gtq, R.string.z_str_GTQ, R.string.z_str_sym_GTQ),

		new Currency("GYD", R.drawable.z_flag_gyd, R.string.z_str_GYD, R.string.z_str_sym_GYD),

		new Currency("HKD", R.drawable.z_flag_hkd, R.string.z_str_HKD, R.string.z_str_sym_HKD),

		new Currency("HNL", R.drawable.z_flag_hnl, R.string.z_str_HNL, R.string.z_str_sym_HNL),

		new Currency("HRK", R.drawable.z_flag_hrk, R.string.z_str_HRK, R.string.z_str_sym_HRK),

		new Currency("HTG", R.drawable.z_flag_htg, R.string.z_str_HTG, R.string.z_str_sym_HTG),

		new Currency("HUF", R.drawable.z_flag_huf, R.string.z_str_HUF, R.string.z_str_sym_HUF),

		new Currency("IDR", R.drawable.z_flag_idr, R.string.z_str_IDR, R.string.z_str_sym_IDR),

		new Currency("IEP", R.drawable.z_flag_iep, R.string.z_str_IEP, R.string.z_str_sym_IEP),

		new Currency("ILS", R.drawable.z_flag_ils, R.string.z_str_ILS, R.string.z_str_sym_ILS),

		new Currency("INR", R.drawable.z_flag_inr, R.string.z_str_INR, R.string.z_str_sym_INR),

		new Currency("IQD", R.drawable.z_flag_iqd, R.string.z_str_IQD, R.string.z_str_sym_IQD),

		new Currency("IRR", R.drawable.z_flag_irr, R.string.z_str_IRR, R.string.z_str_sym_IRR),

		new Currency("ISK", R.drawable.z_flag_isk, R.string.z_str_ISK, R.string.z_str_sym_ISK),

		new Currency("ITL", R.drawable.z_flag_itl, R.string.z_str_ITL, R.string.z_str_sym_ITL),

		new Currency("JMD", R.drawable.z_flag_jmd, R.string.z_str_JMD, R.string.z_str_sym_JMD),

		new Currency("JOD", R.drawable.z_flag_jod, R.string.z_str_JOD, R.string.z_str_sym_JOD),

		new Currency("JPY", R.drawable.z_flag_jpy, R.string.z_str_JPY, R.string.z_str_sym_JPY),

		new Currency("KES", R.drawable.z_flag_kes, R.string.z_str_KES, R.string.z_str_sym_KES),

		new Currency("KGS", R.drawable.z_flag_kgs, R.string.z_str_KGS, R.string.z_str_sym_KGS),

		new Currency("KHR", R.drawable.z_flag_khr, R.string.z_str_KHR, R.string.z_str_sym_KHR),

		new Currency("KMF", R.drawable.z_flag_kmf, R.string.z_str_KMF, R.string.z_str_sym_KMF),

		new Currency("KPW", R.drawable.z_flag_kpw, R.string.z_str_KPW, R.string.z_str_sym_KPW),

		new Currency("KRW", R.drawable.z_flag_krw, R.string.z_str_KRW, R.string.z_str_sym_KRW),

		new Currency("KWD", R.drawable.z_flag_kwd, R.string.z_str_KWD, R.string.z_str_sym_KWD),

		new Currency("KYD", R.drawable.z_flag_kyd, R.string.z_str_KYD, R.string.z_str_sym_KYD),

		new Currency("KZT", R.drawable.z_flag_kzt, R.string.z_str_KZT, R.string.z_str_sym_KZT),

		new Currency("LAK", R.drawable.z_flag_lak, R.string.z_str_LAK, R.string.z_str_sym_LAK),

		new Currency("LBP", R.drawable.z_flag_lbp, R.string.z_str_LBP, R.string.z_str_sym_LBP),

		new Currency("LKR", R.drawable.z_flag_lkr, R.string.z_str_LKR, R.string.z_str_sym_LKR),

		new Currency("LRD", R.drawable.z_flag_lrd, R.string.z_str_LRD, R.string.z_str_sym_LRD),

		new Currency("LSL", R.drawable.z_flag_lsl, R.string.z_str_LSL, R.string.z_str_sym_LSL),

		new Currency("LTL", R.drawable.z_flag_ltl, R.string.z_str_LTL, R.string.z_str_sym_LTL),

		new Currency("LUF", R.drawable.z_flag_luf, R.string.z_str_LUF, R.string.z_str_sym_LUF),

		new Currency("LVL", R.drawable.z_flag_lvl, R.string.z_str_LVL, R.string.z_str_sym_LVL),

		new Currency("LYD", R.drawable.z_flag_lyd, R.string.z_str_LYD, R.string.z_str_sym_LYD),

		new Currency("MAD", R.drawable.z_flag_mad, R.string.z_str_MAD, R.string.z_str_sym_MAD),

		new Currency("MCF", R.drawable.z_flag_mcf, R.string.z_str_MCF, R.string.z_str_sym_MCF),

		new Currency("MDL", R.drawable.z_flag_mdl, R.string.z_str_MDL, R.string.z_str_sym_MDL),

		new Currency("MGA", R.drawable.z_flag_mga, R.string.z_str_MGA, R.string.z_str_sym_MGA),

		new Currency("MKD", R.drawable.z_flag_mkd, R.string.z_str_MKD, R.string.z_str_sym_MKD),

		new Currency("MMK", R.drawable.z_flag_mmk, R.string.z_str_MMK, R.string.z_str_sym_MMK),

		new Currency("MNT", R.drawable.z_flag_mnt, R.string.z_str_MNT, R.string.z_str_sym_MNT),

		new Currency("MOP", R.drawable.z_flag_mop, R.string.z_str_MOP, R.string.z_str_sym_MOP),

		new Currency("MRO", R.drawable.z_flag_mro, R.string.z_str_MRO, R.string.z_str_sym_MRO),

		new Currency("MTL", R.drawable.z_flag_mtl, R.string.z_str_MTL, R.string.z_str_sym_MTL),

		new Currency("MUR", R.drawable.z_flag_mur, R.string.z_str_MUR, R.string.z_str_sym_MUR),

		new Currency("MVR", R.drawable.z_flag_mvr, R.string.z_str_MVR, R.string.z_str_sym_MVR),

		new Currency("MWK", R.drawable.z_flag_mwk, R.string.z_str_MWK, R.string.z_str_sym_MWK),

		new Currency("MXN", R.drawable.z_flag_mxn, R.string.z_str_MXN, R.string.z_str_sym_MXN),

		new Currency("MYR", R.drawable.z_flag_myr, R.string.z_str_MYR, R.string.z_str_sym_MYR),

		new Currency("MZN", R.drawable.z_flag_mzn, R.string.z_str_MZN, R.string.z_str_sym_MZN),

		new Currency("NAD", R.drawable.z_flag_nad, R.string.z_str_NAD, R.string.z_str_sym_NAD),

		new Currency("NGN", R.drawable.z_flag_ngn, R.string.z_str_NGN, R.string.z_str_sym_NGN),

		new Currency("NIO", R.drawable.z_flag_nio, R.string.z_str_NIO, R.string.z_str_sym_NIO),

		new Currency("NLG", R.drawable.z_flag_nlg, R.string.z_str_NLG, R.string.z_str_sym_NLG),

		new Currency("NOK", R.drawable.z_flag_nok, R.string.z_str_NOK, R.string.z_str_sym_NOK),

		new Currency("NPR", R.drawable.z_flag_npr, R.string.z_str_NPR, R.string.z_str_sym_NPR),

		new Currency("NZD", R.drawable.z_flag_nzd, R.string.z_str_NZD, R.string.z_str_sym_NZD),

		new Currency("OMR", R.drawable.z_flag_omr, R.string.z_str_OMR, R.string.z_str_sym_OMR),

		new Currency("PAB", R.drawable.z_flag_pab, R.string.z_str_PAB, R.string.z_str_sym_PAB),

		new Currency("PEN", R.drawable.z_flag_pen, R.string.z_str_PEN, R.string.z_str_sym_PEN),

		new Currency("PGK", R.drawable.z_flag_pgk, R.string.z_str_PGK, R.string.z_str_sym_PGK),

		new Currency("PHP", R.drawable.z_flag_php, R.string.z_str_PHP, R.string.z_str_sym_PHP),

		new Currency("PKR", R.drawable.z_flag_pkr, R.string.z_str_PKR, R.string.z_str_sym_PKR),

		new Currency("PLN", R.drawable.z_flag_pln, R.string.z_str_PLN, R.string.z_str_sym_PLN),

		new Currency("PTE", R.drawable.z_flag_pte, R.string.z_str_PTE, R.string.z_str_sym_PTE),

		new Currency("PYG", R.drawable.z_flag_pyg, R.string.z_str_PYG, R.string.z_str_sym_PYG),

		new Currency("QAR", R.drawable.z_flag_qar, R.string.z_str_QAR, R.string.z_str_sym_QAR),

		new Currency("RON", R.drawable.z_flag_ron, R.string.z_str_RON, R.string.z_str_sym_RON),

		new Currency("RSD", R.drawable.z_flag_rsd, R.string.z_str_RSD, R.string.z_str_sym_RSD),

		new Currency("RUB", R.drawable.z_flag_rub, R.string.z_str_RUB, R.string.z_str_sym_RUB),

		new Currency("RWF", R.drawable.z_flag_rwf, R.string.z_str_RWF, R.string.z_str_sym_RWF),

		new Currency("SAR", R.drawable.z_flag_sar, R.string.z_str_SAR, R.string.z_str_sym_SAR),

		new Currency("SBD", R.drawable.z_flag_sbd, R.string.z_str_SBD, R.string.z_str_sym_SBD),

		new Currency("SCR", R.drawable.z_flag_scr, R.string.z_str_SCR, R.string.z_str_sym_SCR),

		new Currency("SDG", R.drawable.z_flag_sdg, R.string.z_str_SDG, R.string.z_str_sym_SDG),

		new Currency("SEK", R.drawable.z_flag_sek, R.string.z_str_SEK, R.string.z_str_sym_SEK),

		new Currency("SGD", R.drawable.z_flag_sgd, R.string.z_str_SGD, R.string.z_str_sym_SGD),

		new Currency("SHP", R.drawable.z_flag_shp, R.string.z_str_SHP, R.string.z_str_sym_SHP),

		new Currency("SIT", R.drawable.z_flag_sit, R.string.z_str_SIT, R.string.z_str_sym_SIT),

		new Currency("SKK", R.drawable.z_flag_skk, R.string.z_str_SKK, R.string.z_str_sym_SKK),

		new Currency("SLL", R.drawable.z_flag_sll, R.string.z_str_SLL, R.string.z_str_sym_SLL),

		new Currency("SML", R.drawable.z_flag_sml, R.string.z_str_SML, R.string.z_str_sym_SML),

		new Currency("SOS", R.drawable.z_flag_sos, R.string.z_str_SOS, R.string.z_str_sym_SOS),

		new Currency("SRD", R.drawable.z_flag_srd, R.string.z_str_SRD, R.string.z_str_sym_SRD),

		new Currency("STD", R.drawable.z_flag_std, R.string.z_str_STD, R.string.z_str_sym_STD),

		new Currency("SVC", R.drawable.z_flag_svc, R.string.z_str_SVC, R.string.z_str_sym_SVC),

		new Currency("SYP", R.drawable.z_flag_syp, R.string.z_str_SYP, R.string.z_str_sym_SYP),

		new Currency("SZL", R.drawable.z_flag_szl, R.string.z_str_SZL, R.string.z_str_sym_SZL),

		new Currency("THB", R.drawable.z_flag_thb, R.string.z_str_THB, R.string.z_str_sym_THB),

		new Currency("TJS", R.drawable.z_flag_tjs, R.string.z_str_TJS, R.string.z_str_sym_TJS),

		new Currency("TMT", R.drawable.z_flag_tmt, R.string.z_str_TMT, R.string.z_str_sym_TMT),

		new Currency("TND", R.drawable.z_flag_tnd, R.string.z_str_TND, R.string.z_str_sym_TND),

		new Currency("TOP", R.drawable.z_flag_top, R.string.z_str_TOP, R.string.z_str_sym_TOP),

		new Currency("TRY", R.drawable.z_flag_try, R.string.z_str_TRY, R.string.z_str_sym_TRY),

		new Currency("TTD", R.drawable.z_flag_ttd, R.string.z_str_TTD, R.string.z_str_sym_TTD),

		new Currency("TWD", R.drawable.z_flag_twd, R.string.z_str_TWD, R.string.z_str_sym_TWD),

		new Currency("TZS", R.drawable.z_flag_tzs, R.string.z_str_TZS, R.string.z_str_sym_TZS),

		new Currency("UAH", R.drawable.z_flag_uah, R.string.z_str_UAH, R.string.z_str_sym_UAH),

		new Currency("UGX", R.drawable.z_flag_ugx, R.string.z_str_UGX, R.string.z_str_sym_UGX),

		new Currency("USD", R.drawable.z_flag_usd, R.string.z_str_USD, R.string.z_str_sym_USD),

		new Currency("UYU", R.drawable.z_flag_uyu, R.string.z_str_UYU, R.string.z_str_sym_UYU),

		new Currency("UZS", R.drawable.z_flag_uzs, R.string.z_str_UZS, R.string.z_str_sym_UZS),

		new Currency("VAL", R.drawable.z_flag_val, R.string.z_str_VAL, R.string.z_str_sym_VAL),

		new Currency("VEF", R.drawable.z_flag_vef, R.string.z_str_VEF, R.string.z_str_sym_VEF),

		new Currency("VND", R.drawable.z_flag_vnd, R.string.z_str_VND, R.string.z_str_sym_VND),

		new Currency("VUV", R.drawable.z_flag_vuv, R.string.z_str_VUV, R.string.z_str_sym_VUV),

		new Currency("WST", R.drawable.z_flag_wst, R.string.z_str_WST, R.string.z_str_sym_WST),

		new Currency("XAF", R.drawable.z_flag_xaf, R.string.z_str_XAF, R.string.z_str_sym_XAF),

		new Currency("XAU", R.drawable.z_flag_xau, R.string.z_str_XAU, R.string.z_str_sym_XAU),

		new Currency("XCD", R.drawable.z_flag_xcd, R.string.z_str_XCD, R.string.z_str_sym_XCD),

		new Currency("XDR", R.drawable.z_flag_xdr, R.string.z_str_XDR, R.string.z_str_sym_XDR),

		new Currency("XOF", R.drawable.z_flag_xof, R.string.z_str_XOF, R.string.z_str_sym_XOF),

		new Currency("XPF", R.drawable.z_flag_xpf, R.string.z_str_XPF, R.string.z_str_sym_XPF),

		new Currency("YER", R.drawable.z_flag_yer, R.string.z_str_YER, R.string.z_str_sym_YER),

		new Currency("ZAR", R.drawable.z_flag_zar, R.string.z_str_ZAR, R.string.z_str_sym_ZAR),

		new Currency("ZMK", R.drawable.z_flag_zmk, R.string.z_str_ZMK, R.string.z_str_sym_ZMK),

		};

		mContext = context;

		// Without a Context, names cannot be resolved, so the name index stays empty. getCurrency
		// takes this path.
		if (mContext == null)
			return;

		// Only the name id is resolved here; the flag and symbol resources are left as ids.
		for (Currency c : mCurrencyList) {
			String name = mContext.getString(c.iNameId);
			// A null name leaves the code out of the index, so filterCurrency skips that currency
			// in its name pass while still matching its code.
			if (name == null)
				continue;

			// The name is upper-cased with the default locale when the instance is built, matching
			// how filterCurrency upper-cases the search text for its name pass.
			mSearchNameHash.put(c.sCode, name.toUpperCase());
		}
	}

	/**
	 * Returns a new list of currencies whose code or localized name contains aFilter, ignoring
	 * case and surrounding spaces. Code matches come first and name matches after, each group in
	 * table order. No currency appears twice, because the first pass splits the table into matches
	 * and candidates. Example: "sd" becomes "SD" and puts BSD, SDG and USD first, in that order,
	 * followed by any other currency whose upper-cased name contains SD.
	 */
	public ArrayList<Currency> filterCurrency(String aFilter) {

		// Null is treated like an empty filter, which returns the whole table.
		if (aFilter == null)
			aFilter = "";
		// Trimming lets " usd " match USD. Upper-casing is needed because codes and stored names
		// are both upper-case and contains() is case-sensitive. Codes are ASCII, so they are matched
		// without the locale's letter rules.
		String lCodeFilter = aFilter.trim().toUpperCase(Locale.ROOT);
		aFilter = aFilter.trim().toUpperCase();

		ArrayList<Currency> lResultList = new ArrayList<Currency>();

		// Blank input, including input made only of whitespace, returns every currency in table
		// order as a new list that the caller may change.
		if (aFilter.length() == 0) {
			for (Currency currency : mCurrencyList)
				lResultList.add(currency);
			return lResultList;
		}

		// Matches on the currency code come first, then matches on the localized name
		ArrayList<Currency> lCandidateList = new ArrayList<Currency>();
		// First pass: a substring test on the code, so "U" matches AUD, EUR, USD and others, not
		// just codes that start with U.
		for (Currency currency : mCurrencyList) {
			if (currency.sCode.contains(lCodeFilter))
				lResultList.add(currency);
			else
				lCandidateList.add(currency);
		}

		// The second pass only looks at currencies whose code did not match, which keeps any
		// currency from entering the result twice.
		for (Currency currency : lCandidateList) {
			String lName = mSearchNameHash.get(currency.sCode);

			// No name is indexed when the instance had no Context or the name was null, so such
			// currencies can only be found by code.
			if (lName == null)
				continue;

			// Substring test on the upper-cased name, so a filter can hit any part of the name,
			// not only its start.
			if (lName.contains(aFilter))
				lResultList.add(currency);
		}

		// The result is empty when nothing matches; it is never null.
		return lResultList;
	}

}
