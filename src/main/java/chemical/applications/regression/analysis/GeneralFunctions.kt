/*
 * Holds shared UI and storage helpers for the app's screens: a custom toast, dp-to-pixel
 * conversion, banner and interstitial ad loading, scale and rotation animations, a fixed list of
 * unit labels, number formatting, several dialogs built from one layout, and Gson-backed list
 * storage in SharedPreferences. The class keeps no state of its own, so any method can be called
 * on its own with the caller's Context, View or preferences. Each dialog builder inflates
 * R.layout.custom_dialog, turns on the sections it needs, and reports the user's choice through a
 * callback. The formatter picks fixed or scientific notation with getStringLength, and the
 * save/load pairs must use the same key and element type.
 */
package chemical.applications.regression.analysis

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.Window
import android.view.animation.BounceInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

import kotlin.math.roundToInt

class GeneralFunctions {

    /**
     * Builds the toast view in code as a horizontal row of icon then white text, on the themed
     * custom_toast drawable. position is OR-ed with Gravity.CENTER, so the caller's gravity flags
     * are added to centring.
     */
    fun setCustomToast(text:String, context: Context, duration:Int, position:Int, imageResId:Int){
        val toast = Toast(context)
        // COMPLEX_UNIT_PX leaves the value unchanged, so this is the pixel size from getDimension
        // truncated to Int. The same applies to the icon margin below.
        val paddingPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,context.resources.getDimension(R.dimen.toast_margin),context.resources.displayMetrics).toInt()
        val marginw = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,context.resources.getDimension(R.dimen.separation_B),context.resources.displayMetrics).toInt()
        val linear = LinearLayout(context)
        linear.orientation=LinearLayout.HORIZONTAL
        linear.gravity= Gravity.CENTER
        linear.setPadding(paddingPixels,paddingPixels,paddingPixels,paddingPixels)
        // Wraps the context in the app's active theme so that theme attributes in the vector
        // background resolve against it.
        val contextT = ContextThemeWrapper(context, Theme.getActiveTheme(context))
        linear.background= VectorDrawableCompat.create(context.resources,R.drawable.custom_toast, contextT.theme)
        val imageView = ImageView(context)
        val paramI = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
        // Only the right margin is set, which separates the icon from the text.
        paramI.setMargins(0,0,marginw,0)
        imageView.layoutParams=paramI
        imageView.setImageResource(imageResId)
        val textView=TextView(context)
        val paramT= LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
        textView.text= text
        textView.layoutParams=paramT
        textView.setTextColor(android.graphics.Color.WHITE)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.resources.getDimension(R.dimen.text_toast_size))
        linear.addView(imageView)
        linear.addView(textView)
        toast.duration= duration
        toast.setGravity(position or Gravity.CENTER,0,0)
        toast.view=linear
        toast.show()
    }

    /**
     * Scales by the screen density and rounds to the nearest pixel. With density 2.625 and dp 10,
     * 26.25 rounds to 26.
     */
    fun DpToPX(dp:Int, context: Context):Int{
        val density:Float = context.resources.displayMetrics.density
        return (dp*density).roundToInt()
    }

    /**
     * Premium users get the banner hidden and no ad request. Otherwise the banner is shown,
     * MobileAds is initialised with an empty completion callback, and a default AdRequest is
     * loaded.
     */
    fun set_Ad(adView: AdView, context: Context, isPremium:Boolean){
        if (isPremium){
            adView.visibility = GONE
        } else {
            adView.visibility= VISIBLE
            MobileAds.initialize(context){}
            val adRequest= AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }
    }

    /**
     * Does nothing for premium users. Otherwise it loads one interstitial and shows it on the
     * given activity as soon as it arrives.
     */
    fun set_IAd(acti:Activity, context: Context, isPremium:Boolean){
        if (isPremium==false){
            // Local holder set only by the load callback. It is null again after a failed load, so
            // nothing is shown.
            var interAd:InterstitialAd?= null

            MobileAds.initialize(context){}
            val adRequest= AdRequest.Builder().build()
            InterstitialAd.load(context,"ca-app-pub-0000000000000000/0000000000",adRequest, object : InterstitialAdLoadCallback(){
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interAd=null
                }
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interAd=interstitialAd
                    // Shown directly from the load callback, so the ad appears whenever loading
                    // finishes, not at a point the caller picks.
                    interAd?.show(acti)
                }
            })
        }
    }

    /**
     * Two separate animators start back to back, so X and Y shrink together from 110% to 100% over
     * 400 ms. BounceInterpolator makes the scale overshoot and settle at the end.
     */
    fun bounceButtonB(target: View) {
        val i_Y = 1.1f
        val f_Y = 1.0f
        val duration = 400.toLong() // miliseconds
        ObjectAnimator.ofFloat(target, "scaleY", i_Y, f_Y).apply {
            this.duration=duration
            interpolator= BounceInterpolator()
            repeatCount= 0
            start()}
        val i_X = 1.1f
        val f_X = 1.0f
        ObjectAnimator.ofFloat(target, "scaleX", i_X, f_X).apply {
            this.duration=duration
            interpolator= BounceInterpolator()
            repeatCount= 0
            start()}
    }

    /**
     * Same pattern as bounceButtonB but grows from 80% up to 100%, so the view springs outward
     * instead of settling inward.
     */
    fun bounceButtonC(target: View) {
        val i_Y = 0.8f
        val f_Y = 1.0f
        val duration = 400.toLong() // miliseconds
        ObjectAnimator.ofFloat(target, "scaleY", i_Y, f_Y).apply {
            this.duration=duration
            interpolator= BounceInterpolator()
            repeatCount= 0
            start()}
        val i_X = 0.8f
        val f_X = 1.0f
        ObjectAnimator.ofFloat(target, "scaleX", i_X, f_X).apply {
            this.duration=duration
            interpolator= BounceInterpolator()
            repeatCount= 0
            start()}
    }

    /**
     * One full turn takes 2500*4 = 10000 ms. INFINITE repeat keeps it spinning until the animator
     * is cancelled elsewhere. No reference is returned here, so the caller cannot stop it through
     * this method.
     */
    fun spinView(target: View) {
        val i_angle = 0f
        val f_angle = 360f
        val duration = 2500*4 // miliseconds
        ObjectAnimator.ofFloat(target, "rotation", i_angle, f_angle).apply {
            this.duration=duration.toLong()
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    /**
     * Returns true only when unit exactly equals one of the fixed labels. The match is
     * case-sensitive, so "kpa" does not match "kPa", and "S" and "cS" are separate entries. The
     * list is rebuilt on every call and scanned in order.
     */
    fun defaultUnit(unit:String):Boolean{
        val DefaultPres= ArrayList<String>()
        DefaultPres.add("atm")
        DefaultPres.add("bar")
        DefaultPres.add("cmHg")
        DefaultPres.add("kg/cm\u00B2")
        DefaultPres.add("kPa")
        DefaultPres.add("MPa")
        DefaultPres.add("psi")
        DefaultPres.add("°C")
        DefaultPres.add("°F")
        DefaultPres.add("K")
        DefaultPres.add("m\u00B3/kg")
        DefaultPres.add("gal/lb")
        DefaultPres.add("ft\u00B3/lb")
        DefaultPres.add("\u2113/kg")
        DefaultPres.add("kg/m\u00B3")
        DefaultPres.add("lb/ft\u00B3")
        DefaultPres.add("BTU/lb")
        DefaultPres.add("cal/kg")
        DefaultPres.add("kJ/kg")
        DefaultPres.add("BTU/lb\u2022°F")
        DefaultPres.add("kcal/kg\u2022°C")
        DefaultPres.add("kJ/kg\u2022K")
        DefaultPres.add("ft/s")
        DefaultPres.add("m/s")
        // Reciprocal labels are separate strings, so "1/K" is matched independently of "K".
        DefaultPres.add("1/°C")
        DefaultPres.add("1/°F")
        DefaultPres.add("1/K")
        DefaultPres.add("1/atm")
        DefaultPres.add("1/bar")
        DefaultPres.add("1/cmHg")
        DefaultPres.add("1/kg/cm\u00B2")
        DefaultPres.add("1/kPa")
        DefaultPres.add("1/MPa")
        DefaultPres.add("1/psi")
        DefaultPres.add("cP")
        DefaultPres.add("kg/m\u2022s")
        DefaultPres.add("lb/ft\u2022s")
        DefaultPres.add("cm\u00B2/s")
        DefaultPres.add("cS")
        DefaultPres.add("in\u00B2/s")
        DefaultPres.add("S")
        DefaultPres.add("BTU/h\u2022ft\u2022°F")
        DefaultPres.add("W/cm\u2022°C")
        DefaultPres.add("W/m\u2022K")
        DefaultPres.add("cm\u00B2/min")
        DefaultPres.add("ft\u00B2/min")
        DefaultPres.add("m\u00B2/min")
        DefaultPres.add("in\u00B2/min")
        DefaultPres.add("dyn/cm")
        DefaultPres.add("N/m")
        DefaultPres.add("\u00B5m") // um (Micrometer)
        DefaultPres.add("nm")
        // The loop stops at the first match. Duplicate entries would not change the result.
        var isDefault=false
        for (item in DefaultPres) {
            if (unit == item) {
                isDefault = true
                break
            }
        }
        return isDefault
    }

    /**
     * Turns a Double into display text. resultMode 0 uses a fixed number of decimals or scientific
     * notation, and resultMode 1 uses a grouped plain number. The separators come from
     * separatorMode.
     */
    fun formatValue(value: Double, resultMode:Int,decimals:Int,separatorMode:Int):String?{
        var result:String? = null
        // NaN returns the placeholder "~" before any formatter is built, whatever resultMode or
        // separatorMode is.
        if(value.isNaN()){
            return "~"
        }
        var sd: DecimalFormatSymbols
        //---------------Format--------------
        val nf = NumberFormat.getNumberInstance(Locale.getDefault())
        // The cast relies on the default-locale NumberFormat being a DecimalFormat; only its
        // symbols are reused below.
        val formatter = nf as DecimalFormat
        // Any separatorMode other than 0, 1 or 2 keeps the symbols of the default-locale formatter,
        // the same as 0. Only the separators change; the patterns below set the digits.
        when (separatorMode){
            0->{
                sd = DecimalFormatSymbols.getInstance(Locale.getDefault())
                formatter.decimalFormatSymbols = sd
            }
            1->{
                sd = DecimalFormatSymbols.getInstance(Locale.ENGLISH)
                formatter.decimalFormatSymbols = sd
            }
            2->{
                sd = DecimalFormatSymbols.getInstance(Locale.GERMAN)
                formatter.decimalFormatSymbols = sd
            }
        }

        // A resultMode other than 0 or 1 leaves result null, so callers get null back.
        when(resultMode){
            0->{
                var numberStr:String
                // Scientific notation is used when a nonzero value in [-1, 1] has more characters
                // than decimals after dropping two, or when |value| >= 1,000,000. Example: 0.00012
                // with decimals=2 gives "0.00012", 7-2=5 > 2, so pattern "0.00E0" gives "1.20E-4";
                // 0.5 with decimals=2 gives 1 <= 2 and is printed as "0.50". A minus sign counts
                // toward the length, and 1.0 with decimals=0 counts 1 > 0, so it also goes
                // scientific.
                if (((value>=-1.0 && value<=1.0)&&(value!=0.0&&getStringLength(value)>decimals)) || value>=1000000 || value<=-1000000){
                    // decimals sets the mantissa digits. With decimals 3 the pattern is "0.000E0",
                    // and with decimals 0 it is "0E0", which keeps a single digit.
                    if (decimals==0){
                        numberStr="0"
                    }else{
                        numberStr="0."
                        for (i in 1..decimals){
                            numberStr+="0"
                        }
                    }
                    val numberFormat=DecimalFormat(numberStr+"E0",formatter.decimalFormatSymbols)
                    // Built from the Double's shortest text rather than its exact binary value, so
                    // the pattern rounds what the user sees. 0.1 stays 0.1 instead of
                    // 0.1000000000000000055... An infinite value has no such text (ln 0 = -∞), so
                    // it is formatted as it is.
                    val doubleValue: Number = if (value.isInfinite()) value else BigDecimal(value.toString())
                    result= numberFormat.format(doubleValue)
                }else{
                    // Fixed branch with grouping every three digits. With English symbols and
                    // decimals 2, 12345.678 gives "12,345.68"; with German symbols it gives
                    // "12.345,68". Zero gives "0.00" because the value-is-zero test keeps it out
                    // of the scientific branch.
                    if (decimals==0){
                        numberStr="###,##0"
                    }else{
                        numberStr="###,##0."
                        for (i in 1..decimals){
                            numberStr+="0"
                        }
                    }
                    val numberFormat=DecimalFormat(numberStr,formatter.decimalFormatSymbols)
                    result= numberFormat.format(value)
                }
            }
            1->{
                // Grouped pattern with optional fraction digits only, so trailing zeros are
                // dropped and decimals is ignored. With English symbols 1234.5 gives "1,234.5".
                val numberStr="#,###.####################################"
                val numberFormat=DecimalFormat(numberStr,formatter.decimalFormatSymbols)
                result= numberFormat.format(value)
            }
        }
        return result
    }

    // Length of the plain decimal text minus two characters (such as the leading "0.")
    private fun getStringLength(value: Double): Int {
        // BigDecimal prints plain text down to magnitude 1e-6, but below that it keeps E-notation.
        // For example, 1.0E-7 gives "1.0E-7", so the count is 6-2=4, not the number of digits
        // after the decimal point.
        val n= BigDecimal(value.toString()).toString()
        return n.length-2
    }

    /**
     * A quick press effect: both axes jump to 90% and return to full size over 150 ms with the
     * default interpolator, with no bounce.
     */
    fun pressButtonA(target: View) {
        val i_Y = 0.9f
        val f_Y = 1.0f
        val duration = 150.toLong() // miliseconds
        ObjectAnimator.ofFloat(target, "scaleY", i_Y, f_Y).apply {
            this.duration=duration
            repeatCount= 0
            start()}
        val i_X = 0.9f
        val f_X = 1.0f
        ObjectAnimator.ofFloat(target, "scaleX", i_X, f_X).apply {
            this.duration=duration
            repeatCount= 0
            start()}
    }

    /**
     * A message-only dialog. Accept and cancel both just dismiss it, and no result is reported to
     * the caller.
     */
    fun getCustomDialog(context:Context, title:String,message:String){
        val dialog= Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_dialog)
        // A transparent window background lets the layout's own shaped background show without the
        // default dialog frame around it.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val TVT=dialog.findViewById<TitleSeparator>(R.id.titles)
        val TVM =dialog.findViewById<TextView>(R.id.message)
        val BA = dialog.findViewById<Button>(R.id.accept)
        val BC = dialog.findViewById<Button>(R.id.cancel)

        TVT.set_Title(title)
        TVM.visibility= VISIBLE
        TVM.text=message

        BA.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        BC.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        dialog.show()
    }

    /**
     * Text-entry dialog using the data field, prefilled with name and showing hint when empty.
     * Accept reports the current text, even if it is empty or unchanged. Cancel, back, or an
     * outside touch reports nothing.
     */
    fun getCustomDialogB(context:Context, title:String, message:String="", name:String, hint:String,onResult: (String) -> Unit){
        val dialog= Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val TVT=dialog.findViewById<TitleSeparator>(R.id.titles)
        val TVM =dialog.findViewById<TextView>(R.id.message)
        val ETD = dialog.findViewById<EditText>(R.id.data)
        val BA = dialog.findViewById<Button>(R.id.accept)
        val BC = dialog.findViewById<Button>(R.id.cancel)

        TVT.set_Title(title)
        ETD.visibility = VISIBLE
        BC.visibility = VISIBLE
        // The message view is made visible only for a non-empty message. Its text is still set
        // below in either case.
        if (message!=""){
            TVM.visibility= VISIBLE
        }
        TVM.text=message
        ETD.setText(name)
        ETD.hint=hint

        BA.setOnClickListener {
            // Dismissing first is harmless because ETD remains a live object, so its text can
            // still be read for the callback.
            dialog.dismiss()
            onResult(ETD.text.toString())
        }
        BC.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Same flow as getCustomDialogB but edits the notes field instead of data. Cancel is not made
     * visible here, so whether it shows depends on the layout.
     */
    fun getCustomDialogC(context:Context, title:String, message:String="", notes:String, hint:String,onResult: (String) -> Unit){
        val dialog= Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val TVT=dialog.findViewById<TitleSeparator>(R.id.titles)
        val TVM =dialog.findViewById<TextView>(R.id.message)
        val ETD = dialog.findViewById<EditText>(R.id.notes)
        val BA = dialog.findViewById<Button>(R.id.accept)
        val BC = dialog.findViewById<Button>(R.id.cancel)

        TVT.set_Title(title)
        ETD.visibility= VISIBLE
        if (message!=""){
            TVM.visibility= VISIBLE
        }
        TVM.text=message
        ETD.setText(notes)
        ETD.hint=hint

        BA.setOnClickListener {
            dialog.dismiss()
            onResult(ETD.text.toString())
        }
        BC.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Yes/no confirmation. Accept reports true and cancel reports false. Closing through back or
     * an outside touch, allowed by setCancelable(true), calls onResult not at all, so callers must
     * not wait for a false.
     */
    fun getCustomDialogD(context:Context, title:String, message:String = "",onResult: (Boolean) -> Unit){
        val dialog= Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val TVT=dialog.findViewById<TitleSeparator>(R.id.titles)
        val TVM =dialog.findViewById<TextView>(R.id.message)
        val BA = dialog.findViewById<Button>(R.id.accept)
        val BC = dialog.findViewById<Button>(R.id.cancel)

        TVT.set_Title(title)
        BC.visibility = VISIBLE
        if (message!=""){
            TVM.visibility= VISIBLE
        }
        TVM.text=message

        BA.setOnClickListener {
            onResult(true)
            dialog.dismiss()
        }
        BC.setOnClickListener {
            onResult(false)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Two-option choice in RG. selectedIndex must be a valid child index of RG, or getChildAt
     * returns null and the cast throws. Accept reports 0 for RB1 or 1 for RB2.
     */
    fun getCustomDialogE(context:Context, title:String, message:String = "",selectedIndex:Int=0,onResult: (Int) -> Unit){
        val dialog= Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val TVT=dialog.findViewById<TitleSeparator>(R.id.titles)
        val TVM =dialog.findViewById<TextView>(R.id.message)
        val CTD = dialog.findViewById<RadioGroup>(R.id.RG)
        val RBC = dialog.findViewById<RadioButton>(R.id.RB1)
        val RBE = dialog.findViewById<RadioButton>(R.id.RB2)
        val LLC = dialog.findViewById<LinearLayout>(R.id.LL1)
        val BA = dialog.findViewById<Button>(R.id.accept)
        val BC = dialog.findViewById<Button>(R.id.cancel)
        // Captured by the click listeners and changed by them. If the user accepts without
        // tapping, the initial selectedIndex is returned unchanged.
        var SelectedOT=selectedIndex

        TVT.set_Title(title)
        TVM.text=message
        LLC.visibility = VISIBLE
        BC.visibility = VISIBLE
        if (message!=""){
            TVM.visibility= VISIBLE
        }
        // Checking the child only sets the visual state. It does not fire the radio buttons' click
        // listeners, so SelectedOT keeps its initial value until a tap.
        val rb= CTD.getChildAt(selectedIndex) as RadioButton
        rb.isChecked=true

        RBC.setOnClickListener(View.OnClickListener {
            SelectedOT=0
        })
        RBE.setOnClickListener(View.OnClickListener {
            SelectedOT=1
        })
        BA.setOnClickListener {
            onResult(SelectedOT)
            dialog.dismiss()
        }
        BC.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Shows the RG choice plus two checkboxes. Accept reports (RB1 checked, CB1 checked, CB2
     * checked), read at click time. The second radio button is implied when the first value is
     * false.
     */
    fun getCustomDialogF(context:Context, title:String, message:String = "",selectedIndex:Int=0,onResult: (Triple<Boolean,Boolean,Boolean>) -> Unit){
        val dialog= Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val TVT=dialog.findViewById<TitleSeparator>(R.id.titles)
        val TVM =dialog.findViewById<TextView>(R.id.message)
        val CTD = dialog.findViewById<RadioGroup>(R.id.RG)
        val RBS = dialog.findViewById<RadioButton>(R.id.RB1)
        val RBZ = dialog.findViewById<RadioButton>(R.id.RB2)
        val LLC = dialog.findViewById<LinearLayout>(R.id.LL1)
        val LLS = dialog.findViewById<LinearLayout>(R.id.LL2)
        val CBA = dialog.findViewById<CheckBox>(R.id.CB1)
        val CBB = dialog.findViewById<CheckBox>(R.id.CB2)
        val BA = dialog.findViewById<Button>(R.id.accept)
        val BC = dialog.findViewById<Button>(R.id.cancel)

        TVT.set_Title(title)
        if (message!=""){
            TVM.visibility= VISIBLE
        }
        TVM.text=message
        LLC.visibility = VISIBLE
        LLS.visibility = VISIBLE
        BC.visibility = VISIBLE
        // selectedIndex must address an existing RadioButton child of RG, otherwise the cast fails
        // before the dialog is shown.
        val rb= CTD.getChildAt(selectedIndex) as RadioButton
        rb.isChecked=true

        BA.setOnClickListener {
            onResult(Triple(RBS.isChecked,CBA.isChecked,CBB.isChecked))
            dialog.dismiss()
        }
        BC.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Same logic as getCustomDialogE but on the second group (RG1 inside LL3). RB3 maps to 0 and
     * RB4 to 1, and selectedIndex picks the initially checked child of RG1.
     */
    fun getCustomDialogH(context:Context, title:String, message:String = "",selectedIndex:Int=0,onResult: (Int) -> Unit){
        val dialog= Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val TVT=dialog.findViewById<TitleSeparator>(R.id.titles)
        val TVM =dialog.findViewById<TextView>(R.id.message)
        val LLT = dialog.findViewById<LinearLayout>(R.id.LL3)
        val CTD = dialog.findViewById<RadioGroup>(R.id.RG1)
        val RBT = dialog.findViewById<RadioButton>(R.id.RB3)
        val RBA = dialog.findViewById<RadioButton>(R.id.RB4)
        val BA = dialog.findViewById<Button>(R.id.accept)
        val BC = dialog.findViewById<Button>(R.id.cancel)
        var SelectedOT=selectedIndex

        TVT.set_Title(title)
        TVM.text=message
        LLT.visibility = VISIBLE
        BC.visibility = VISIBLE
        if (message!=""){
            TVM.visibility= VISIBLE
        }
        val rb= CTD.getChildAt(selectedIndex) as RadioButton
        rb.isChecked=true

        RBT.setOnClickListener(View.OnClickListener {
            SelectedOT=0
        })
        RBA.setOnClickListener(View.OnClickListener {
            SelectedOT=1
        })
        BA.setOnClickListener {
            onResult(SelectedOT)
            dialog.dismiss()
        }
        BC.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Serialises the whole list to one JSON string under arrayName. commit writes synchronously on
     * the calling thread, and its success flag is not checked.
     */
    fun saveCaseArray(eS: SharedPreferences.Editor, arrayName: String, array: List<Case>){
        val gson = Gson()
        val json = gson.toJson(array)
        eS.putString(arrayName,json).commit()
    }

    fun loadCaseArray(spS: SharedPreferences, arrayName: String):List<Case>{
        val gson = Gson()
        val json = spS.getString(arrayName,null)
        // The anonymous TypeToken subclass keeps the generic List<Case> type, which erasure would
        // otherwise lose, so Gson can build Case objects instead of maps.
        val type: Type = object : TypeToken<List<Case>>() {}.type
        // A missing key gives an empty list. Malformed JSON makes Gson throw rather than returning
        // a default.
        return if (json!=null){
            gson.fromJson(json,type)
        }else{
            emptyList()
        }
    }

    /**
     * Same storage scheme as saveCaseArray, for Int lists, and must be paired with loadIntArray
     * under the same key.
     */
    fun saveIntArray(eS: SharedPreferences.Editor, arrayName: String, array: List<Int>){
        val gson = Gson()
        val json = gson.toJson(array)
        eS.putString(arrayName,json).commit()
    }

    fun loadIntArray(spS: SharedPreferences, arrayName: String):List<Int>{
        val gson = Gson()
        val json = spS.getString(arrayName,null)
        val type: Type = object : TypeToken<List<Int>>() {}.type
        return if (json!=null){
            gson.fromJson(json,type)
        }else{
            // With nothing stored, the default is the 21 numbers 0 through 20 in order, not an
            // empty list as in loadCaseArray.
            MutableList(21){it}
        }
    }

}
