/*
 * Wraps one private SharedPreferences file for editor settings: a theme position, a font size and
 * five on/off switches. AppPreference(context) goes through the companion's invoke, which creates
 * a single instance and, on that first call only, fills the shared preference and editor fields.
 * Every getter and setter reads or writes those fields, so none may run before the first invoke.
 * Setters all write through the one shared editor and apply asynchronously.
 */
package com.zalronia.jsonviewer.utils

import android.content.Context
import android.content.SharedPreferences

class AppPreference {

    companion object {
        private lateinit var editor: SharedPreferences.Editor
        private lateinit var preference: SharedPreferences
        private const val PREF_NAME = "TECH_JSON_EDITOR"
        private const val PREF_EDITOR_THEME_POSITION = "THEME_POSITION"
        private const val PREF_FONT_SIZE = "EDITOR_FONT_SIZE"
        private const val PREF_WORD_WRAP = "WORD_WRAP"
        private const val PRE_LINE_NUM = "LINE_NUMBER"
        private const val PRE_PINCH_ZOOM = "PINCH_ZOOM"
        private const val PRE_CODE_COMPLETION = "CODE_COMPLETION"
        private const val PRE_INDENTATION = "AUTO_INDENTATION"

        /**
         * Volatile so a thread that reads without taking the lock still sees the published
         * instance.
         */
        @Volatile
        private var instance: AppPreference? = null
        private val LOCK = Any()

        /**
         * The outer null check skips locking once the instance exists; the inner one stops two
         * threads that both passed the first check from each creating it. Contexts passed after
         * the first call are ignored.
         */
        operator fun invoke(context: Context) = instance ?: synchronized(LOCK) {
            instance ?: createPreferenceObject(context).also { instance = it }
        }

        private fun createPreferenceObject(context: Context): AppPreference {
            preference = context.getSharedPreferences(
                PREF_NAME,
                Context.MODE_PRIVATE
            )
            editor = preference.edit()
            return AppPreference()
        }
    }

    fun setEditorThemePosition(position: Int) {
        editor.putInt(PREF_EDITOR_THEME_POSITION, position).apply()
    }

    /**
     * Defaults to 0 until a theme position has been stored.
     */
    fun getEditorThemePosition() = preference.getInt(PREF_EDITOR_THEME_POSITION, 0)

    fun setFontSize(size: Float) {
        editor.putFloat(PREF_FONT_SIZE, size).apply()
    }

    /**
     * Defaults to 15 until a font size has been stored.
     */
    fun getFontSize() = preference.getFloat(PREF_FONT_SIZE, 15f)

    /**
     * This and the other on/off settings below all default to true until set.
     */
    fun isWordWrapEnable() = preference.getBoolean(PREF_WORD_WRAP, true)

    fun setWordWrap(isEnable: Boolean) {
        editor.putBoolean(PREF_WORD_WRAP, isEnable).apply()
    }

    fun isCodeCompletionEnable() = preference.getBoolean(PRE_CODE_COMPLETION, true)

    fun setCodeCompletion(isEnable: Boolean) {
        editor.putBoolean(PRE_CODE_COMPLETION, isEnable).apply()
    }


    fun isPinchZoomEnable() = preference.getBoolean(PRE_PINCH_ZOOM, true)

    fun setPinchZoom(isEnable: Boolean) {
        editor.putBoolean(PRE_PINCH_ZOOM, isEnable).apply()
    }

    fun isLineNumberEnable() = preference.getBoolean(PRE_LINE_NUM, true)

    fun setLineNumber(isEnable: Boolean) {
        editor.putBoolean(PRE_LINE_NUM, isEnable).apply()
    }

    fun isAutoIndentationEnable() = preference.getBoolean(PRE_INDENTATION, true)

    fun setAutoIndentation(isEnable: Boolean) {
        editor.putBoolean(PRE_INDENTATION, isEnable).apply()
    }

}
