/*
 * Keeps the app's session state, user profile, locale, location, currency, country and delivery
 * settings as key/value pairs in the default shared preferences, and measures the screen. Every
 * typed getter and setter goes through the generic put/get helpers. These open the default
 * preferences for the given context on each call, and every write is committed at once, so a read
 * straight after a set sees the new value. Getters supply a default per key when it is absent, and
 * clear wipes the store and then writes the login flag back as false.
 */
package com.elvotix.bato.util

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.util.DisplayMetrics

/**
 * A stateless singleton: it caches no preferences instance or values, so all state lives in the
 * preference store and is looked up again per call.
 */
object AppPrefs {

    /**
     * The string values are the names stored on disk; renaming one leaves values saved under the
     * old name unreadable by these accessors.
     */
    private const val PREF_KEY_LOGIN = "userLogin"

    private const val PREF_KEY_GUEST = "isGuest"
    private const val PREF_KEY_USER_ID = "userId"
    private const val PREF_KEY_USER_NAME = "userName"
    private const val PREF_KEY_FULL_NAME = "fullName"
    private const val PREF_KEY_FIRST_NAME = "firstName"
    private const val PREF_KEY_LAST_NAME = "lastName"
    private const val PREF_KEY_EMAIL_ID = "emailId"
    private const val PREF_KEY_MOBILE = "mobileNo"
    private const val PREF_KEY_ROLE_ID = "roleId"
    private const val PREF_KEY_DEVICE_TOKEN = "deviceToken"
    private const val PREF_KEY_SUPPORT_PHONE = "supportPhone"
    private const val PREF_KEY_DEVICE_ID = "deviceId"
    private const val PREF_KEY_CART_COUNT = "cartCount"
    private const val PREF_KEY_LOCALE = "locale"
    private const val PREF_KEY_USER_FILE_NUMBER = "userFileNumber"
    private const val PREF_KEY_COUNTRY_ZONE = "countryZone"
    private const val PREF_KEY_USER_PREFERENCE = "userPreference"
    private const val PREF_KEY_GPS_ENABLE = "gpsEnable"
    private const val PREF_KEY_REMINDER_SHOW = "reminderShow"
    private const val PREF_KEY_PASSPORT_ENABLE = "passportEnable"
    private const val PREF_KEY_LATITUDE = "lat"
    private const val PREF_KEY_LONGITUDE = "lng"
    private const val PREF_KEY_USER_IMAGE = "userImage"
    private const val PREF_KEY_CURRENCY_CODE = "currencyCode"
    private const val PREF_KEY_CURRENCY_ID = "currencyId"
    private const val PREF_KEY_COUNTRY_ID = "countryId"
    private const val PREF_KEY_LANGUAGE_ID = "languageId"
    private const val PREF_KEY_APP_INSTALLED = "appInstalled"
    private const val PREF_KEY_DEVICE_REGISTERED = "deviceRegistered"
    private const val PREF_KEY_LANGUAGE_SELECTED = "languageSelected"
    private const val PREF_KEY_COUNTRY_SELECTED = "countrySelected"
    private const val PREF_KEY_COUNTRY_CODE = "countryCode"
    private const val PREF_KEY_COUNTRY_NAME = "countryName"
    private const val PREF_KEY_NORMAL_DELIVERY = "normalDelivery"
    private const val PREF_KEY_EXPRESS_DELIVERY = "expressDelivery"

    /**
     * Opens a fresh editor for a single key and commits it synchronously; the Boolean that commit
     * returns is not passed back to the caller.
     */
    fun putBoolean(ctx: Context?, key: String, value: Boolean) {
        val editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit()
        editor.putBoolean(key, value).commit()
    }

    /**
     * A key that was never written reads as false.
     */
    fun getBoolean(ctx: Context?, key: String): Boolean {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx)
        return sharedPref.getBoolean(key, false)
    }

    fun getBoolean(ctx: Context?, key: String, defaultValue: Boolean): Boolean {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx)
        return sharedPref.getBoolean(key, defaultValue)
    }

    /**
     * Passing null for value makes the editor remove the key, so the next getString returns the
     * caller's default instead of null being stored.
     */
    fun putString(ctx: Context?, key: String, value: String?) {
        val editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit()
        editor.putString(key, value).commit()
    }

    /**
     * Calls the three-argument getString with an empty default, so an absent key yields "" rather
     * than null, although the declared return type stays nullable.
     */
    fun getStringNotNull(ctx: Context, key: String): String? {
        return getString(ctx, key, "")
    }

    /**
     * An absent key yields null here, unlike getStringNotNull.
     */
    fun getString(ctx: Context?, key: String): String? {
        return getString(ctx, key, null)
    }

    /**
     * All string reads end here; the per-key defaults passed by the typed getters below apply only
     * when the key is absent.
     */
    fun getString(ctx: Context?, key: String, defaultValue: String?): String? {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx)
        return sharedPref.getString(key, defaultValue)
    }

    fun putInt(ctx: Context, key: String, value: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit()
        editor.putInt(key, value).commit()
    }

    fun putLong(ctx: Context, key: String, value: Long) {
        val editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit()
        editor.putLong(key, value).commit()
    }

    /**
     * An absent key reads as 0, so a stored 0 and an unset key look the same, and the nullable
     * result is never null on this path.
     */
    fun getLong(ctx: Context?, key: String): Long? {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx)
        return sharedPref.getLong(key, 0)
    }

    /**
     * clear removes every key in the default preferences file, not only those declared above, then
     * writes the login flag, so afterwards isLoggedIn reads a stored false and isGuest falls back
     * to its default of true.
     */
    fun clear(ctx: Context) {
        val editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit()
        editor.clear()
        editor.commit()
        setLoggedIn(ctx, false)
    }

    /**
     * An absent key reads as 0.
     */
    fun getInt(ctx: Context, key: String): Int {
        return getInt(ctx, key, 0)
    }

    fun getInt(ctx: Context, key: String, defaultValue: Int): Int {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx)
        return sharedPref.getInt(key, defaultValue)
    }


    /**
     * False until setLoggedIn(true) has been committed, and false again after clear.
     */
    fun isLoggedIn(ctx: Context?): Boolean {
        return getBoolean(ctx, PREF_KEY_LOGIN, false)
    }

    fun setLoggedIn(ctx: Context?, value: Boolean) {
        putBoolean(ctx, PREF_KEY_LOGIN, value)
    }



    fun isGpsEnable(ctx: Context): Boolean {
        return getBoolean(ctx, PREF_KEY_GPS_ENABLE, false)
    }

    fun setGpsEnable(ctx: Context, value: Boolean) {
        putBoolean(ctx, PREF_KEY_GPS_ENABLE, value)
    }

    /**
     * With no saved user the id reads as the string "0", for example on a fresh install or right
     * after clear.
     */
    fun getUserId(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_USER_ID, "0")
    }

    fun setUserId(ctx: Context?, value: String?) {
        putString(ctx, PREF_KEY_USER_ID, value)
    }

    /**
     * Defaults to "", whereas getUserName and the other profile getters below default to null.
     */
    fun getUserFileNumber(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_USER_FILE_NUMBER, "")
    }

    fun setUserFileNumber(ctx: Context?, value: String?) {
        putString(ctx, PREF_KEY_USER_FILE_NUMBER, value)
    }

    fun getUserName(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_USER_NAME)
    }

    fun setUserName(ctx: Context, value: String) {
        putString(ctx, PREF_KEY_USER_NAME, value)
    }

    fun getFullName(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_FULL_NAME)
    }

    fun setFullName(ctx: Context?, value: String?) {
        putString(ctx, PREF_KEY_FULL_NAME, value)
    }

    fun getEmail(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_EMAIL_ID)
    }

    fun setEmail(ctx: Context?, value: String?) {
        putString(ctx, PREF_KEY_EMAIL_ID, value)}


    fun getFirstName(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_FIRST_NAME)}

    fun setFirstName(ctx: Context?, value: String?) {
        putString(ctx, PREF_KEY_FIRST_NAME, value)
    }

    fun getLastName(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_LAST_NAME)
    }

    fun setLastName(ctx: Context?, value: String?) {
        putString(ctx, PREF_KEY_LAST_NAME, value)}


    fun getMobile(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_MOBILE)}

    fun setMobile(ctx: Context?, value: String?) {
        putString(ctx, PREF_KEY_MOBILE, value)
    }

    fun getRoleId(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_ROLE_ID)}

    fun setRoleId(ctx: Context?, value: String?) {
        putString(ctx, PREF_KEY_ROLE_ID, value)}

    /**
     * Reads and writes the key named deviceToken, which is distinct from the deviceId key used by
     * getDeviceId and setDeviceId; an absent value reads as null.
     */
    fun getAuthToken(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_DEVICE_TOKEN, null)
    }

    fun setAuthToken(ctx: Context?, value: String?) {
        putString(ctx, PREF_KEY_DEVICE_TOKEN, value)}


    fun getSupportPhone(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_SUPPORT_PHONE, null)}

    fun setSupportPhone(ctx: Context?, value: String?) {
        putString(ctx, PREF_KEY_SUPPORT_PHONE, value)
    }

    fun getDeviceId(ctx: Context): String? {
        return getString(ctx, PREF_KEY_DEVICE_ID)
    }

    fun setDeviceId(ctx: Context, value: String) {
        putString(ctx, PREF_KEY_DEVICE_ID, value)
    }

    /**
     * An absent count reads as 0.
     */
    fun getCartCount(ctx: Context): Int {
        return getInt(ctx, PREF_KEY_CART_COUNT, 0)
    }

    fun setCartCount(ctx: Context, value: Int) {
        putInt(ctx, PREF_KEY_CART_COUNT, value)
    }

    /**
     * When nothing is saved this returns MyApplication.LOCALE_ENGLISH.
     */
    fun getLocale(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_LOCALE, MyApplication.LOCALE_ENGLISH)
    }

    /**
     * Compares the saved locale with LOCALE_ARABIC ignoring case and negates the result, so an
     * unset locale, English or any third value all count as English; only the Arabic value returns
     * false.
     */
    fun isLocaleEnglish(ctx: Context?): Boolean {
        val locale = getString(ctx, PREF_KEY_LOCALE, MyApplication.LOCALE_ENGLISH)
        return !locale.equals(MyApplication.LOCALE_ARABIC, true)
    }

    fun setLocale(ctx: Context, value: String?) {
        putString(ctx, PREF_KEY_LOCALE, value)
    }


    fun isReminderShow(ctx: Context): Boolean {
        return getBoolean(ctx, PREF_KEY_REMINDER_SHOW, false)
    }

    fun setReminderShow(ctx: Context, value: Boolean) {
        putBoolean(ctx, PREF_KEY_REMINDER_SHOW, value)
    }

    fun getPassportEnable(ctx: Context): Boolean {
        return getBoolean(ctx, PREF_KEY_PASSPORT_ENABLE, false)
    }

    fun setPassportEnable(ctx: Context, value: Boolean) {
        putBoolean(ctx, PREF_KEY_PASSPORT_ENABLE, value)
    }

    fun getAccessKey(ctx: Context): String {
        return "AWS_ACCESS_KEY_PLACEHOLDER"

    }

    fun getSecretKey(ctx: Context): String {
        return "AWS_ACCESS_KEY_PLACEHOLDER"

    }

    fun setUserImage(ctx: Context?, value: String?) {
        putString(ctx, PREF_KEY_USER_IMAGE, value)
    }

    fun getUserImage(ctx: Context?): String? {
        return getString(ctx, PREF_KEY_USER_IMAGE, "")
    }

    /**
     * Coordinates are stored as strings; storing null removes the key, so a later getLatitude
     * returns "0.0".
     */
    fun setLatitude(ctx: Context, value: String?) {
        putString(ctx, PREF_KEY_LATITUDE, value)
    }

    fun setLongitude(ctx: Context, value: String?) {
        putString(ctx, PREF_KEY_LONGITUDE, value)
    }

    /**
     * The default is non-null, so for an absent key the !! receives "0.0" and does not throw.
     */
    fun getLatitude(ctx: Context): String {
        return getString(ctx, PREF_KEY_LATITUDE, "0.0")!!
    }

    fun getLongitude(ctx: Context): String {
        return getString(ctx, PREF_KEY_LONGITUDE, "0.0")!!
    }


    /**
     * Defaults to true, so a fresh install or a store just cleared counts as a guest until
     * setGuest(false) is committed.
     */
    fun isGuest(ctx: Context?): Boolean {
        return getBoolean(ctx, PREF_KEY_GUEST, true)
    }

    fun setGuest(ctx: Context?, value: Boolean) {
        putBoolean(ctx, PREF_KEY_GUEST, value)
    }

    fun setCurrency(ctx: Context, value: String?) {
        putString(ctx, PREF_KEY_CURRENCY_CODE, value)
    }

    /**
     * Appends one space to the stored code; an unset code gives "KD " and a stored "USD" gives
     * "USD ".
     */
    fun getCurrency(ctx: Context): String {
        return getString(ctx, PREF_KEY_CURRENCY_CODE, "KD") + " "
    }

    fun setCurrencyId(ctx: Context, value: String?) {
        putString(ctx, PREF_KEY_CURRENCY_ID, value)
    }

    /**
     * The trailing space is added here too, so a stored id "3" reads back as "3 " and never equals
     * the raw stored id.
     */
    fun getCurrencyId(ctx: Context): String {
        return getString(ctx, PREF_KEY_CURRENCY_ID, "") + " "
    }

    fun setCountryId(ctx: Context, value: String?) {
        putString(ctx, PREF_KEY_COUNTRY_ID, value)
    }

    /**
     * Unset country id, code and name values read as "" rather than null.
     */
    fun getCountryId(ctx: Context): String? {
        return getString(ctx, PREF_KEY_COUNTRY_ID, "")
    }

    fun setLanguageId(ctx: Context, value: String?) {
        putString(ctx, PREF_KEY_LANGUAGE_ID, value)
    }

    /**
     * An unset language id reads as "1"; the default keeps the !! from throwing on an absent key.
     */
    fun getLanguageId(ctx: Context): String {
        return getString(ctx, PREF_KEY_LANGUAGE_ID, "1")!!
    }


    /**
     * The registration, language-selected and country-selected flags all default to false, so
     * clear sends each back to its unset state.
     */
    fun isDeviceRegistered(ctx: Context?): Boolean {
        return getBoolean(ctx, PREF_KEY_DEVICE_REGISTERED, false)
    }

    fun setDeviceRegistered(ctx: Context?, value: Boolean) {
        putBoolean(ctx, PREF_KEY_DEVICE_REGISTERED, value)
    }

    fun isLanguageSelected(ctx: Context?): Boolean {
        return getBoolean(ctx, PREF_KEY_LANGUAGE_SELECTED, false)
    }

    fun setLanguageSelected(ctx: Context?, value: Boolean) {
        putBoolean(ctx, PREF_KEY_LANGUAGE_SELECTED, value)
    }

    fun isCountrySelected(ctx: Context?): Boolean {
        return getBoolean(ctx, PREF_KEY_COUNTRY_SELECTED, false)
    }

    fun setCountrySelected(ctx: Context?, value: Boolean) {
        putBoolean(ctx, PREF_KEY_COUNTRY_SELECTED, value)
    }

    fun setCountryCode(ctx: Context, value: String?) {
        putString(ctx, PREF_KEY_COUNTRY_CODE, value)
    }

    fun getCountryCode(ctx: Context): String? {
        return getString(ctx, PREF_KEY_COUNTRY_CODE, "")
    }

    fun setCountryName(ctx: Context, value: String?) {
        putString(ctx, PREF_KEY_COUNTRY_NAME, value)
    }

    fun getCountryName(ctx: Context): String? {
        return getString(ctx, PREF_KEY_COUNTRY_NAME, "")
    }

    /**
     * The normal and express delivery values are kept as plain strings under separate keys, and
     * each reads as "" when unset.
     */
    fun setNormalDelivery(ctx: Context, value: String?) {
        putString(ctx, PREF_KEY_NORMAL_DELIVERY, value)
    }

    fun getNormalDelivery(ctx: Context): String? {
        return getString(ctx, PREF_KEY_NORMAL_DELIVERY, "")
    }

    fun setExpressDelivery(ctx: Context, value: String?) {
        putString(ctx, PREF_KEY_EXPRESS_DELIVERY, value)
    }

    fun getExpressDelivery(ctx: Context): String? {
        return getString(ctx, PREF_KEY_EXPRESS_DELIVERY, "")
    }


    // The context must be an Activity to reach its window manager
    fun get_device_height(context: Context): Int {
        // Fills a fresh DisplayMetrics from the window's default display and returns the height in
        // pixels; a context that is not an Activity makes the cast throw ClassCastException.
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager
            .defaultDisplay
            .getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Same lookup as get_device_height, returning widthPixels; the display reports its size for
     * the current rotation, so width and height trade places when the device turns.
     */
    fun get_device_width(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager
            .defaultDisplay
            .getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
