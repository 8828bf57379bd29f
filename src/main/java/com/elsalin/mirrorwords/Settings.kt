/*
 * Exposes app preferences as typed properties over one private SharedPreferences store, shared
 * through a single Settings instance from getInstance(context). Each property reads the store on
 * every access and writes through an editor with apply, so the object caches no values.
 */
package com.elsalin.mirrorwords

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences

class Settings private constructor(context: Context) : ContextWrapper(context) {
    private val prefs: SharedPreferences = getSharedPreferences(null as String?, Context.MODE_PRIVATE)

    val sound = BooleanSetting("sound", true)
    val stopRate = BooleanSetting("stopRate", false)
    val exitCommand = BooleanSetting("exitCommand", false)
    val wowEffect = IntSetting("wowE")
    val excellentEffect = IntSetting("excE")
    val neutralEffect = IntSetting("neutE")
    val snailEffect = IntSetting("snailE")
    val crazyEffect = IntSetting("crazyE")
    val wowSound = IntSetting("wowS")
    val excellentSound = IntSetting("excS")
    val neutralSound = IntSetting("neutS")
    val snailSound = IntSetting("snailS")
    val wrongSound = IntSetting("wrongS")
    /**
     * Sixteen level slots keyed lvl0 to lvl15; slot 0 defaults to -1 and every other slot to -2.
     */
    val levelSlots = Array(16, { i -> IntSetting("lvl" + i, if (i == 0) -1 else -2) })
    val currentLevel = IntSetting("currentLevel")
    val openCount = IntSetting("nrOpen")
    val personalized = IntSetting("personalize")
    val eeaCitizen = IntSetting("eeaCitizen")

    inner class BooleanSetting(private val name: String, private val defaultValue: Boolean) {
        var value: Boolean
            get() = prefs.getBoolean(name, defaultValue)
            set(v) = prefs.edit().putBoolean(name, v).apply()
    }

    inner class IntSetting(private val name: String, private val defaultValue: Int = 0) {
        var value: Int
            get() = prefs.getInt(name, defaultValue)
            set(v) = prefs.edit().putInt(name, v).apply()
    }

    /**
     * Only the context passed on the first getInstance call builds the instance; contexts passed
     * later are ignored.
     */
    companion object : SingletonHolder<Settings, Context>({Settings(it)})
}
