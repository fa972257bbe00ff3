@file:JvmName("CountryUtils")

package com.video.master.utils

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.video.master.application.WowApplication
import com.video.master.language.LanguageUtils
import java.util.Locale

fun getCountry() = getCountryOrDefault()

/**
 * Remembers only the locale-based result; the SIM country is read again on every call.
 */
private var cachedCountry = ""

private val restrictedCountries = arrayListOf(
    "eg",
    "cz",
    "kg",
    "ro",
    "th",
    "tr"
)

/**
 * Returns an upper-case ISO code, or an empty string when there is no telephony service or no SIM
 * country.
 */
fun getSimCountry(): String {
    var cnt = ""
    val context = WowApplication.getAppContext()
    val telephony: TelephonyManager? =
        context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    if (telephony != null) {
        val simCountryIso: String? = telephony.simCountryIso
        if (simCountryIso != null) {
            cnt = simCountryIso.uppercase(Locale.getDefault())
        }
    }
    return cnt
}

/**
 * Order: SIM country, then cached value, then device locale country, then a supported locale with
 * the same language, then defaultCountry.
 */
fun getCountryOrDefault(defaultCountry: String = "US"): String {
    var cc = getSimCountry()
    if (!TextUtils.isEmpty(cc)) return cc

    if (!TextUtils.isEmpty(cachedCountry)) return cachedCountry

    val locale: Locale = Locale.getDefault()
    val countrySetting = locale.country

    if (!TextUtils.isEmpty(countrySetting)) {
        cachedCountry = countrySetting
        return countrySetting
    } else {
        // When several supported locales share the language, the last match wins.
        for (countryValue in LanguageUtils.getSupportedLocales()) {
            if (countryValue.getLanguage() == locale.language) {
                cc = countryValue.getCountry()
            }
        }
    }

    if (!TextUtils.isEmpty(cc)) {
        cachedCountry = cc
        return cc
    }

    return defaultCountry
}

fun isRestrictedCountry(): Boolean {
    // Lower-cased because the list holds lower-case codes while the SIM country is upper-case.
    val country = getCountry().lowercase(Locale.getDefault())
    return restrictedCountries.contains(country)
}
