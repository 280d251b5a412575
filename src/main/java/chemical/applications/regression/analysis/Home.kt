/*
 * Shows an editable table of x/y rows for the active regression case and recomputes a
 * least-squares fit whenever a value changes: a straight line when the case's regressionType is 0,
 * otherwise an exponential b·e^(mx) fit made through ln y. onCreateView binds the views, migrates
 * and reads SharedPreferences, seeds a sample case on first run, builds one RegressionItem per
 * stored row and creates the header cells. onResume then checks the store licence, sets the ads
 * and premium visibility, and calls solve, which fills every row's cells and sizes each column to
 * its widest text. Edits, added rows and deleted rows are written into the Case objects held in
 * casesList, the whole list is saved under "cases", and the table is solved again. Premium state
 * lives in isPremium and the "is_pro" preference, is updated by Play Billing callbacks, and
 * decides whether the fitted columns show values or a lock symbol.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.ads.AdView
import java.io.IOException
import java.util.UUID
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.sqrt

/**
 * The fragment is its own PurchasesUpdatedListener, so the results of launchBillingFlow arrive in
 * onPurchasesUpdated. The children of rowsLayout must stay in the same count and order as
 * activeCase.rows, because solve and deleteRows pair a view with its row by index.
 */
class Home : Fragment(), PurchasesUpdatedListener {

    // ── UI ────────────────────────────────────────────────────────────────
    private lateinit var menuButton: Button
    private lateinit var purchaseButton: Button
    private lateinit var helpButton: Button
    private lateinit var deleteButton: ImageButton
    private lateinit var cleanButton: ImageButton
    private lateinit var addButton: ImageButton
    /**
     * Custom on-screen keyboard. It is shown instead of the system soft keyboard while a row cell
     * has focus, and it types through an InputConnection taken from that cell.
     */
    private lateinit var keyboard: MyKeyboard
    /**
     * Holds one RegressionItem per row of the active case, in row order.
     */
    private lateinit var rowsLayout: LinearLayout
    /**
     * Holds the header TextViews: 13 for regressionType 0 and 16 for regressionType 1. setTitles
     * creates them and solve later resizes each one by its position.
     */
    private lateinit var titlesLayout: LinearLayout

    // ── Data ──────────────────────────────────────────────────────────────
    var activeCase: Case? = null
    /**
     * Every stored case. activeCase is one element of this list, so changing it or its Row objects
     * and then saving casesList persists the change.
     */
    var casesList: List<Case>? = null

    // ── Preferences ───────────────────────────────────────────────────────
    private lateinit var optionsPrefs: SharedPreferences
    private lateinit var unitsPrefs: SharedPreferences
    private lateinit var settingsPrefs: SharedPreferences
    /**
     * Each editor is created once and reused for every later put and commit. createNewCase and
     * loadRows replace the settings pair with fresh objects for the same "settings" file.
     */
    private lateinit var optionsEditor: SharedPreferences.Editor
    private lateinit var unitsEditor: SharedPreferences.Editor
    private lateinit var settingsEditor: SharedPreferences.Editor
    /**
     * Stored schema number read from "settings". A value below 21 makes loadPreferences reset all
     * three preference files.
     */
    private var version: Int? = null
    private val generalFunctions = GeneralFunctions()

    // ── State ─────────────────────────────────────────────────────────────
    private var isLoaded = false
    /**
     * Mirrors the "is_pro" preference. It is read at start-up and then overwritten by billing
     * results through savePurchaseValueToPref. It controls the banner, the purchase button and
     * whether the fitted columns show values.
     */
    private var isPremium = false
    /**
     * resultMode, decimals and separator are passed unchanged to formatValue for every computed
     * cell. When the preferences are absent they default to 0, 4 and 0.
     */
    private var resultMode = 0
    private var decimals = 4
    private var separator = 0
    private var showMenuButton = true
    /**
     * isSolving is true only while solve runs, and isLoaded is true only after onResume has
     * finished its solve. The row listeners check both, so value callbacks that arrive while rows
     * are being filled, or before loading ends, neither save nor start another solve partway
     * through.
     */
    private var isSolving = false

    // ── Root & Ad ─────────────────────────────────────────────────────────
    var root: View? = null
    /**
     * Banner view. setPremium hides it for premium users, and set_Ad in onResume configures it.
     */
    lateinit var adView: AdView

    // ── Billing ───────────────────────────────────────────────────────────
    private lateinit var billingClient: BillingClient
    /**
     * Callback for the acknowledgePurchase call in handlePurchases. Only an OK response grants
     * premium, persists it, updates the views and shows a confirmation toast, so an unacknowledged
     * purchase is not counted until this runs. Any other response leaves the stored state
     * unchanged.
     */
    var ackPurchase = AcknowledgePurchaseResponseListener { billingResult ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            savePurchaseValueToPref(true)
            setPremium()
            generalFunctions.setCustomToast("Item Purchased", requireContext(), 1, 0, R.drawable.baseline_info_24)
        }
    }

    // ── Fragment lifecycle ────────────────────────────────────────────────

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stored in a field because loadControls looks up every view through root.
        root = inflater.inflate(R.layout.home, container, false)
        // Keeps row callbacks ignored until the first solve in onResume has completed.
        isLoaded = false
        // The order of these calls matters. The lateinit views must be bound before anything
        // touches them. loadPreferences must run before createNewCase, because its version reset
        // can wipe "isFirstRun" and "cases". createNewCase must save the sample before loadRows
        // reads "cases" back, and setTitles needs the activeCase that loadRows selects.
        loadControls()
        loadPreferences()
        createNewCase()
        // Rows are created empty here; their number, x and y cells are filled by solve during
        // onResume.
        loadRows()
        setTitles()

        purchaseButton.setOnClickListener { purchase() }
        menuButton.setOnClickListener { openMenu() }
        deleteButton.setOnClickListener { deleteRows() }
        cleanButton.setOnClickListener { cleanRows() }
        addButton.setOnClickListener { addRow() }
        keyboard.setKeyboardListener(KeyboardFocusListener())

        return root
    }

    /**
     * Registers a back handler tied to this fragment's lifecycle, so it stops receiving events
     * once the fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When the custom keyboard is open, the first back press only hides it.
                if (keyboard.visibility == View.VISIBLE) {
                    keyboard.visibility = View.GONE
                } else {
                    // Otherwise rateUs is asked first, and tryUnitsConversor only when rateUs
                    // returns false. Whichever returns true consumes this back press.
                    if (!FiveStarsDialog.rateUs(requireContext(), false)) {
                        if (!UnitsConversor.tryUnitsConversor(requireContext(), false)) {
                            // The callback is disabled before onBackPressed is called, so the
                            // dispatcher passes the press to the next handler or to the default
                            // back behaviour instead of calling this handler again.
                            isEnabled = false
                            activity?.onBackPressed()
                        }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // isLoaded is cleared while solve refills the rows so that the resulting value callbacks
        // are ignored. It becomes true again once solve returns.
        isLoaded = false
        // checkLicense works asynchronously. setPremium below applies the stored value straight
        // away, and the billing callbacks call setPremium again when the server answer differs.
        checkLicense()
        setPremium()
        setOptionalControls()
        // Counts resumes; every third resume asks for an interstitial ad.
        setInterstitialAd()
        generalFunctions.set_Ad(adView, requireContext(), isPremium)
        FiveStarsDialog.rateUs(requireContext(), false)
        // solve returns at once when no case is active, and in that case the warning dialog below
        // is shown.
        solve()
        isLoaded = true
        if (activeCase == null) {
            generalFunctions.getCustomDialog(requireContext(), getResources().getString(R.string.warning), getResources().getString(R.string.no_case))
        }
    }

    // ── Billing ───────────────────────────────────────────────────────────

    private fun checkLicense() {
        // Builds a fresh BillingClient on every call, with pending one-time purchases enabled and
        // this fragment as the purchase listener, then connects it. This assignment is also what
        // first initialises billingClient for purchase and onDestroy.
        billingClient = BillingClient.newBuilder(requireContext())
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(this)
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // If setup fails, nothing changes and the stored "is_pro" value stays in effect.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("ra_premium")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                        )).build()
                    // The product-detail lookup for "ra_premium" must succeed before owned
                    // purchases are queried. Its result list is discarded here, and a failed
                    // lookup also leaves the stored value unchanged.
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams) { result, _ ->
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP).build()
                            billingClient.queryPurchasesAsync(queryPurchasesParams) { pr, list ->
                                if (pr.responseCode == BillingClient.BillingResponseCode.OK) {
                                    // Any owned purchase that lists "ra_premium" and is in
                                    // PURCHASED state grants premium. A pending purchase does not
                                    // count, and when no purchase matches, premium is revoked.
                                    var foundPurchase = false
                                    for (purchase in list) {
                                        if (purchase.products.contains("ra_premium") &&
                                            purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                            foundPurchase = true
                                            savePurchaseValueToPref(true)
                                            setPremium()
                                        }
                                    }
                                    if (!foundPurchase) {
                                        savePurchaseValueToPref(false)
                                        setPremium()
                                    }
                                } else {
                                    // A failed purchases query is treated the same as owning
                                    // nothing.
                                    savePurchaseValueToPref(false)
                                    setPremium()
                                }
                            }
                        }
                    }
                }
            }
            // Disconnects are ignored and no reconnect is attempted here. purchase() builds a new
            // client when the current one is not ready.
            override fun onBillingServiceDisconnected() {}
        })
    }

    // ── Controls ──────────────────────────────────────────────────────────

    private fun loadControls() {
        // Every lookup goes through root!!, so onCreateView must set root before this is called.
        adView = root!!.findViewById(R.id.adView)
        rowsLayout = root!!.findViewById(R.id.LL1)
        titlesLayout = root!!.findViewById(R.id.LL3)
        menuButton = root!!.findViewById(R.id.B1)
        purchaseButton = root!!.findViewById(R.id.B2)
        helpButton = root!!.findViewById(R.id.HB1)
        deleteButton = root!!.findViewById(R.id.IB1)
        cleanButton = root!!.findViewById(R.id.IB2)
        addButton = root!!.findViewById(R.id.IB3)
        keyboard = root!!.findViewById(R.id.KB1)
    }

    private fun loadPreferences() {
        // Three separate private preference files. Options and units hold user choices; settings
        // holds the version, first-run flag, cases, purchase flag and ad counter.
        optionsPrefs = requireActivity().getSharedPreferences("options", Context.MODE_PRIVATE)
        unitsPrefs = requireActivity().getSharedPreferences("units", Context.MODE_PRIVATE)
        settingsPrefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        optionsEditor = optionsPrefs.edit()
        unitsEditor = unitsPrefs.edit()
        settingsEditor = settingsPrefs.edit()

        // Defaults to 0, so a fresh install also takes the reset branch once and then has 21
        // stored.
        version = settingsPrefs.getInt("version", 0)
        if (version!! < 21) {
            // Removes every key in all three files, including "is_pro", "isFirstRun", "cases" and
            // "interstitialCount". As a result, createNewCase seeds the sample case again, and
            // premium reads false until billing confirms it.
            settingsEditor.clear()
            settingsEditor.commit()
            optionsEditor.clear()
            optionsEditor.commit()
            unitsEditor.clear()
            unitsEditor.commit()
            // The version is written after the clear, with its own commit, so the reset does not
            // repeat on the next launch.
            settingsEditor.putInt("version", 21)
            settingsEditor.commit()
        }

        // These are read after any reset, so a reset leaves them at their defaults: 0, 4, 0, false
        // and true.
        resultMode = optionsPrefs.getInt("result_mode", 0)
        decimals = optionsPrefs.getInt("decimals", 4)
        separator = optionsPrefs.getInt("separator_mode", 0)
        isPremium = settingsPrefs.getBoolean("is_pro", false)
        showMenuButton = optionsPrefs.getBoolean("show_menu_button", true)
    }

    // ── Solve ─────────────────────────────────────────────────────────────

    private fun solve() {
        // Recomputes every derived column of the active case and pushes the formatted strings and
        // column widths into the header and row views. It works in three passes over the rows: raw
        // values and sums, then deviations from the means, then the fitted ŷ and residuals. The
        // pixel width of each formatted value is recorded along the way, so each column can take
        // the width of its widest entry.
        val case1 = activeCase ?: return

        // Blocks the row listeners while the cells are being rewritten.
        isSolving = true

        // This is the live row list. Its order must match the children of rowsLayout, because
        // results are written back to views by index.
        val r = case1.rows

        // ── Data arrays ───────────────────────────────────────────────────
        val x   = DoubleArray(r.size)   // raw independent x
        val y   = DoubleArray(r.size)   // raw dependent y
        val x2  = DoubleArray(r.size)   // x²            (exponential only)
        val lnY = DoubleArray(r.size)   // ln(y)          (exponential only)
        val xY  = DoubleArray(r.size)   // x·ln(y)        (exponential only)

        // Per-row deviations from the means and their products and squares, filled in the second
        // pass.
        val xMinusXmed = DoubleArray(r.size)
        val yMinusYmed = DoubleArray(r.size)
        val prod       = DoubleArray(r.size)   // (x-x̄)(y-ȳ)
        val xMinusXmed2 = DoubleArray(r.size)
        val yMinusYmed2 = DoubleArray(r.size)

        // Fitted values and residuals, filled in the third pass once the slope and intercept are
        // known.
        val yEstimated = DoubleArray(r.size)
        val yEstMinusYmed = DoubleArray(r.size)
        val yEstMinusYmed2 = DoubleArray(r.size)
        val yMinusYEst = DoubleArray(r.size)
        val yMinusYEst2 = DoubleArray(r.size)

        // ── Display strings ───────────────────────────────────────────────
        val numberValue       = ArrayList<String>()
        // Each list is appended in row order, so index i holds the text for row i, which the
        // view-update loop reads by child index.
        val xValue            = ArrayList<String>()
        val yValue            = ArrayList<String>()
        val xminusxMedValue   = ArrayList<String>()
        val yminusyMedValue   = ArrayList<String>()
        val prodValue         = ArrayList<String>()
        val xminusxMedValue2  = ArrayList<String>()
        val yminusyMedValue2  = ArrayList<String>()
        val yEstimatedValue   = ArrayList<String>()
        val yEstminusyMedValue = ArrayList<String>()
        val yEstminusyMedValue2 = ArrayList<String>()
        val yminusyEstValue   = ArrayList<String>()
        val yminusyEstValue2  = ArrayList<String>()

        // Exponential-only display strings
        val x2Value    = ArrayList<String>()
        val lnYValue   = ArrayList<String>()
        val xLnYValue  = ArrayList<String>()

        // ── Column widths ─────────────────────────────────────────────────
        val numberWidths         = ArrayList<Float>()
        // Each width list ends up as the header text width, then a minimum width, then one entry
        // per row for computed columns. Its maximum becomes the column width. The number, x and y
        // lists only ever get the first two entries, so those columns never grow with their
        // contents.
        val xWidths              = ArrayList<Float>()
        val yWidths              = ArrayList<Float>()
        val x2Widths             = ArrayList<Float>()
        val lnYWidths            = ArrayList<Float>()
        val xLnYWidths           = ArrayList<Float>()
        val xMinusXmedWidths     = ArrayList<Float>()
        val yMinusYmedWidths     = ArrayList<Float>()
        val prodWidths           = ArrayList<Float>()
        val xMinusXmed2Widths    = ArrayList<Float>()
        val yMinusYmed2Widths    = ArrayList<Float>()
        val yEstimatedWidths     = ArrayList<Float>()
        val yEstMinusYmedWidths  = ArrayList<Float>()
        val yEstMinusYmed2Widths = ArrayList<Float>()
        val yMinusYEstWidths     = ArrayList<Float>()
        val yMinusYEst2Widths    = ArrayList<Float>()

        // ── Layout sizing ─────────────────────────────────────────────────
        val textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.text_normal_size),
            resources.displayMetrics)

        // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so these are just the
        // pixel sizes from getDimension. control_height serves both as the minimum width of the
        // number column and as the height of every header cell.
        val insidePadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.control_height),
            resources.displayMetrics)

        // Minimum width for every column other than the number column.
        val columnWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.column_min_width),
            resources.displayMetrics)

        // Added on both sides of each computed column's widest text.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.textview_padding),
            resources.displayMetrics)

        // Header text widths
        numberWidths.add(getTextWidth("#", textSize))
        // Header widths are measured without the spaces that setTitles puts around each label.
        xWidths.add(getTextWidth("x\uD835\uDCBE", textSize))
        yWidths.add(getTextWidth("y\uD835\uDCBE", textSize))

        xMinusXmedWidths.add(getTextWidth("x\uD835\uDCBE-x\u0304", textSize))
        yMinusYmedWidths.add(getTextWidth("y\uD835\uDCBE-\u0233", textSize))
        prodWidths.add(getTextWidth("(x\uD835\uDCBE-x\u0304)(y\uD835\uDCBE-\u0233)", textSize))
        xMinusXmed2Widths.add(getTextWidth("(x\uD835\uDCBE-x\u0304)\u00b2", textSize))
        yMinusYmed2Widths.add(getTextWidth("(y\uD835\uDCBE-\u0233)\u00b2", textSize))

        yEstimatedWidths.add(getTextWidth("\u0177\uD835\uDCBE", textSize))
        yEstMinusYmedWidths.add(getTextWidth("\u0177\uD835\uDCBE-\u0233", textSize))
        yEstMinusYmed2Widths.add(getTextWidth("(\u0177\uD835\uDCBE-\u0233)\u00b2", textSize))
        yMinusYEstWidths.add(getTextWidth("y\uD835\uDCBE-\u0177\uD835\uDCBE", textSize))
        yMinusYEst2Widths.add(getTextWidth("(y\uD835\uDCBE-\u0177\uD835\uDCBE)\u00b2", textSize))

        // Exponential-only column header widths
        x2Widths.add(getTextWidth("x\uD835\uDCBE2", textSize))
        lnYWidths.add(getTextWidth("ln(y\uD835\uDCBE)", textSize))
        xLnYWidths.add(getTextWidth("x\uD835\uDCBE\u2022ln(y\uD835\uDCBE)", textSize))

        // Minimum cell widths
        numberWidths.add(insidePadding)
        // Second entry of each list: the floor a column never shrinks below.
        xWidths.add(columnWidth)
        yWidths.add(columnWidth)
        xMinusXmedWidths.add(columnWidth)
        yMinusYmedWidths.add(columnWidth)
        prodWidths.add(columnWidth)
        xMinusXmed2Widths.add(columnWidth)
        yMinusYmed2Widths.add(columnWidth)
        yEstimatedWidths.add(columnWidth)
        yEstMinusYmedWidths.add(columnWidth)
        yEstMinusYmed2Widths.add(columnWidth)
        yMinusYEstWidths.add(columnWidth)
        yMinusYEst2Widths.add(columnWidth)
        x2Widths.add(columnWidth)
        lnYWidths.add(columnWidth)
        xLnYWidths.add(columnWidth)

        // ── Data initialization ───────────────────────────────────────────
        var xSum  = 0.0
        // Running sums for the means and for the exponential normal equations.
        var ySum  = 0.0
        var x2Sum = 0.0
        var lnYSum = 0.0
        var xLnYSum = 0.0

        // First pass: parse the raw values, compute the exponential helper terms and accumulate
        // the sums.
        for (i in r.indices) {
            val row = r[i]
            // Blank or unparseable text becomes NaN, which spreads to every sum, mean, the fit and
            // all derived cells. For example, the single empty row created by addRow makes every
            // computed value NaN until both its fields are filled in.
            x[i] = getDouble(row.x)
            y[i] = getDouble(row.y)

            // These are computed for every case type but displayed only for exponential cases. ln
            // gives -Infinity for y = 0 and NaN for negative y, which affects the exponential sums
            // only, because the linear fit never uses lnYSum or xLnYSum.
            x2[i] = x[i] * x[i]
            lnY[i] = ln(y[i])
            xY[i] = x[i] * lnY[i]

            xSum   += x[i]
            ySum   += y[i]
            x2Sum  += x2[i]
            lnYSum += lnY[i]
            xLnYSum += xY[i]

            // Row numbers are 1-based and come from the row's position, not from the Row's stored
            // number. x and y are shown exactly as typed, not reformatted.
            numberValue.add((i + 1).toString())
            xValue.add(row.x)
            yValue.add(row.y)

            val sX2 = generalFunctions.formatValue(x2[i], resultMode, decimals, separator)!!
            x2Value.add(sX2)
            x2Widths.add(getTextWidth(x2Value[i], textSize))

            val sLnY = generalFunctions.formatValue(lnY[i], resultMode, decimals, separator)!!
            lnYValue.add(sLnY)
            lnYWidths.add(getTextWidth(lnYValue[i], textSize))

            val sXLnY = generalFunctions.formatValue(xY[i], resultMode, decimals, separator)!!
            xLnYValue.add(sXLnY)
            xLnYWidths.add(getTextWidth(xLnYValue[i], textSize))
        }

        // shared means
        val xAvg = xSum / r.size
        // Means shared by both models. With no rows these are 0/0, which is NaN.
        val yAvg = ySum / r.size

        // ── (x-x̄), (y-ȳ), products, squares ─────────────────────────────
        var xMinusXmed2Sum = 0.0
        var prodSum        = 0.0
        var yMinusYmed2Sum = 0.0

        // Second pass: deviations from the means, their products and squares, and the sums the
        // linear slope needs.
        for (i in r.indices) {
            val row = r[i]
            xMinusXmed[i]  = x[i] - xAvg
            yMinusYmed[i]  = y[i] - yAvg
            prod[i]        = xMinusXmed[i] * yMinusYmed[i]
            xMinusXmed2[i] = xMinusXmed[i] * xMinusXmed[i]
            yMinusYmed2[i] = yMinusYmed[i] * yMinusYmed[i]

            prodSum        += prod[i]
            xMinusXmed2Sum += xMinusXmed2[i]
            yMinusYmed2Sum += yMinusYmed2[i]

            val sXMinus = generalFunctions.formatValue(xMinusXmed[i], resultMode, decimals, separator)!!
            xminusxMedValue.add(sXMinus)
            xMinusXmedWidths.add(getTextWidth(xminusxMedValue[i], textSize))

            val sYMinus = generalFunctions.formatValue(yMinusYmed[i], resultMode, decimals, separator)!!
            yminusyMedValue.add(sYMinus)
            yMinusYmedWidths.add(getTextWidth(yminusyMedValue[i], textSize))

            val sProd = generalFunctions.formatValue(prod[i], resultMode, decimals, separator)!!
            prodValue.add(sProd)
            prodWidths.add(getTextWidth(prodValue[i], textSize))

            val sXMinus2 = generalFunctions.formatValue(xMinusXmed2[i], resultMode, decimals, separator)!!
            xminusxMedValue2.add(sXMinus2)
            xMinusXmed2Widths.add(getTextWidth(xminusxMedValue2[i], textSize))

            val sYMinus2 = generalFunctions.formatValue(yMinusYmed2[i], resultMode, decimals, separator)!!
            yminusyMedValue2.add(sYMinus2)
            yMinusYmed2Widths.add(getTextWidth(yminusyMedValue2[i], textSize))
        }

        // slope (m), intercept (b) and standard deviations (the latter are not displayed)
        val dStdX = sqrt(xMinusXmed2Sum / (r.size - 1))
        val dStdY = sqrt(yMinusYmed2Sum / (r.size - 1))
        val dM: Double
        val dB: Double
        // regressionType 0 selects the linear model; any other value is fitted as exponential.
        if (case1.regressionType == 0) {
            // ── Standard OLS (linear) ─────────────────────────────────────
            dM = prodSum / xMinusXmed2Sum
            // Because xSum / N equals the x mean, this is ȳ − x̄·m. For example, with x = 1,2,3
            // and y = 2,4,6 the means are 2 and 4, prodSum is 4 and xMinusXmed2Sum is 2, so dM = 2
            // and dB = 4 − 6·2/3 = 0. With a single row, or with all x equal, the denominator is 0
            // and dM comes out NaN or infinite.
            dB = yAvg - xSum * dM / r.size
        } else {
            // ── Exponential fit: least squares on ln(y) = ln(b) + m·x ─────
            // m = [N·Σ(x·ln y) − Σx · Σ(ln y)] / [N·Σx² − (Σx)²]
            // b = exp[(Σ(ln y)·Σx² − Σ(x·ln y)·Σx) / (N·Σx² − (Σx)²)]
            val N  = r.size.toDouble()
            // denom is 0 when fewer than two distinct x values exist. For example, with x = 0,1,2
            // and ln y = 0,1,2: N = 3, Σx = 3, Σx² = 5, Σln y = 3 and Σx·ln y = 5, so denom = 6.
            // Then dM = (15 − 9)/6 = 1 and dB = exp((15 − 15)/6) = 1, giving ŷ = e^x.
            val denom = N * x2Sum - xSum * xSum
            dM = (N * xLnYSum - xSum * lnYSum) / denom
            dB = exp((lnYSum * x2Sum - xLnYSum * xSum) / denom)
        }

        // ── ŷ, (ŷ-ȳ)², (y-ŷ), (y-ŷ)² ──────────────────────────────────────
        var yEstMinusYmed2Sum = 0.0
        var yMinusYEst2Sum    = 0.0

        // Third pass: ŷ from the chosen model, then the explained deviation and the residual for
        // each row, each formatted and measured.
        for (i in r.indices) {
            if (case1.regressionType == 0) {
                yEstimated[i] = dM * x[i] + dB          // straight line
            } else {
                yEstimated[i] = dB * exp(dM * x[i])     // curve: b·eᵐˣ
            }
            // Deviations are taken from the mean of the raw y even in exponential mode, not from
            // the mean of ln y.
            yEstMinusYmed[i]  = yEstimated[i] - yAvg
            yEstMinusYmed2[i] = yEstMinusYmed[i] * yEstMinusYmed[i]
            yMinusYEst[i]     = y[i] - yEstimated[i]
            yMinusYEst2[i]    = yMinusYEst[i] * yMinusYEst[i]

            yEstMinusYmed2Sum += yEstMinusYmed2[i]
            yMinusYEst2Sum    += yMinusYEst2[i]

            val sYEst = generalFunctions.formatValue(yEstimated[i], resultMode, decimals, separator)!!
            yEstimatedValue.add(sYEst)
            yEstimatedWidths.add(getTextWidth(yEstimatedValue[i], textSize))

            val sYEstMinus = generalFunctions.formatValue(yEstMinusYmed[i], resultMode, decimals, separator)!!
            yEstminusyMedValue.add(sYEstMinus)
            yEstMinusYmedWidths.add(getTextWidth(yEstminusyMedValue[i], textSize))

            val sYEstMinus2 = generalFunctions.formatValue(yEstMinusYmed2[i], resultMode, decimals, separator)!!
            yEstminusyMedValue2.add(sYEstMinus2)
            yEstMinusYmed2Widths.add(getTextWidth(yEstminusyMedValue2[i], textSize))

            val sYminusYEst = generalFunctions.formatValue(yMinusYEst[i], resultMode, decimals, separator)!!
            yminusyEstValue.add(sYminusYEst)
            yMinusYEstWidths.add(getTextWidth(yminusyEstValue[i], textSize))

            val sYminusYEst2 = generalFunctions.formatValue(yMinusYEst2[i], resultMode, decimals, separator)!!
            yminusyEstValue2.add(sYminusYEst2)
            yMinusYEst2Widths.add(getTextWidth(yminusyEstValue2[i], textSize))
        }

        // ── Layout update ─────────────────────────────────────────────────
        val maxNumberValueWidth              = numberWidths.max()
        // Every list already holds its header and minimum entries, so max() does not throw even
        // when the case has no rows. The number, x and y widths get no extra padding.
        val maxXValueWidth                   = xWidths.max()
        val maxYValueWidth                   = yWidths.max()
        // Both sides of padding are added, so a widest text of 150 px with 8 px padding gives a
        // 166 px column.
        val maxXSquaredWidth                 = x2Widths.max() + padding * 2
        val maxLnYWidth                      = lnYWidths.max() + padding * 2
        val maxXLnYWidth                     = xLnYWidths.max() + padding * 2

        val maxXMinusXmedWidth               = xMinusXmedWidths.max() + padding * 2
        val maxYMinusYmedWidth               = yMinusYmedWidths.max() + padding * 2
        val maxProductMediasWidth            = prodWidths.max() + padding * 2
        val maxXMinusXmedSquaredWidth        = xMinusXmed2Widths.max() + padding * 2
        val maxYMinusYmedSquaredWidth        = yMinusYmed2Widths.max() + padding * 2

        val maxYEstimatedWidth               = yEstimatedWidths.max() + padding * 2
        val maxYEstimatedMinusYmedWidth      = yEstMinusYmedWidths.max() + padding * 2
        val maxYEstimatedMinusYmedSquaredWidth = yEstMinusYmed2Widths.max() + padding * 2
        val maxYMinusYEstWidth               = yMinusYEstWidths.max() + padding * 2
        val maxYMinusYEstSquaredWidth        = yMinusYEst2Widths.max() + padding * 2

        // Update row items with data
        for (index in 0 until rowsLayout.childCount) {
            // Child index and row index must refer to the same row; a child that is not a
            // RegressionItem makes the cast throw.
            val row1    = rowsLayout.getChildAt(index) as RegressionItem
            val num     = numberValue[index]
            val rowX    = xValue[index]
            val rowY    = yValue[index]

            val xSquared = x2Value[index]
            val lnY      = lnYValue[index]
            val xLnY     = xLnYValue[index]

            val xMinusm  = xminusxMedValue[index]
            val yMinusm  = yminusyMedValue[index]
            val xymedias = prodValue[index]

            // Without premium, the seven squared and fitted columns show a lock symbol instead of
            // their values. Their real values are still computed and still set the column widths.
            val xsquaredminus = if (isPremium) xminusxMedValue2[index] else "🔒"
            val ysquaredminus = if (isPremium) yminusyMedValue2[index] else "🔒"
            val yest          = if (isPremium) yEstimatedValue[index] else "🔒"
            val yestminus     = if (isPremium) yEstminusyMedValue[index] else "🔒"
            val yestminus2    = if (isPremium) yEstminusyMedValue2[index] else "🔒"
            val yminusest     = if (isPremium) yminusyEstValue[index] else "🔒"
            val yminusest2    = if (isPremium) yminusyEstValue2[index] else "🔒"

            // Linear rows receive 13 cells. Exponential rows receive 16, with x², ln y and x·ln y
            // inserted after y.
            if (case1.regressionType == 0) {
                // 13 cells: num, x, y, x-x̄, y-ȳ, (x-x̄)(y-ȳ), (x-x̄)², (y-ȳ)², ŷ, ŷ-ȳ, (ŷ-ȳ)², y-ŷ, (y-ŷ)²
                row1.setLinearData(
                    num, rowX, rowY,
                    xMinusm, yMinusm, xymedias,
                    xsquaredminus, ysquaredminus,
                    yest, yestminus, yestminus2, yminusest, yminusest2)
            } else {
                // Exponential: 16 cells — adds x², ln(y) and x·ln(y) columns
                row1.setExponentialData(
                    num, rowX, rowY,
                    xSquared, lnY, xLnY,
                    xMinusm, yMinusm, xymedias,
                    xsquaredminus, ysquaredminus,
                    yest, yestminus, yestminus2, yminusest, yminusest2)
            }
        }

        // Apply column widths — exponential has 16 columns, linear has 13
        val linearWidths = listOf(
            maxNumberValueWidth,
            maxXValueWidth,
            maxYValueWidth,
            maxXMinusXmedWidth,
            maxYMinusYmedWidth,
            maxProductMediasWidth,
            maxXMinusXmedSquaredWidth,
            maxYMinusYmedSquaredWidth,
            maxYEstimatedWidth,
            maxYEstimatedMinusYmedWidth,
            maxYEstimatedMinusYmedSquaredWidth,
            maxYMinusYEstWidth,
            maxYMinusYEstSquaredWidth)

        // Both width lists must follow the header order built by setTitles, because header i
        // receives entry i. This one inserts the x², ln y and x·ln y widths after y, giving 16
        // entries to the linear list's 13.
        val exponentialWidths = listOf(
            maxNumberValueWidth,
            maxXValueWidth,
            maxYValueWidth,
            maxXSquaredWidth,
            maxLnYWidth,
            maxXLnYWidth,
            maxXMinusXmedWidth,
            maxYMinusYmedWidth,
            maxProductMediasWidth,
            maxXMinusXmedSquaredWidth,
            maxYMinusYmedSquaredWidth,
            maxYEstimatedWidth,
            maxYEstimatedMinusYmedWidth,
            maxYEstimatedMinusYmedSquaredWidth,
            maxYMinusYEstWidth,
            maxYMinusYEstSquaredWidth)

        // Overrides the fixed or wrap-content width from createTitle with the computed width for
        // each header position. The height stays at control_height.
        for (i in 0 until titlesLayout.childCount) {
            val textView = titlesLayout.getChildAt(i) as TextView
            textView.layoutParams = if (case1.regressionType == 0) {
                LinearLayout.LayoutParams(linearWidths[i].toInt(), insidePadding.toInt())
            } else {
                LinearLayout.LayoutParams(exponentialWidths[i].toInt(), insidePadding.toInt())
            }
        }

        // Row cells get their widths separately. setLinearWidths takes 11 values and
        // setExponentialWidths 14; the x and y widths are sent only to the headers.
        for (index in 0 until rowsLayout.childCount) {
            val row1 = rowsLayout.getChildAt(index) as RegressionItem
            if (case1.regressionType == 0) {
                row1.setLinearWidths(
                    maxNumberValueWidth,
                    maxXMinusXmedWidth,
                    maxYMinusYmedWidth,
                    maxProductMediasWidth,
                    maxXMinusXmedSquaredWidth,
                    maxYMinusYmedSquaredWidth,
                    maxYEstimatedWidth,
                    maxYEstimatedMinusYmedWidth,
                    maxYEstimatedMinusYmedSquaredWidth,
                    maxYMinusYEstWidth,
                    maxYMinusYEstSquaredWidth)
            } else {
                row1.setExponentialWidths(
                    maxNumberValueWidth,
                    maxXSquaredWidth,
                    maxLnYWidth,
                    maxXLnYWidth,
                    maxXMinusXmedWidth,
                    maxYMinusYmedWidth,
                    maxProductMediasWidth,
                    maxXMinusXmedSquaredWidth,
                    maxYMinusYmedSquaredWidth,
                    maxYEstimatedWidth,
                    maxYEstimatedMinusYmedWidth,
                    maxYEstimatedMinusYmedSquaredWidth,
                    maxYMinusYEstWidth,
                    maxYMinusYEstSquaredWidth)
            }
        }

        // Re-enables the row listeners for user edits.
        isSolving = false
    }

    // ── Cases & Rows ──────────────────────────────────────────────────────

    private fun createNewCase() {
        // Re-fetches the settings file and editor. The first-run flag defaults to true, so the
        // sample is seeded whenever the flag is missing, including after a version reset.
        settingsPrefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        settingsEditor = settingsPrefs.edit()
        if (settingsPrefs.getBoolean("isFirstRun", true)) {
            // Each seeded case gets a new random identifier.
            val uid = UUID.randomUUID().toString()

            // Sample bacterial growth data (exponential case) created on first run
            val growthData = arrayOf(
                  arrayOf("1.0",  "180"),
                  arrayOf("2.0",  "370"),
                  arrayOf("3.0",  "800"),
                  arrayOf("4.0",  "1600"),
                  arrayOf("5.0",  "3100"),
                  arrayOf("6.0",  "5900"),
                  arrayOf("7.0",  "11500"),
                  arrayOf("8.0",  "24000"),
                  arrayOf("9.0",  "47000"),
                  arrayOf("10.0", "92000"),
                  arrayOf("11.0", "20000"),
                  arrayOf("12.0", "60000"),
                  arrayOf("13.0", "120000"),
                  arrayOf("14.0", "150000"),
                  arrayOf("15.0", "250000"),
                  arrayOf("16.0", "70000"),
                  arrayOf("17.0", "140000"),
                  arrayOf("18.0", "300000"),
                  arrayOf("19.0", "400000"),
                  arrayOf("20.0", "500000"),
                  arrayOf("21.0", "400000")
            )

            // Sample rows are numbered 1 to 21 by their position in the array.
            val sampleRows = growthData.mapIndexed { index, v -> Row(index + 1, v[0], v[1]) }

            val newCase = Case(uid, getResources().getString(R.string.bacterial_growth),
                getResources().getString(R.string.bacterial_notes),
                1,
                sampleRows,
                "",
                Color.rgb(72, 167, 44),
                Color.rgb(181, 45, 113),
                true)

            // Marked active so that loadRows selects it. The activeCase set here is replaced when
            // loadRows reloads the list from preferences.
            newCase.isActive = true
            activeCase = newCase
            // The sample is appended to any existing list rather than replacing it; a null list
            // starts out empty.
            val updatedCases = casesList?.toMutableList() ?: mutableListOf()
            updatedCases.add(newCase)
            casesList = updatedCases

            // The case list and the cleared first-run flag go into the same editor and are written
            // by one commit.
            generalFunctions.saveCaseArray(settingsEditor, "cases", casesList!!)
            settingsEditor.putBoolean("isFirstRun", false)
            settingsEditor.commit()
        }
    }

    /**
     * Reloads every case from preferences, replacing casesList and activeCase, and the first case
     * with isActive set becomes active. When none is active, activeCase stays null and no rows are
     * built. casesList!! requires loadCaseArray to return a list.
     */
    private fun loadRows() {
        settingsPrefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        settingsEditor = settingsPrefs.edit()
        casesList = generalFunctions.loadCaseArray(settingsPrefs, "cases")
        activeCase = null
        for (a in casesList!!) {
            if (a.isActive) { activeCase = a; break }
        }
        val regCase = activeCase ?: return
        // One view per row, in stored order, which keeps the view-to-row index pairing solve
        // depends on.
        for (row in regCase.rows) {
            val itemRow = RegressionItem(requireContext())
            // The type is assigned before setRegressionType so that the item applies this case's
            // column layout.
            itemRow.regressionType = regCase.regressionType
            itemRow.setRegressionType()

            // The listener captures this Row object, so an edit writes straight into the Row held
            // inside casesList, the whole list is saved, and solve runs again. For example, typing
            // 3 into row 2's x sets that Row's x to "3", saves "cases" and recomputes every
            // column.
            itemRow.setRowListener(object : RegressionItem.RowListener {
                override fun onXUpdated(x: String) {
                    // Ignored while solve is rewriting cells or before onResume has finished
                    // loading.
                    if (!isSolving && isLoaded) {
                        row.x = x
                        generalFunctions.saveCaseArray(settingsEditor, "cases", casesList!!)
                        solve()
                    }
                }
                override fun onYUpdated(y: String) {
                    if (!isSolving && isLoaded) {
                        row.y = y
                        generalFunctions.saveCaseArray(settingsEditor, "cases", casesList!!)
                        solve()
                    }
                }
                // A tap on a value makes this the only selected row, which deleteRows and
                // cleanRows act on.
                override fun onClickValue() { selectRow(itemRow) }
                // Shows the custom keyboard and stops the system keyboard from opening for this
                // field. It keeps the cursor at its current selection start and hands the keyboard
                // a new InputConnection from the EditText, so key presses edit this cell.
                override fun onFocusOn(editText: EditText) {
                    keyboard.visibility = View.VISIBLE
                    editText.setTextIsSelectable(true)
                    editText.setShowSoftInputOnFocus(false)
                    editText.setSelection(editText.selectionStart)
                    editText.requestFocus()
                    val ic = editText.onCreateInputConnection(EditorInfo())
                    keyboard.setInputConnection(ic, itemRow, editText)
                }
                // The custom keyboard is hidden as soon as a cell loses focus.
                override fun onFocusOff() { keyboard.visibility = View.GONE }
            })
            // No row number is set here; solve writes it into the number cell.
            rowsLayout.addView(itemRow)
        }
    }

    // ── Row management ────────────────────────────────────────────────────

    private fun addRow() {
        // Appends a blank row to the model, saves, appends a matching view and re-solves. Does
        // nothing without an active case.
        val case1 = activeCase ?: return
        // The stored number is 0; the displayed number comes from the row's position.
        val row = Row(0, "", "")
        // The rows are copied into a new list and reassigned. Because case1 is an element of
        // casesList, saving that list includes the new row.
        val mutableRows = case1.rows.toMutableList()
        mutableRows.add(row)
        case1.rows = mutableRows
        generalFunctions.saveCaseArray(settingsEditor, "cases", casesList!!)

        val rowsSize = case1.rows.size
        val itemRow = RegressionItem(requireContext())
        itemRow.regressionType = case1.regressionType
        itemRow.setRegressionType()
        // The number equals the new row count, for example 4 after adding to three rows.
        itemRow.setRowNumber(rowsSize.toString())
        // Same listener behaviour as in loadRows, bound to the new Row object.
        itemRow.setRowListener(object : RegressionItem.RowListener {
            override fun onXUpdated(x: String) {
                if (!isSolving && isLoaded) {
                    row.x = x
                    generalFunctions.saveCaseArray(settingsEditor, "cases", casesList!!)
                    solve()
                }
            }
            override fun onYUpdated(y: String) {
                if (!isSolving && isLoaded) {
                    row.y = y
                    generalFunctions.saveCaseArray(settingsEditor, "cases", casesList!!)
                    solve()
                }
            }
            override fun onClickValue() { selectRow(itemRow) }
            override fun onFocusOn(editText: EditText) {
                keyboard.visibility = View.VISIBLE
                editText.setTextIsSelectable(true)
                editText.setShowSoftInputOnFocus(false)
                editText.setSelection(editText.selectionStart)
                editText.requestFocus()
                val ic = editText.onCreateInputConnection(EditorInfo())
                keyboard.setInputConnection(ic, itemRow, editText)
            }
            override fun onFocusOff() { keyboard.visibility = View.GONE }
        })
        // Appended last so its child index equals its row index.
        rowsLayout.addView(itemRow)
        // Called directly rather than through the guarded listeners. The blank row parses as NaN,
        // so every computed sum stays NaN until both its values are entered.
        solve()
    }

    /**
     * Asks whether to delete the selected row or all rows. The callback value 1 means the selected
     * row and any other value means all rows. Nothing happens without an active case.
     */
    private fun deleteRows() {
        if (activeCase == null) return
        generalFunctions.getCustomDialogE(requireContext(),
            getResources().getString(R.string.delete), "", 1) { choice ->
            if (choice == 1) {   // selected row
                // Finds the first selected child by position. The same index is then used for the
                // model because views and rows share their order.
                var selectedIndex = -1
                for (c in 0 until rowsLayout.childCount) {
                    if ((rowsLayout.getChildAt(c) as RegressionItem).isSelected) {
                        selectedIndex = c
                        break
                    }
                }
                // When no row is selected, nothing is saved or re-solved.
                if (selectedIndex == -1) return@getCustomDialogE
                val case1 = activeCase!!
                val mutableRows = case1.rows.toMutableList()
                // The row is removed from the model and its view from the layout at the same
                // index, which keeps the pairing intact.
                mutableRows.removeAt(selectedIndex)
                case1.rows = mutableRows
                generalFunctions.saveCaseArray(settingsEditor, "cases", casesList!!)
                rowsLayout.removeViewAt(selectedIndex)
                // Renumbers the remaining rows 1 to n; deleting the second of three rows leaves
                // numbers 1 and 2.
                for (c in 0 until rowsLayout.childCount) {
                    val m = rowsLayout.getChildAt(c) as RegressionItem
                    m.setRowNumber((c + 1).toString())
                }
            } else {               // all rows
                // All rows: the list is emptied and saved, all views are removed, and solve then
                // runs over an empty case.
                activeCase!!.rows = mutableListOf()
                generalFunctions.saveCaseArray(settingsEditor, "cases", casesList!!)
                rowsLayout.removeAllViews()
            }
            // Runs after either branch so that the headers and widths reflect the new row set.
            solve()
        }
    }

    /**
     * The dialog returns a triple. A false first value means only the selected row and anything
     * else means every row. The second and third values are passed to clearValues unchanged. This
     * method itself neither saves nor calls solve.
     */
    private fun cleanRows() {
        if (activeCase == null) return
        generalFunctions.getCustomDialogF(requireContext(),
            getResources().getString(R.string.clear), "", 1) { choice ->
            if (choice.first == false) {   // single selected row
                // Only the first selected row is cleared; when none is selected, nothing happens.
                for (view in rowsLayout.children) {
                    val item = view as RegressionItem
                    if (item.isSelected) {
                        item.clearValues(choice.second, choice.third)
                        break
                    }
                }
            } else {                         // all rows
                for (view in rowsLayout.children) {
                    (view as RegressionItem).clearValues(choice.second, choice.third)
                }
            }
        }
    }

    // ── Row selection ─────────────────────────────────────────────────────

    private fun selectRow(item: RegressionItem) {
        // Makes selection exclusive: the given row gets both the flag and the highlight, and every
        // other row loses both. This way deleteRows and cleanRows find at most one selected row.
        for (view in rowsLayout.children) {
            val obj = view as RegressionItem
            if (obj == item) {
                obj.isSelected = true
                obj.showSelected(true)
            } else {
                obj.isSelected = false
                obj.showSelected(false)
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    fun getTextWidth(text: String, textSize: Float): Float {
        // A new Paint with only its text size set. measureText returns the advance width in pixels
        // for the default typeface, which is what the column widths are built from.
        return Paint().apply { this.textSize = textSize }.measureText(text)
    }

    /**
     * Rebuilds the header row from scratch for the active case. Its order must match the width
     * lists in solve, because solve sizes header i with entry i. A regressionType other than 0 or
     * 1 leaves the header empty, so solve's header loop then has nothing to resize.
     */
    private fun setTitles() {
        val case1 = activeCase ?: return
        titlesLayout.removeAllViews()
        if (case1.regressionType == 0) {
            // number | x | y | x-x̄ | y-ȳ | (x-x̄)(y-ȳ) | (x-x̄)² | (y-ȳ)² | ŷ | ŷ-ȳ | (ŷ-ȳ)² | y-ŷ | (y-ŷ)²
            createTitle(" # ", false)
            // The x and y headers start at the fixed minimum column width, like their data
            // columns, while the others wrap their text.
            createTitle(" x\uD835\uDCBE ", true)
            createTitle(" y\uD835\uDCBE ", true)
            createTitle(" x\uD835\uDCBE-x\u0304 ", false)
            createTitle(" y\uD835\uDCBE-\u0233 ", false)
            createTitle(" (x\uD835\uDCBE-x\u0304)(y\uD835\uDCBE-\u0233) ", false)
            createTitle(" (x\uD835\uDCBE-x\u0304)\u00b2 ", false)
            createTitle(" (y\uD835\uDCBE-\u0233)\u00b2 ", false)
            createTitle(" \u0177\uD835\uDCBE ", false)
            createTitle(" \u0177\uD835\uDCBE-\u0233 ", false)
            createTitle(" (\u0177\uD835\uDCBE-\u0233)\u00b2 ", false)
            createTitle(" y\uD835\uDCBE-\u0177\uD835\uDCBE ", false)
            createTitle(" (y\uD835\uDCBE-\u0177\uD835\uDCBE)\u00b2 ", false)
        } else if (case1.regressionType == 1) {
            // Exponential: 16 cells
            // number | x | y | x² | ln(y) | x·ln(y) | x-x̄ | y-ȳ | (x-x̄)(y-ȳ) | (x-x̄)² | (y-ȳ)² | ŷ | ŷ-ȳ | (ŷ-ȳ)² | y-ŷ | (y-ŷ)²
            createTitle(" # ", false)
            createTitle(" x\uD835\uDCBE ", true)
            createTitle(" y\uD835\uDCBE ", true)
            createTitle(" x\uD835\uDCBE\u00b2 ",   false)
            createTitle(" ln(y\uD835\uDCBE) ",      false)
            createTitle(" x\uD835\uDCBE\u2022ln(y\uD835\uDCBE) ", false)
            createTitle(" x\uD835\uDCBE-x\u0304 ", false)
            createTitle(" y\uD835\uDCBE-\u0233 ", false)
            createTitle(" (x\uD835\uDCBE-x\u0304)(y\uD835\uDCBE-\u0233) ", false)
            createTitle(" (x\uD835\uDCBE-x\u0304)\u00b2 ", false)
            createTitle(" (y\uD835\uDCBE-\u0233)\u00b2 ", false)
            createTitle(" \u0177\uD835\uDCBE ", false)
            createTitle(" \u0177\uD835\uDCBE-\u0233 ", false)
            createTitle(" (\u0177\uD835\uDCBE-\u0233)\u00b2 ", false)
            createTitle(" y\uD835\uDCBE-\u0177\uD835\uDCBE ", false)
            createTitle(" (y\uD835\uDCBE-\u0177\uD835\uDCBE)\u00b2 ", false)
        }
    }

    /**
     * Creates one styled header cell and appends it to titlesLayout.
     */
    private fun createTitle(s: String, isFixedWidth: Boolean) {
        val textView = TextView(requireContext())
        val typedValue = TypedValue()
        textView.text = s
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_normal_size))
        // The text colour is set only when the current theme defines darkFont; otherwise the
        // TextView keeps its default colour.
        if (requireContext().theme.resolveAttribute(R.attr.darkFont, typedValue, true))
            textView.setTextColor(typedValue.data)
        textView.gravity = Gravity.CENTER
        // The background drawable is inflated with the theme chosen by Theme.getActiveTheme, so
        // theme-dependent colours in title_label resolve against that theme.
        val themedContext = ContextThemeWrapper(requireContext(), Theme.getActiveTheme(requireContext(), true))
        textView.background = VectorDrawableCompat.create(requireContext().resources,
            R.drawable.title_label, themedContext.theme)
        val p = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.textview_padding),
            resources.displayMetrics).toInt()
        textView.setPadding(p, p, p, p)
        val h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.control_height),
            resources.displayMetrics).toInt()

        // This width holds only until the next solve, which replaces these layout params with the
        // computed column width.
        val layout = if (isFixedWidth) {
            val w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.column_min_width),
                resources.displayMetrics).toInt()
            LinearLayout.LayoutParams(w, h)
        } else {
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, h)
        }
        textView.layoutParams = layout
        titlesLayout.addView(textView)
    }

    // ── Number parsing ────────────────────────────────────────────────────

    fun getDouble(input: String): Double {
        // Uses Kotlin number parsing: text such as "2.5", "-1" or "1e3" parses, while "" or "2,5"
        // returns NaN instead of throwing.
        return input.toDoubleOrNull() ?: Double.NaN
    }

    // ── UI setup ──────────────────────────────────────────────────────────

    private fun setOptionalControls() {
        // Shows or hides the drawer button according to the show_menu_button option.
        if (showMenuButton) {
            menuButton.visibility = View.VISIBLE
        } else {
            menuButton.visibility = View.GONE
        }
    }

    /**
     * Hides the purchase button and banner for premium users and shows them otherwise. It is
     * called again from billing callbacks whenever isPremium changes.
     */
    private fun setPremium() {
        if (isPremium) {
            purchaseButton.visibility = View.GONE
            adView.visibility = View.GONE
        } else {
            purchaseButton.visibility = View.VISIBLE
            adView.visibility = View.VISIBLE
        }
    }

    private fun openMenu() {
        // Plays the button animation, then opens the drawer from the start edge. Any exception,
        // such as the activity having no drawer_layout view, is ignored.
        generalFunctions.bounceButtonB(menuButton)
        try {
            requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        } catch (_: Exception) {}
    }

    // ── Ads & Billing ─────────────────────────────────────────────────────

    private fun setInterstitialAd() {
        // The counter is stored in "settings". Each resume adds 1, and on reaching 3 set_IAd is
        // called with isPremium and the counter resets. For example, a stored 2 becomes 3, the ad
        // is requested and 0 is saved, while a stored 0 is saved as 1.
        var interstitialCount = settingsPrefs.getInt("interstitialCount", 0)
        interstitialCount++
        if (interstitialCount >= 3) {
            generalFunctions.set_IAd(requireActivity(), requireContext(), isPremium)
            interstitialCount = 0
        }
        settingsEditor.putInt("interstitialCount", interstitialCount)
        settingsEditor.commit()
    }

    /**
     * The field is updated before persisting, so the in-memory state changes even when the commit
     * throws and the exception is swallowed.
     */
    private fun savePurchaseValueToPref(value: Boolean) {
        isPremium = value
        try {
            settingsEditor.putBoolean("is_pro", value)
            settingsEditor.commit()
        } catch (_: Exception) {}
    }

    /**
     * Reuses the client when it is connected. Otherwise it builds a new one and starts the
     * purchase only after a successful setup. billingClient already exists by now, because
     * checkLicense runs in onResume.
     */
    private fun purchase() {
        if (billingClient.isReady) {
            initiatePurchase()
        } else {
            billingClient = BillingClient.newBuilder(requireContext())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase()
                    } else {
                        // On a setup failure the debug message is shown. Exceptions are swallowed,
                        // for example requireContext throwing when the fragment is no longer
                        // attached.
                        try {
                            generalFunctions.setCustomToast("Error: ${billingResult.debugMessage}",
                                requireContext(), Toast.LENGTH_LONG, Gravity.NO_GRAVITY, R.drawable.baseline_warning_24)
                        } catch (_: Exception) {}
                    }
                }
                // Ignored; the next tap on the purchase button reconnects because the client is
                // then not ready.
                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    /**
     * Looks up "ra_premium" as a one-time product and launches the purchase screen with the first
     * details returned. The outcome arrives later in onPurchasesUpdated.
     */
    private fun initiatePurchase() {
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("ra_premium")
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )).build()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // An empty details list means the store returned no such product, and a toast
                // reports it.
                if (productDetailsList.productDetailsList.isNotEmpty()) {
                    val productDetails = productDetailsList.productDetailsList.first()
                    val flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                        )).build()
                    billingClient.launchBillingFlow(requireActivity(), flowParams)
                } else {
                    generalFunctions.setCustomToast("Purchase Item not Found", requireContext(),
                        1, 0, R.drawable.baseline_warning_24)
                }
            } else {
                generalFunctions.setCustomToast("Error: ${billingResult.debugMessage}",
                    requireContext(), Toast.LENGTH_LONG, Gravity.NO_GRAVITY, R.drawable.baseline_warning_24)
            }
        }
    }

    /**
     * An OK result with a null list does nothing. ITEM_ALREADY_OWNED queries the owned purchases
     * and handles them, which restores premium for someone who already bought it. Other response
     * codes, such as a cancelled flow, are ignored.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) handlePurchases(purchases)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).build()
                billingClient.queryPurchasesAsync(queryPurchasesParams) { br, list ->
                    if (br.responseCode == BillingClient.BillingResponseCode.OK &&
                        list.isNotEmpty()) {
                        handlePurchases(list)
                    }
                }
            }
        }
    }

    /**
     * Only the first product id of each purchase is compared with "ra_premium". A PURCHASED
     * purchase is signature-checked and then acknowledged or granted. PENDING and unspecified
     * purchases revoke premium and show a toast.
     */
    fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            if ("ra_premium" == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // A failed check revokes premium and returns at once, so any later purchases in
                // the list are not processed.
                val validSignature = verifyValidSignature(purchase.originalJson, purchase.signature)
                if (!validSignature) {
                    savePurchaseValueToPref(false)
                    setPremium()
                    generalFunctions.setCustomToast("Error : Invalid Purchase", requireContext(),
                        1, 0, R.drawable.baseline_warning_24)
                    return
                }
                // For an unacknowledged purchase, premium is granted only later, in ackPurchase,
                // after the acknowledgement succeeds.
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken).build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase)
                } else {
                    // An already acknowledged purchase writes true only when the stored value is
                    // not already true, which avoids a redundant commit.
                    if (!settingsPrefs.getBoolean("is_pro", false)) {
                        savePurchaseValueToPref(true)
                        setPremium()
                    }
                }
            } else if ("ra_premium" == purchase.skus[0] &&
                purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                savePurchaseValueToPref(false)
                setPremium()
                generalFunctions.setCustomToast("Purchase is Pending. Please complete Transaction",
                    requireContext(), 1, 0, R.drawable.baseline_warning_24)
            } else if ("ra_premium" == purchase.skus[0] &&
                purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                savePurchaseValueToPref(false)
                setPremium()
                generalFunctions.setCustomToast("Purchase Status Unknown", requireContext(),
                    1, 0, R.drawable.baseline_warning_24)
            }
        }
    }

    /**
     * Delegates to Security.verifyPurchase with the key string given here. An IOException counts
     * as an invalid signature; any other exception reaches the caller.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            Security.verifyPurchase(
                "YOUR_BASE64_ENCODED_PUBLIC_KEY",
                signedData, signature)
        } catch (_: IOException) { false }
    }

    /**
     * Closes the billing connection. Exceptions are ignored, including the uninitialised-property
     * error raised when onResume never ran and billingClient was never built.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            billingClient.endConnection()
        } catch (_: Exception) {}
    }
}
