/*
 * Resolves a country code by falling back in turn to the SIM country, a cached value, the locale's
 * country, a supported locale with the same language, and then a default. isRestrictedCountry
 * checks the result against a fixed lowercase list. Only locale-derived results are cached, so the
 * SIM is read again on every call.
 */
@file:JvmName("CountryUtils")

package com.video.master.utils

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.video.master.application.WowApplication
import com.video.master.language.LanguageUtils
import java.util.Locale

fun getCountry() = getCountryOrDefault()

private var cachedCountry = ""

private val restrictedCountries = arrayListOf(
    "eg",
    "cz",
    "kg",
    "ro",
    "th",
    "tr"
)

fun getSimCountry(): String {
    var country = ""
    val context = WowApplication.getAppContext()
    val telephony: TelephonyManager? =
        context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    if (telephony != null) {
        val simCountryIso: String? = telephony.simCountryIso
        if (simCountryIso != null) {
            // Stored uppercase, so "tr" becomes "TR". isRestrictedCountry lowercases it again
            // before comparing.
            country = simCountryIso.uppercase(Locale.getDefault())
        }
    }
    return country
}

fun getCountryOrDefault(defaultCountry: String = "US"): String {
    var country = getSimCountry()
    if (!TextUtils.isEmpty(country)) return country

    if (!TextUtils.isEmpty(cachedCountry)) return cachedCountry

    val locale: Locale = Locale.getDefault()
    val countrySetting = locale.country

    if (!TextUtils.isEmpty(countrySetting)) {
        cachedCountry = countrySetting
        return countrySetting
    } else {
        // Runs only when the locale has no country. The loop has no break, so the last supported
        // locale with a matching language wins.
        for (supportedLocale in LanguageUtils.getSupportedLocales()) {
            if (supportedLocale.getLanguage() == locale.language) {
                country = supportedLocale.getCountry()
            }
        }
    }

    if (!TextUtils.isEmpty(country)) {
        cachedCountry = country
        return country
    }

    // The default is not cached, so later calls try every source again.
    return defaultCountry
}

fun isRestrictedCountry(): Boolean {
    val country = getCountry().lowercase(Locale.getDefault())
    return restrictedCountries.contains(country)
}
