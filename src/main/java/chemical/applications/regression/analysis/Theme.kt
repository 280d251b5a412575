/*
 * Maps a stored colour name and style flag to theme styles, drawables and the launcher component
 * that should be enabled. Every public method reads preference file "options" or takes the colour
 * as an argument, then chooses a branch by exact, case-sensitive string match. Unknown colours
 * fall back to the deep blue resource or constant. The usual order is to save the preferences,
 * call changeToTheme to switch the enabled icon component and restart the activity, and have the
 * new activity call onActivityCreateSetTheme before it inflates any views. Adding a colour means
 * adding a branch to every `when` below and a C and a PT constant to IconColour.
 */
package chemical.applications.regression.analysis

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Stateless singleton: every call re-reads the preferences, so a value saved just before a call is
 * seen by it.
 */
object Theme {

    /**
     * Value of "theme_style" used when the key is absent; 0 selects the light style family and any
     * other value selects dark.
     */
    private const val DEFAULT_STYLE = 0
    /**
     * Value of "theme_icon" used when the key is absent; 1 selects the PT icon family in
     * setIconStyle and 0 selects the C family.
     */
    private const val DEFAULT_ICON_STYLE = 1
    /**
     * Colour name used when "theme_color" is absent; it matches the "deep blue" branches, which
     * give the same result as the `else` fallbacks.
     */
    private const val DEFAULT_COLOR = "deep blue"
    private val DEFAULT_DARK_THEME = R.style.AppTheme_Dark_DeepBlue
    private val DEFAULT_LIGHT_THEME = R.style.AppTheme_Light_DeepBlue
    /**
     * Icon constant enabled by setIconStyle for style 0 when the colour name matches no branch.
     */
    private val DEFAULT_ICON_C_COLOR = IconColour.CDeepBlue
    /**
     * Icon constant enabled by setIconStyle for style 1 when the colour name matches no branch.
     */
    private val DEFAULT_ICON_PT_COLOR = IconColour.PTDeepBlue
    private val DEFAULT_C_LOGO = R.drawable.ic_c_deep_blue
    private val DEFAULT_PT_LOGO = R.drawable.ic_pt_deep_blue

    /**
     * Applies the saved colour and icon style to the launcher components, then recreates the
     * calling activity. It does not read "theme_style" and does not call setTheme itself, so the
     * visual theme changes only if the new instance applies it while being created.
     */
    fun changeToTheme(activity: Activity) {
        val preferences : SharedPreferences = activity.getSharedPreferences("options", MODE_PRIVATE)
        // The string template turns the nullable getString result into a non-null String; a null
        // would become the text "null", which matches no branch and falls back to deep blue.
        val theme_col = "${preferences.getString("theme_color", DEFAULT_COLOR)}"

        // With no saved "theme_icon", the value 1 sends setIconStyle to the PT family. For
        // example, "olivine" then enables PTOlivine.
        val icon_theme = preferences.getInt("theme_icon", DEFAULT_ICON_STYLE)
        // Changes which launcher component is enabled before the activity is replaced. The package
        // manager call uses DONT_KILL_APP, so the process survives the change.
        setIconStyle(activity, icon_theme, theme_col)

        // Finishing and then starting an intent for the same runtime class gives a fresh instance.
        // Its creation pass can pick the new theme, because setTheme does not restyle views that
        // already exist.
        activity.finish()
        activity.startActivity(Intent(activity, activity.javaClass))
    }

    /**
     * Must run in the activity's creation before its layout is inflated, since setTheme affects
     * only views created afterwards. It reads both the colour and the style from "options".
     */
    fun onActivityCreateSetTheme(activity: Activity) {
        val preferences : SharedPreferences = activity.getSharedPreferences("options", MODE_PRIVATE)
        // Same conversion as in changeToTheme: a missing key gives "deep blue", and any unmatched
        // text reaches the `else` branch.
        val theme_col = "${preferences.getString("theme_color", DEFAULT_COLOR)}"

        // Only exactly 0 selects a light theme. Values such as 1, 2 or -1 all select the dark
        // family.
        val theme : Int = preferences.getInt("theme_style", DEFAULT_STYLE)
        // Example: style 0 with colour "coral" gives AppTheme_Light_Coral, while "Coral" with a
        // capital letter matches nothing and gives AppTheme_Light_DeepBlue.
        if(theme == 0) {
            when(theme_col) {
                "deep blue" -> activity.setTheme(R.style.AppTheme_Light_DeepBlue)
                "olivine" -> activity.setTheme(R.style.AppTheme_Light_Olivine)
                "cherry" -> activity.setTheme(R.style.AppTheme_Light_Cherry)
                "aqua green" -> activity.setTheme(R.style.AppTheme_Light_AquaGreen)
                "orange" -> activity.setTheme(R.style.AppTheme_Light_Orange)
                "gray blue" -> activity.setTheme(R.style.AppTheme_Light_GrayBlue)
                "purple" -> activity.setTheme(R.style.AppTheme_Light_Purple)
                "glaucous" -> activity.setTheme(R.style.AppTheme_Light_Glaucous)
                "cerulean" -> activity.setTheme(R.style.AppTheme_Light_Cerulean)
                "yellow" -> activity.setTheme(R.style.AppTheme_Light_Yellow)
                "red" -> activity.setTheme(R.style.AppTheme_Light_Red)
                "blue" -> activity.setTheme(R.style.AppTheme_Light_Blue)
                "cian" -> activity.setTheme(R.style.AppTheme_Light_Cian)
                "gray" -> activity.setTheme(R.style.AppTheme_Light_Gray)
                "mint" -> activity.setTheme(R.style.AppTheme_Light_Mint)
                "pink" -> activity.setTheme(R.style.AppTheme_Light_Pink)
                "brown" -> activity.setTheme(R.style.AppTheme_Light_Brown)
                "coral" -> activity.setTheme(R.style.AppTheme_Light_Coral)
                "green" -> activity.setTheme(R.style.AppTheme_Light_Green)
                "sky magenta" -> activity.setTheme(R.style.AppTheme_Light_SkyMagenta)
                else -> activity.setTheme(R.style.AppTheme_Light_DeepBlue)
            }
        } else {
            // Dark branch, reached for any non-zero style. Example: style 1 with "sky magenta"
            // gives AppTheme_Dark_SkyMagenta.
            when(theme_col) {
                "deep blue" -> activity.setTheme(R.style.AppTheme_Dark_DeepBlue)
                "olivine" -> activity.setTheme(R.style.AppTheme_Dark_Olivine)
                "cherry" -> activity.setTheme(R.style.AppTheme_Dark_Cherry)
                "aqua green" -> activity.setTheme(R.style.AppTheme_Dark_AquaGreen)
                "orange" -> activity.setTheme(R.style.AppTheme_Dark_Orange)
                "gray blue" -> activity.setTheme(R.style.AppTheme_Dark_GrayBlue)
                "purple" -> activity.setTheme(R.style.AppTheme_Dark_Purple)
                "glaucous" -> activity.setTheme(R.style.AppTheme_Dark_Glaucous)
                "cerulean" -> activity.setTheme(R.style.AppTheme_Dark_Cerulean)
                "yellow" -> activity.setTheme(R.style.AppTheme_Dark_Yellow)
                "red" -> activity.setTheme(R.style.AppTheme_Dark_Red)
                "blue" -> activity.setTheme(R.style.AppTheme_Dark_Blue)
                "cian" -> activity.setTheme(R.style.AppTheme_Dark_Cian)
                "gray" -> activity.setTheme(R.style.AppTheme_Dark_Gray)
                "mint" -> activity.setTheme(R.style.AppTheme_Dark_Mint)
                "pink" -> activity.setTheme(R.style.AppTheme_Dark_Pink)
                "brown" -> activity.setTheme(R.style.AppTheme_Dark_Brown)
                "coral" -> activity.setTheme(R.style.AppTheme_Dark_Coral)
                "green" -> activity.setTheme(R.style.AppTheme_Dark_Green)
                "sky magenta" -> activity.setTheme(R.style.AppTheme_Dark_SkyMagenta)
                else -> activity.setTheme(R.style.AppTheme_Dark_DeepBlue)
            }
        }
    }

    /**
     * Returns the style resource id instead of applying it, so the caller decides where to use it.
     * The colour comes from preferences, and the style does too unless forceLight is set.
     */
    fun getActiveTheme(context: Context, forceLight: Boolean = false) : Int {
        val preferences : SharedPreferences = context.getSharedPreferences("options", MODE_PRIVATE)
        val theme_col = "${preferences.getString("theme_color", DEFAULT_COLOR)}"
        // forceLight skips the preference read entirely. Example: stored style 1, colour "red" and
        // forceLight true give AppTheme_Light_Red.
        val theme : Int = if(forceLight) 0 else { preferences.getInt("theme_style", DEFAULT_STYLE) }

        if(theme == 0) {
            // "deep blue" has no branch of its own here; it reaches `else`, which returns the same
            // DeepBlue style as the explicit branch in onActivityCreateSetTheme.
            return when(theme_col) {
                "olivine" -> R.style.AppTheme_Light_Olivine
                "cherry" -> R.style.AppTheme_Light_Cherry
                "aqua green" -> R.style.AppTheme_Light_AquaGreen
                "orange" -> R.style.AppTheme_Light_Orange
                "gray blue" -> R.style.AppTheme_Light_GrayBlue
                "purple" -> R.style.AppTheme_Light_Purple
                "glaucous" -> R.style.AppTheme_Light_Glaucous
                "cerulean" -> R.style.AppTheme_Light_Cerulean
                "yellow" -> R.style.AppTheme_Light_Yellow
                "red" -> R.style.AppTheme_Light_Red
                "blue" -> R.style.AppTheme_Light_Blue
                "cian" -> R.style.AppTheme_Light_Cian
                "gray" -> R.style.AppTheme_Light_Gray
                "mint" -> R.style.AppTheme_Light_Mint
                "pink" -> R.style.AppTheme_Light_Pink
                "brown" -> R.style.AppTheme_Light_Brown
                "coral" -> R.style.AppTheme_Light_Coral
                "green" -> R.style.AppTheme_Light_Green
                "sky magenta" -> R.style.AppTheme_Light_SkyMagenta
                else -> R.style.AppTheme_Light_DeepBlue
            }
        } else {
            // Dark mapping for any non-zero stored style when forceLight is false. An unmatched
            // colour gives AppTheme_Dark_DeepBlue.
            return when(theme_col) {
                "olivine" -> R.style.AppTheme_Dark_Olivine
                "cherry" -> R.style.AppTheme_Dark_Cherry
                "aqua green" -> R.style.AppTheme_Dark_AquaGreen
                "orange" -> R.style.AppTheme_Dark_Orange
                "gray blue" -> R.style.AppTheme_Dark_GrayBlue
                "purple" -> R.style.AppTheme_Dark_Purple
                "glaucous" -> R.style.AppTheme_Dark_Glaucous
                "cerulean" -> R.style.AppTheme_Dark_Cerulean
                "yellow" -> R.style.AppTheme_Dark_Yellow
                "red" -> R.style.AppTheme_Dark_Red
                "blue" -> R.style.AppTheme_Dark_Blue
                "cian" -> R.style.AppTheme_Dark_Cian
                "gray" -> R.style.AppTheme_Dark_Gray
                "mint" -> R.style.AppTheme_Dark_Mint
                "pink" -> R.style.AppTheme_Dark_Pink
                "brown" -> R.style.AppTheme_Dark_Brown
                "coral" -> R.style.AppTheme_Dark_Coral
                "green" -> R.style.AppTheme_Dark_Green
                "sky magenta" -> R.style.AppTheme_Dark_SkyMagenta
                else -> R.style.AppTheme_Dark_DeepBlue
            }
        }
    }

    /**
     * Constants are split into a C group of 20 and a PT group of 20, one per colour name, used by
     * setIconStyle for styles 0 and 1. setIcon builds a component class name from each constant's
     * name, so renaming or reordering a constant changes which component is toggled.
     */
    enum class IconColour {
        CAquaGreen,
        CBlue,
        CBrown,
        CCerulean,
        CCian,
        CCoral,
        CDeepBlue,
        CCherry,
        CGlaucous,
        CGray,
        CGrayBlue,
        CGreen,
        CMint,
        COlivine,
        COrange,
        CPink,
        CPurple,
        CRed,
        CSkyMagenta,
        CYellow,
        PTAquaGreen,
        PTBlue,
        PTBrown,
        PTCerulean,
        PTCian,
        PTCoral,
        PTDeepBlue,
        PTCherry,
        PTGlaucous,
        PTGray,
        PTGrayBlue,
        PTGreen,
        PTMint,
        PTOlivine,
        PTOrange,
        PTPink,
        PTPurple,
        PTRed,
        PTSkyMagenta,
        PTYellow
    }

    /**
     * Maps an icon style and colour name to one IconColour and passes it to setIcon. Style 1 uses
     * PT constants and style 0 uses C constants. Any other style matches neither branch, so
     * nothing is called and the enabled components stay as they were.
     */
    fun setIconStyle(activity: Activity, style: Int, theme: String) {
        // For style 1, an unmatched colour uses DEFAULT_ICON_PT_COLOR; for style 0 it uses
        // DEFAULT_ICON_C_COLOR. A known colour with a known style therefore always enables a
        // component.
        when(style) {
            1 -> {
                when(theme) {
                    "deep blue" -> setIcon(activity, IconColour.PTDeepBlue)
                    "olivine" -> setIcon(activity, IconColour.PTOlivine)
                    "cherry" -> setIcon(activity, IconColour.PTCherry)
                    "aqua green" -> setIcon(activity, IconColour.PTAquaGreen)
                    "orange" -> setIcon(activity, IconColour.PTOrange)
                    "gray blue" -> setIcon(activity, IconColour.PTGrayBlue)
                    "purple" -> setIcon(activity, IconColour.PTPurple)
                    "glaucous" -> setIcon(activity, IconColour.PTGlaucous)
                    "cerulean" -> setIcon(activity, IconColour.PTCerulean)
                    "yellow" -> setIcon(activity, IconColour.PTYellow)
                    "red" -> setIcon(activity, IconColour.PTRed)
                    "blue" -> setIcon(activity, IconColour.PTBlue)
                    "cian" -> setIcon(activity, IconColour.PTCian)
                    "gray" -> setIcon(activity, IconColour.PTGray)
                    "mint" -> setIcon(activity, IconColour.PTMint)
                    "pink" -> setIcon(activity, IconColour.PTPink)
                    "brown" -> setIcon(activity, IconColour.PTBrown)
                    "coral" -> setIcon(activity, IconColour.PTCoral)
                    "green" -> setIcon(activity, IconColour.PTGreen)
                    "sky magenta" -> setIcon(activity, IconColour.PTSkyMagenta)
                    else -> setIcon(activity, DEFAULT_ICON_PT_COLOR)
                }
            }
            // C branch. Example: style 0 with "mint" passes CMint to setIcon.
            0 -> {
                when(theme) {
                    "deep blue" -> setIcon(activity, IconColour.CDeepBlue)
                    "olivine" -> setIcon(activity, IconColour.COlivine)
                    "cherry" -> setIcon(activity, IconColour.CCherry)
                    "aqua green" -> setIcon(activity, IconColour.CAquaGreen)
                    "orange" -> setIcon(activity, IconColour.COrange)
                    "gray blue" -> setIcon(activity, IconColour.CGrayBlue)
                    "purple" -> setIcon(activity, IconColour.CPurple)
                    "glaucous" -> setIcon(activity, IconColour.CGlaucous)
                    "cerulean" -> setIcon(activity, IconColour.CCerulean)
                    "yellow" -> setIcon(activity, IconColour.CYellow)
                    "red" -> setIcon(activity, IconColour.CRed)
                    "blue" -> setIcon(activity, IconColour.CBlue)
                    "cian" -> setIcon(activity, IconColour.CCian)
                    "gray" -> setIcon(activity, IconColour.CGray)
                    "mint" -> setIcon(activity, IconColour.CMint)
                    "pink" -> setIcon(activity, IconColour.CPink)
                    "brown" -> setIcon(activity, IconColour.CBrown)
                    "coral" -> setIcon(activity, IconColour.CCoral)
                    "green" -> setIcon(activity, IconColour.CGreen)
                    "sky magenta" -> setIcon(activity, IconColour.CSkyMagenta)
                    else -> setIcon(activity, DEFAULT_ICON_C_COLOR)
                }
            }
        }
    }

    /**
     * Enables the component for targetColour and disables every other constant's component, so
     * after a full pass at most one of the 40 is enabled.
     */
    private fun setIcon(activity: Activity, targetColour: IconColour) {
        // Walks all constants instead of only the previous one, so the result does not depend on
        // which component was enabled before the call.
        for (colour in IconColour.entries) {
            // Example: target CMint gives ENABLED for CMint and DISABLED for the other 39,
            // including PTMint.
            val state = if(colour == targetColour) {
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            } else {
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            }

            // Each call is wrapped separately, so a component that fails to update is skipped and
            // the loop still processes the remaining constants. No error reaches the caller.
            try {
                // The class name is the package name plus "." plus the constant's name, for
                // example "chemical.applications.regression.analysis.CDeepBlue". DONT_KILL_APP
                // keeps the running process alive while the state changes.
                activity.packageManager.setComponentEnabledSetting(ComponentName("chemical.applications.regression.analysis", "chemical.applications.regression.analysis.$colour"), state, PackageManager.DONT_KILL_APP)
            } catch (e: Exception) { }
        }
    }

    /**
     * Returns the small C-style drawable for the colour passed in, without reading preferences.
     * The result is nullable because ContextCompat.getDrawable is, and an unmatched colour gives
     * ic_c_deep_blue.
     */
    fun getLogo(context: Context, tc: String) : Drawable? {
        when(tc) {
            "deep blue" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_deep_blue)
            "olivine" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_olivine)
            "cherry" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_cherry)
            "aqua green" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_aqua_green)
            "orange" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_orange)
            "gray blue" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_gray_blue)
            "purple" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_purple)
            "glaucous" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_glaucous)
            "cerulean" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_cerulean)
            "yellow" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_yellow)
            "red" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_red)
            "blue" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_blue)
            "cian" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_cian)
            "gray" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_gray)
            "mint" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_mint)
            "pink" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_pink)
            "brown" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_brown)
            "coral" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_coral)
            "green" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_green)
            "sky magenta" -> return ContextCompat.getDrawable(context, R.drawable.ic_c_sky_magenta)
            else -> return ContextCompat.getDrawable(context, R.drawable.ic_c_deep_blue)
        }
    }

    /**
     * Returns the full logo drawable for an explicit style and colour. Style 0 uses ic_full_c_*
     * drawables, style 1 uses ic_full_pt_* drawables, and an unmatched colour within either style
     * gives the matching deep blue full drawable.
     */
    fun getAppLogo(context: Context, style: Int, tc: String) : Drawable? {
        // For a style other than 0 or 1, the colour is ignored and ic_pt_deep_blue is returned, a
        // different resource from the ic_full_* ones. For example, style 2 with "red" returns
        // ic_pt_deep_blue.
        when(style) {
            0 -> {
                when(tc) {
                    "deep blue" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_deep_blue)
                    "olivine" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_olivine)
                    "cherry" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_cherry)
                    "aqua green" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_aqua_green)
                    "orange" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_orange)
                    "gray blue" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_gray_blue)
                    "purple" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_purple)
                    "glaucous" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_glaucous)
                    "cerulean" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_cerulean)
                    "yellow" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_yellow)
                    "red" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_red)
                    "blue" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_blue)
                    "cian" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_cian)
                    "gray" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_gray)
                    "mint" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_mint)
                    "pink" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_pink)
                    "brown" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_brown)
                    "coral" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_coral)
                    "green" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_green)
                    "sky magenta" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_sky_magenta)
                    else -> return ContextCompat.getDrawable(context, R.drawable.ic_full_c_deep_blue)
                }
            }
            // PT branch. Example: style 1 with "glaucous" returns ic_full_pt_glaucous.
            1 -> {
                when(tc) {
                    "deep blue" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_deep_blue)
                    "olivine" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_olivine)
                    "cherry" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_cherry)
                    "aqua green" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_aqua_green)
                    "orange" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_orange)
                    "gray blue" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_gray_blue)
                    "purple" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_purple)
                    "glaucous" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_glaucous)
                    "cerulean" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_cerulean)
                    "yellow" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_yellow)
                    "red" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_red)
                    "blue" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_blue)
                    "cian" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_cian)
                    "gray" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_gray)
                    "mint" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_mint)
                    "pink" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_pink)
                    "brown" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_brown)
                    "coral" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_coral)
                    "green" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_green)
                    "sky magenta" -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_sky_magenta)
                    else -> return ContextCompat.getDrawable(context, R.drawable.ic_full_pt_deep_blue)
                }
            }
            else -> return ContextCompat.getDrawable(context, R.drawable.ic_pt_deep_blue)
        }
    }

    /**
     * Like getActiveTheme, but the colour comes from the tc argument and only the light or dark
     * choice comes from preferences. Example: stored style 0 and tc "green" give
     * AppTheme_Light_Green whatever colour is saved.
     */
    fun getTheme(context: Context, tc: String) : Int {
        val preferences : SharedPreferences = context.getSharedPreferences("options", MODE_PRIVATE)
        // A missing key gives 0 and so a light theme; any non-zero value selects the dark `when`
        // below.
        val theme : Int = preferences.getInt("theme_style", DEFAULT_STYLE)
        if(theme == 0) {
            return when(tc) {
                "olivine" -> R.style.AppTheme_Light_Olivine
                "cherry" -> R.style.AppTheme_Light_Cherry
                "aqua green" -> R.style.AppTheme_Light_AquaGreen
                "orange" -> R.style.AppTheme_Light_Orange
                "gray blue" -> R.style.AppTheme_Light_GrayBlue
                "purple" -> R.style.AppTheme_Light_Purple
                "glaucous" -> R.style.AppTheme_Light_Glaucous
                "cerulean" -> R.style.AppTheme_Light_Cerulean
                "yellow" -> R.style.AppTheme_Light_Yellow
                "red" -> R.style.AppTheme_Light_Red
                "blue" -> R.style.AppTheme_Light_Blue
                "cian" -> R.style.AppTheme_Light_Cian
                "gray" -> R.style.AppTheme_Light_Gray
                "mint" -> R.style.AppTheme_Light_Mint
                "pink" -> R.style.AppTheme_Light_Pink
                "brown" -> R.style.AppTheme_Light_Brown
                "coral" -> R.style.AppTheme_Light_Coral
                "green" -> R.style.AppTheme_Light_Green
                "sky magenta" -> R.style.AppTheme_Light_SkyMagenta
                else -> R.style.AppTheme_Light_DeepBlue
            }
        } else {
            return when(tc) {
                "olivine" -> R.style.AppTheme_Dark_Olivine
                "cherry" -> R.style.AppTheme_Dark_Cherry
                "aqua green" -> R.style.AppTheme_Dark_AquaGreen
                "orange" -> R.style.AppTheme_Dark_Orange
                "gray blue" -> R.style.AppTheme_Dark_GrayBlue
                "purple" -> R.style.AppTheme_Dark_Purple
                "glaucous" -> R.style.AppTheme_Dark_Glaucous
                "cerulean" -> R.style.AppTheme_Dark_Cerulean
                "yellow" -> R.style.AppTheme_Dark_Yellow
                "red" -> R.style.AppTheme_Dark_Red
                "blue" -> R.style.AppTheme_Dark_Blue
                "cian" -> R.style.AppTheme_Dark_Cian
                "gray" -> R.style.AppTheme_Dark_Gray
                "mint" -> R.style.AppTheme_Dark_Mint
                "pink" -> R.style.AppTheme_Dark_Pink
                "brown" -> R.style.AppTheme_Dark_Brown
                "coral" -> R.style.AppTheme_Dark_Coral
                "green" -> R.style.AppTheme_Dark_Green
                "sky magenta" -> R.style.AppTheme_Dark_SkyMagenta
                else -> R.style.AppTheme_Dark_DeepBlue
            }
        }
    }

    /**
     * Overload told apart from the style-and-colour version by its two-argument signature. It maps
     * a two-letter lowercase code to an ic_app_* drawable, and any other string, including an
     * empty one or an uppercase code, returns ic_app_ca.
     */
    fun getAppLogo(context: Context, initials: String) : Drawable? {
        when(initials) {
            "ap" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_ap)
            "dn" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_dn)
            "gl" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_gl)
            "im" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_im)
            "le" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_le)
            "mo" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_mo)
            "pl" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_pl)
            "ps" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_ps)
            "ra" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_ra)
            "rt" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_rt)
            "sd" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_sd)
            "sh" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_sh)
            "st" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_st)
            "uc" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_uc)
            "vp" -> return ContextCompat.getDrawable(context, R.drawable.ic_app_vp)
            else -> return ContextCompat.getDrawable(context, R.drawable.ic_app_ca)
        }
    }

}
