/*
 * Loads the saved cases, takes the active one, computes regression statistics from its rows, and
 * shows them as result items plus a scatter of the points with the fitted line or curve.
 * onCreateView binds the views and runs solve. onResume then reads preferences, checks the
 * licence, and builds the results, button colours and chart from the sums and lists that solve
 * filled. So solve must run before setResults, getChart and the marker. Play Billing callbacks and
 * the colour dialog change isPremium, stored under "is_pro", which controls the buy button, ads,
 * locked results and colour changes.
 */
package chemical.applications.regression.analysis

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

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
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.gms.ads.AdView

import java.io.IOException

import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.sqrt

import unnamed.CustomMarker

/**
 * Implements PurchasesUpdatedListener because both billing clients built here pass this fragment
 * to setListener, so every purchase-flow result arrives at onPurchasesUpdated.
 */
class Chart : Fragment(), PurchasesUpdatedListener {
    //UI Controls
    var root: View? = null
    /**
     * Assigned in loadControls, which runs in onCreateView, so setPremium and onResume can only
     * touch it after the view exists.
     */
    lateinit var adView: AdView
    private var B1: Button? = null
    private var B2: Button? = null
    private var YB1: Button? = null
    private var YB2: Button? = null
    /**
     * The chart that getChart fills and setChart styles for its empty state.
     */
    private var LC1: LineChart? = null
    private var dataLL : HorizontalScrollView? = null
    private var resultsLL : LinearLayout? = null
    /**
     * The back handler hides this keyboard first when it is visible, before any other back action.
     */
    private var KB: MyKeyboard? = null

    //Shared Preferences
    private var spO: SharedPreferences? = null
    private var spSC: SharedPreferences? = null
    private var eO: SharedPreferences.Editor? = null
    private var eSC: SharedPreferences.Editor? = null
    private var spU: SharedPreferences? = null
    private var eU: SharedPreferences.Editor? = null
    private var spS: SharedPreferences? = null
    private var eS: SharedPreferences.Editor? = null

    //Variables - Chart
    var activeCase: Case? = null
    /**
     * Filled by solve from the "cases" entry in settings; activeCase is one element of it, so
     * colour edits made on activeCase are written back when openLDScolors saves this list.
     */
    var casesList: List<Case>? = null

    /**
     * Running sums over the active case's rows, reset and refilled by solve: x, y, x², ln y and
     * x·ln y feed the exponential fit.
     */
    var Σx: Double = 0.0
    var Σy: Double = 0.0
    var Σx2: Double = 0.0
    var Σlny: Double = 0.0
    var Σxlny: Double = 0.0
    /**
     * Sums of deviations from the means and of their products and squares, filled in solve's
     * second pass once ẋ and ẏ are known.
     */
    var Σxẋ: Double = 0.0
    var Σyẏ: Double = 0.0
    var Σxẋyẏ: Double = 0.0
    var Σxẋ2: Double = 0.0
    var Σyẏ2: Double = 0.0

    data class StudyCase(var name: String, val file:String)

    private var activeStudyCase:CaseItem? = null
    private var selectedStudyCase:CaseItem? = null

    //Variables - decimal and separator
    private val generalFunctions = GeneralFunctions()
    /**
     * Read from the "options" preferences in loadPreferences, with defaults 4, 0 and 0.
     */
    private var decimals = 4
    private var separator = 0
    private var resultMode = 0
    private var showMenuButton:Boolean = true
    /**
     * Starts from the stored "is_pro" flag and is overwritten by savePurchaseValueToPref whenever
     * a billing callback decides the licence state.
     */
    private var isPremium = false

    //Variables
    var caseCount:Int? = 0
    /**
     * Row count of the active case, used as the divisor for the means, as n − 1 for the sample
     * statistics, and as the size of the array in getXYData.
     */
    var n = 0
    /**
     * Defaults used only until solve copies the active case's own point and line colours.
     */
    var yB1Color:Int? = Color.rgb(220, 0, 0)
    var yB2Color:Int? = Color.rgb(0, 150, 220)

    /**
     * These stay NaN when no case is active, and setResults then passes NaN to every ResultItem.
     */
    var S2x: Double = Double.NaN
    var S2y: Double = Double.NaN
    var Sx: Double = Double.NaN
    var Sy: Double = Double.NaN
    var Sxy: Double = Double.NaN
    var r: Double = Double.NaN
    var a: Double = Double.NaN
    var b: Double = Double.NaN
    var ẋ: Double = Double.NaN
    var ẏ: Double = Double.NaN

    /**
     * Per-row lists, where index i always refers to row i of the active case; solve clears and
     * refills all of them together.
     */
    var x: MutableList<Double> = mutableListOf()
    var y: MutableList<Double> = mutableListOf()
    var x2: MutableList<Double> = mutableListOf()
    var lny: MutableList<Double> = mutableListOf()
    var xlny: MutableList<Double> = mutableListOf()
    var xẋ: MutableList<Double> = mutableListOf()
    var yẏ: MutableList<Double> = mutableListOf()
    var xẋyẏ: MutableList<Double> = mutableListOf()
    var xẋ2: MutableList<Double> = mutableListOf()
    var yẏ2: MutableList<Double> = mutableListOf()
    /**
     * Predicted values; ŷẏ and yŷ hold the explained and residual deviations (ŷ − ẏ and y − ŷ) and
     * the next two hold their squares.
     */
    var ŷ: MutableList<Double> = mutableListOf()
    var ŷẏ: MutableList<Double> = mutableListOf()
    var ŷẏ2: MutableList<Double> = mutableListOf()
    var yŷ: MutableList<Double> = mutableListOf()
    var yŷ2: MutableList<Double> = mutableListOf()

    /**
     * Runs solve here rather than in onResume, so the statistics exist before onResume builds the
     * results and the chart.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.chart, container, false)

        loadControls()

        //Controls Listeners
        B2!!.setOnClickListener {purchase()}

        B1!!.setOnClickListener{openMenu()}

        YB1!!.setOnClickListener{openLDScolors("YB1_color")}

        YB2!!.setOnClickListener{openLDScolors("YB2_color")}

        solve()

        return root
    }

    /**
     * Registers the back handler with this fragment as lifecycle owner, so it is active only while
     * the fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Each branch that returns true consumes the press. The rateUs and
                // tryUnitsConversor calls are made with false, and only their results decide
                // whether to go on.
                if (KB!!.visibility == View.VISIBLE) {
                    KB!!.visibility = View.GONE
                } else if (FiveStarsDialog.rateUs(requireContext(), false)) {
                } else if (UnitsConversor.tryUnitsConversor(requireContext(), false)) {
                } else {
                    // The callback disables itself before forwarding, because an enabled callback
                    // would receive the forwarded press again and loop. Nothing in this class
                    // enables it again.
                    isEnabled = false
                    activity?.onBackPressed()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Must come first, since setPremium, setResults, setInterstitialAd and
        // savePurchaseValueToPref rely on isPremium and the settings editor loaded here.
        loadPreferences()

        // Asynchronous: its callbacks may call setPremium again after the rest of onResume has
        // run, with a newer licence state.
        checkLicense()

        setPremium()

        // The results follow the premium flag just read, so the locked ones match the stored
        // status.
        setResults()

        setOptionalControls()

        setYB1()

        setYB2()

        setChart()

        getChart()

        // Counts resumes and may show an interstitial; see setInterstitialAd.
        setInterstitialAd()

        generalFunctions.set_Ad(adView, requireContext(), isPremium)

        FiveStarsDialog.rateUs(requireContext(), false)

        // Warns when solve found no case marked active, which also leaves the chart empty.
        if (activeCase == null)
        generalFunctions.getCustomDialog(requireContext(), getResources().getString(R.string.warning), getResources().getString(R.string.no_case))
    }

    //Billing Client and Purchase
    private lateinit var billingClient: BillingClient
    /**
     * Builds a fresh client on each resume, then queries the "ra_premium" details and, only if
     * that succeeds, the owned in-app purchases. If setup or the details query fails, nothing is
     * written and the stored flag stands.
     */
    private fun checkLicense() {
        billingClient = BillingClient.newBuilder(requireContext())
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .setListener(this).build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(
                            listOf(
                                QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("ra_premium")
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build()
                            )
                        )
                        .build()

                    billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams) {
                            queryResult,
                            _ ->
                        if (queryResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                            val params = QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP).build()
                            billingClient.queryPurchasesAsync(params) { billingResultas, purchase ->
                                if (billingResultas.responseCode == BillingClient.BillingResponseCode.OK) {
                                    var isApproved = false

                                    for (x in purchase){
                                        // A purchase counts only when it includes "ra_premium", is
                                        // in PURCHASED state and passes verifyValidSignature; any
                                        // one such purchase is enough.
                                        if (!purchase.isNullOrEmpty() && x.products.contains("ra_premium") && x.purchaseState == Purchase.PurchaseState.PURCHASED && verifyValidSignature(x.originalJson, x.signature)) {
                                            isApproved = true
                                            savePurchaseValueToPref(true)
                                            setPremium()
                                        }
                                    }
                                    // With no qualifying purchase the stored flag is cleared, so
                                    // premium is lost once the store no longer reports the
                                    // purchase.
                                    if (!isApproved) {
                                        savePurchaseValueToPref(false)
                                        setPremium()
                                    }
                                }
                                else {
                                    // A failed purchase query also clears the flag, unlike a
                                    // failed setup or details query.
                                    savePurchaseValueToPref(false)
                                    setPremium()
                                }
                            }
                        }
                    }
                }
            }
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Shows the colour table and applies the tapped button's tint to the Y points ("YB1_color") or
     * the Ŷ line ("YB2_color"). Free users get only a toast, and the dialog stays open.
     */
    private fun openLDScolors(select: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.themes)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tableLayout = dialog.findViewById<TableLayout>(R.id.TL1)

        // Iterate through rows in the TableLayout
        for (i in 0 until tableLayout.childCount) {
            // The themes layout must hold only TableRows of Buttons; any other child makes these
            // casts throw.
            val row = tableLayout.getChildAt(i) as TableRow
            for (j in 0 until row.childCount) {
                val button = row.getChildAt(j) as Button
                button.setOnClickListener {
                    generalFunctions.bounceButtonC(button)
                    if (isPremium) {
                        val colorStateList = button.backgroundTintList
                        // Reads the tint for the enabled state, falling back to transparent, so
                        // every colour button needs a background tint or the !! throws.
                        val color = colorStateList!!.getColorForState(intArrayOf(android.R.attr.state_enabled), Color.TRANSPARENT)

                        if (select == "YB1_color") {
                            yB1Color = color
                            activeCase?.yColor = color
                            setYB1()
                        }
                        else if (select == "YB2_color") {
                            yB2Color = color
                            activeCase?.ŷColor = color
                            setYB2()
                        }

                        // Persists the whole list so the new colour stays with the active case.
                        // With no active case only the fields and button change, and the list is
                        // saved as it was.
                        generalFunctions.saveCaseArray(eS!!, "cases", casesList!!)
                        getChart()
                        dialog.dismiss()
                    }
                    else generalFunctions.setCustomToast(getString(R.string.feature_disable), requireContext(), Toast.LENGTH_LONG, Gravity.NO_GRAVITY, R.drawable.baseline_info_24)
                }
            }
        }
        dialog.show()
    }

    //IDs
    private fun loadControls() {
        // Must run right after inflation, because every other method dereferences these views with
        // !!.
        adView = root!!.findViewById(R.id.adView)
        B1 = root!!.findViewById(R.id.B1)
        B2 = root!!.findViewById(R.id.B2)
        YB1 = root!!.findViewById(R.id.YB1)
        YB2 = root!!.findViewById(R.id.YB2)
        LC1 = root!!.findViewById(R.id.LC1)
        dataLL = root!!.findViewById(R.id.dataLL)
        resultsLL = root!!.findViewById(R.id.resultLL)
        KB = root!!.findViewById(R.id.KB1)
    }

    //Load Shared Preferences
    private fun loadPreferences() {
        // The editors are kept in fields for the later writes of "is_pro", "interstitialCount" and
        // the case list.
        spO = requireActivity().getSharedPreferences("options", Context.MODE_PRIVATE)
        spU = requireActivity().getSharedPreferences("units", Context.MODE_PRIVATE)
        spS = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        eO = spO!!.edit()
        eU = spU!!.edit()
        eS = spS!!.edit()
        resultMode = spO!!.getInt("result_mode", 0)
        decimals = spO!!.getInt("decimals", 4)
        separator = spO!!.getInt("separator_mode",0)
        isPremium = spS!!.getBoolean("is_pro", false)
        showMenuButton = spO!!.getBoolean("show_menu_button", true)
    }

    //Settings Optional Controls
    private fun setOptionalControls() {
        if (showMenuButton) B1!!.visibility = View.VISIBLE
        else B1!!.visibility = View.GONE
    }

    /**
     * Called again from billing callbacks whenever the licence state changes, so the buy button
     * and the ad always follow the current isPremium.
     */
    private fun setPremium() {
        if (isPremium) {
            B2!!.visibility = View.GONE
            adView.visibility = View.GONE
        }
        else {
            B2!!.visibility = View.VISIBLE
            adView.visibility = View.VISIBLE
        }
    }

    /**
     * One ResultItem per statistic of solve. A free user gets those built from the cells Home
     * locks ((x-x̄)², (y-ȳ)², ŷ) blocked: S²x, S²y, Sx, Sy, r, a and b.
     */
    private fun setResults() {
        // Cleared first because onResume calls this on every resume, and without clearing the
        // items would pile up.
        resultsLL!!.removeAllViews()
        val results = listOf(Triple("ẋ", ẋ, false), Triple("ẏ", ẏ, false),
            Triple("S²x", S2x, true), Triple("S²y", S2y, true), Triple("Sx", Sx, true),
            Triple("Sy", Sy, true), Triple("Sxy", Sxy, false), Triple("r", r, true),
            Triple("a", a, true), Triple("b", b, true))
        for ((title, value, locked) in results) {
            val resultItem = ResultItem(requireContext())
            // A result is shown locked only when it is flagged and the user is not premium; ẋ, ẏ
            // and Sxy are never locked.
            resultItem.setResultItem(title, value, locked && !isPremium)
            resultsLL!!.addView(resultItem)
        }
    }

    //Solve
    private fun solve() {
        // Opens the settings preferences itself, because it runs in onCreateView, before
        // loadPreferences in onResume.
        spS = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        eS = spS!!.edit()
        casesList = generalFunctions.loadCaseArray(spS!!, "cases")

        // The first case with isActive set wins, and later active cases are ignored.
        for (caseItem in casesList!!) {
            if (caseItem.isActive) {
                activeCase = caseItem
                break
            }
        }

        if (activeCase != null) {
            yB1Color = activeCase!!.yColor
            yB2Color = activeCase!!.ŷColor
            val rowDataList: List<Row> = activeCase!!.rows
            n = rowDataList.size

            // The sums and lists start again from zero and empty, so a view built again on this
            // instance is solved anew.
            Σx = 0.0; Σy = 0.0; Σx2 = 0.0; Σlny = 0.0; Σxlny = 0.0
            Σxẋ = 0.0; Σyẏ = 0.0; Σxẋyẏ = 0.0; Σxẋ2 = 0.0; Σyẏ2 = 0.0
            listOf(x, y, x2, lny, xlny, xẋ, yẏ, xẋyẏ, xẋ2, yẏ2, ŷ, ŷẏ, ŷẏ2, yŷ, yŷ2).forEach { it.clear() }
            // First pass: a cell that doesn't parse becomes NaN and spreads into every sum. ln
            // gives −Infinity for y = 0 and NaN for y < 0, which spoils only the exponential fit.
            for (i in rowDataList.indices) {
                val dataItem = rowDataList[i]
                x.add(getDouble(dataItem.x))
                y.add(getDouble(dataItem.y))
                x2.add(x[i] * x[i])
                lny.add(ln(y[i]))
                xlny.add(x[i] * lny[i])

                Σx += x[i]
                Σy += y[i]
                Σx2 += x2[i]
                Σlny += lny[i]
                Σxlny += xlny[i]
            }

            // With no rows, n is 0 and both means are 0/0 = NaN.
            ẋ = Σx / n
            ẏ = Σy / n

            // The deviations need the means, so this second pass can't be merged into the first.
            for (i in rowDataList.indices) {
                xẋ.add(x[i] - ẋ)
                yẏ.add(y[i] - ẏ)
                xẋyẏ.add(xẋ[i] * yẏ[i])
                xẋ2.add(xẋ[i] * xẋ[i])
                yẏ2.add(yẏ[i] * yẏ[i])

                Σxẋ += xẋ[i]
                Σyẏ += yẏ[i]
                Σxẋyẏ += xẋyẏ[i]
                Σxẋ2 += xẋ2[i]
                Σyẏ2 += yẏ2[i]
            }

            // Sample (n − 1) statistics: for x = 1, 2, 3 the mean is 2, the squared deviations sum
            // to 2, so S²x = 2/2 = 1 and Sx = 1. With n = 1 the division gives NaN.
            S2x = Σxẋ2 / (n - 1)
            S2y = Σyẏ2 / (n - 1)
            Sx = sqrt(S2x)
            Sy = sqrt(S2y)
            Sxy = Σxẋyẏ / (n - 1)
            // Pearson correlation, always taken on raw y, even for the exponential fit.
            r = Sxy / (Sx * Sy)

            // Type 0 is least squares for y = a + b·x. For x = 1, 2, 3 and y = 2, 4, 6:
            // Σ(x−ẋ)(y−ẏ) = 4 and Σ(x−ẋ)² = 2, so b = 2 and a = 4 − 2·2 = 0.
            if (activeCase!!.regressionType == 0) {
                b = Σxẋyẏ / Σxẋ2
                a = Σy / n - b * Σx / n
            } else {
                a = exp((Σlny * Σx2 - Σxlny * Σx) / (n * Σx2 - Σx * Σx))
                b = (n * Σxlny - Σx * Σlny) / (n * Σx2 - Σx * Σx)
            }

            // Third pass: predictions use the same model as the fit, so a and b must be final
            // before this loop.
            for (i in rowDataList.indices) {
                if (activeCase!!.regressionType == 0) ŷ.add(a + b * x[i])
                else ŷ.add(a * exp(b * x[i]))
                ŷẏ.add(ŷ[i] - ẏ)
                ŷẏ2.add(ŷẏ[i] * ŷẏ[i])
                yŷ.add(y[i] - ŷ[i])
                yŷ2.add(yŷ[i] * yŷ[i])
            }
        }
    }

    /**
     * Parses with Kotlin's Double format: "3.5" gives 3.5, while "", "abc" or "3,5" give NaN
     * instead of throwing.
     */
    fun getDouble(input: String): Double {
        return input.toDoubleOrNull() ?: Double.NaN
    }

    /**
     * Rebuilds the chart from solve's results on every call, clearing it first so old series don't
     * linger.
     */
    private fun getChart() {
        val lineDataSets: ArrayList<ILineDataSet> = ArrayList()

        LC1!!.clear()

        if (activeCase != null && activeCase!!.rows.isNotEmpty()) {
            // A single unparsable x or y cell makes its sum NaN, so neither data set is added.
            if (!Σx.isNaN() && !Σy.isNaN()) {
                val lineDataSet = LineDataSet(getXYData(), "")
                setLineXYDataSet(lineDataSet, "Y", yB1Color!!)
                lineDataSets.add(lineDataSet)
            }

            if (!Σx.isNaN() && !Σy.isNaN()) {
                val lineDataSet = LineDataSet(getXŶData(), "")
                setLineXŶDataSet(lineDataSet, "Ŷ", yB2Color!!)
                lineDataSets.add(lineDataSet)
            }

            LC1!!.xAxis.labelRotationAngle = 0f
            LC1!!.setDrawGridBackground(true)
            val data = LineData(lineDataSets)
            LC1!!.data = data
            LC1!!.axisRight.isEnabled = true
            LC1!!.axisLeft.setStartAtZero(true)
            LC1!!.axisRight.setStartAtZero(true)
            LC1!!.xAxis.position = XAxis.XAxisPosition.BOTH_SIDED
            val textColor = TypedValue()
            // The theme's normalFont colour is used for the axis labels.
            val v = requireContext().theme.resolveAttribute(R.attr.normalFont, textColor, true)

            if (v) {LC1!!.axisLeft.textColor = textColor.data}
            LC1!!.axisRight.textColor = textColor.data
            LC1!!.xAxis.textColor = textColor.data
            LC1!!.axisRight.setDrawLabels(true)
            LC1!!.setTouchEnabled(true)
            LC1!!.setPinchZoom(true)
            LC1!!.description.text = ""
            LC1!!.setNoDataText(getResources().getString(R.string.no_chart_data));
            // The info paint draws the no-data text; it gets the same size and red colour as in
            // setChart.
            val paint = LC1!!.getPaint(com.github.mikephil.charting.charts.Chart.PAINT_INFO)
            val textSize = resources.getDimension(R.dimen.text_item_size)
            paint.textSize = textSize
            paint.color = Color.RED
            LC1!!.legend.isEnabled = false
            // The marker gets the same n and list instances that solve fills.
            val mv = CustomMarker(requireContext(), R.layout.marker_view, "x", "y", n, x, y, ŷ)
            LC1!!.marker = mv
            LC1!!.invalidate()
        }
    }

    /**
     * Opens the host activity's drawer; if the activity has no drawer_layout, the exception is
     * swallowed and nothing happens.
     */
    private fun openMenu() {
        generalFunctions.bounceButtonB(B1!!)
        try {
            val drawer: DrawerLayout = requireActivity().findViewById(R.id.drawer_layout)
            drawer.openDrawer(GravityCompat.START)
        } catch (_: Exception) {}
    }

    private fun setYB1() {
        YB1!!.backgroundTintList = ColorStateList.valueOf(yB1Color!!)
    }

    private fun setYB2() {
        YB2!!.backgroundTintList = ColorStateList.valueOf(yB2Color!!)
    }

    private fun setChart() {
        LC1!!.setNoDataText(getResources().getString(R.string.no_chart_data));
        val paint = LC1!!.getPaint(com.github.mikephil.charting.charts.Chart.PAINT_INFO)
        val textSize = resources.getDimension(R.dimen.text_item_size)
        paint.textSize = textSize
        paint.color = Color.RED
    }

    /**
     * Copies the (x, y) pairs and sorts them by x, because MPAndroidChart's line data sets expect
     * ascending x. For x = 3, 1, 2 and y = 9, 1, 4 the entries become (1,1), (2,4), (3,9); the
     * sort keeps the order of equal x values.
     */
    private fun getXYData(): ArrayList<Entry> {
        val data = Array(n) { DoubleArray(2) }
        val xyData = ArrayList<Entry>()

        for (i in 0 until n) {
            data[i][0] = x[i]
            data[i][1] = y[i]
        }

        data.sortWith(Comparator { row1, row2 -> row1[0].compareTo(row2[0]) })

        for (row in data) {
            xyData.add(Entry(row[0].toFloat(), row[1].toFloat()))
        }

        return xyData
    }

    /**
     * Only called when the case has rows, so min() and max() have values. Types other than 0 and 1
     * return an empty list.
     */
    private fun getXŶData(): ArrayList<Entry> {
        val xŷData = ArrayList<Entry>()

        if (activeCase!!.regressionType == 0) {
            // A straight line needs only its two end points, at the smallest and largest x.
            val xmin = x.min()
            val ymin = a + b * x.min()

            val xmax = x.max()
            val ymax = a + b * x.max()

            xŷData.add(Entry(xmin.toFloat(), ymin.toFloat()))
            xŷData.add(Entry(xmax.toFloat(), ymax.toFloat()))
        } else if (activeCase!!.regressionType == 1){
            val min = x.min()
            val max = x.max()
            // Dividing by 99 makes the 100 samples run from min to max inclusive: for min 0 and
            // max 99 the step is 1. When all x are equal the step is 0 and every sample repeats
            // one point.
            val step = (max - min) / 99

            for (i in 0 until 100) {
                val xValue = min + i * step
                val yValue = a * exp(b * xValue)

                xŷData.add(Entry(xValue.toFloat(), yValue.toFloat()))
            }
        }
        return xŷData
    }

    /**
     * Draws the observed values as filled circles with a near-zero line width, so they read as a
     * scatter. Highlighting stays on for the marker, but its indicator lines are hidden.
     */
    private fun setLineXYDataSet(lineDataSet: LineDataSet, y: String, color: Int) {
        lineDataSet.label = y
        lineDataSet.setDrawValues(false)
        lineDataSet.setDrawCircleHole(true)
        lineDataSet.setDrawFilled(false)
        lineDataSet.lineWidth = 0.001f
        lineDataSet.fillColor = android.R.color.transparent
        lineDataSet.fillAlpha = 255
        lineDataSet.isHighlightEnabled = true
        lineDataSet.color = color
        lineDataSet.highLightColor = android.R.color.transparent
        lineDataSet.setDrawHighlightIndicators(false)
        lineDataSet.circleRadius = 4f
        lineDataSet.setCircleColors(color)
        lineDataSet.circleHoleColor = color
        lineDataSet.setDrawCircles(true)
    }

    /**
     * The fitted series is a plain line with no circles and highlighting off, so touches select
     * only the observed points.
     */
    private fun setLineXŶDataSet(lineDataSet: LineDataSet, y: String, color: Int) {
        lineDataSet.label = y
        lineDataSet.setDrawValues(false)
        lineDataSet.setDrawFilled(false)
        lineDataSet.lineWidth = 1.5f
        lineDataSet.fillColor = color
        lineDataSet.fillAlpha = 255
        lineDataSet.isHighlightEnabled = false
        lineDataSet.color = color
        lineDataSet.highLightColor = color
        lineDataSet.setDrawHighlightIndicators(false)
        lineDataSet.circleRadius = 1f
        lineDataSet.setDrawCircles(false)
    }

    //Interstitial Ad
    private fun setInterstitialAd() {
        // Counts resumes in settings: a stored 2 becomes 3, which calls set_IAd and writes 0 back,
        // so the call comes on every third resume.
        var interstitialCount = spS!!.getInt("interstitialCount", 0)
        interstitialCount++
        if (interstitialCount >= 3) {
            generalFunctions.set_IAd(requireActivity(), requireContext(), isPremium)
            interstitialCount = 0
        }
        eS!!.putInt("interstitialCount", interstitialCount)
        // commit writes at once, so the count is stored before the next resume reads it.
        eS!!.commit()
    }

    //Purchase Item Listener
    var ackPurchase = AcknowledgePurchaseResponseListener { billingResult ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            savePurchaseValueToPref(true)
            setPremium()
            generalFunctions.setCustomToast("Item Purchased", requireContext(), 1, 0, R.drawable.baseline_info_24)
        }
    }

    //Save Purchase
    private fun savePurchaseValueToPref(value: Boolean) {
        // The field is set before the write, so the in-memory flag changes even when the editor is
        // still null and the write is skipped.
        isPremium = value
        try {
            eS!!.putBoolean("is_pro", value)
            eS!!.commit()
        } catch (_: Exception) {}
    }

    //Purchase Item
    private fun purchase() {
        // Check if the billing client is ready, if not, establish the connection.
        if (billingClient.isReady)
            initiatePurchase()
        else {
            billingClient = BillingClient.newBuilder(requireContext()).setListener(this)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()
                ).build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        initiatePurchase()
                    } else {
                        try {
                            generalFunctions.setCustomToast("Error: ${billingResult.debugMessage}", requireContext(), Toast.LENGTH_LONG, Gravity.NO_GRAVITY, R.drawable.baseline_warning_24)
                        } catch (_: Exception) {}
                    }
                }
                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    // Function to initiate the purchase flow
    private fun initiatePurchase() {
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("ra_premium")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            )
            .build()

        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams) {
            billingResult,
            skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList.productDetailsList.isNotEmpty()) {
                    val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetailsList.productDetailsList.first()).build()

                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                            listOf(
                                productDetailsParams
                            )
                        ).build()

                    billingClient.launchBillingFlow(requireActivity(), billingFlowParams)
                } else
                    generalFunctions.setCustomToast(
                        "Purchase Item not Found",
                        requireContext(),
                        Toast.LENGTH_LONG,
                        Gravity.NO_GRAVITY, R.drawable.baseline_warning_24
                    )
            } else
                generalFunctions.setCustomToast(
                    "Error: ${billingResult.debugMessage}",
                    requireContext(),
                    Toast.LENGTH_LONG,
                    Gravity.NO_GRAVITY, R.drawable.baseline_warning_24
                )
        }
    }

    // Handling purchase updates
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Only OK and ITEM_ALREADY_OWNED are handled; any other code, such as a cancelled flow,
        // changes nothing.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (!purchases.isNullOrEmpty())
                    handlePurchases(purchases)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                // For an item already owned, the owned purchases are fetched again and checked the
                // same way as a new purchase.
                billingClient.queryPurchasesAsync(params) { it, alreadyPurchased ->
                    if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                        if (alreadyPurchased.isNotEmpty()) {
                            handlePurchases(alreadyPurchased)
                        }
                    }
                }
            }
        }
    }

    // Function to handle the purchased items
    fun handlePurchases(purchases: List<Purchase>) {
        // Matches the product on the first id of each purchase. An invalid signature clears
        // premium and returns, so any purchases after it are not checked.
        for (purchase in purchases) {
            if ("ra_premium" == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Grant entitlement to the user and acknowledge the purchase item if not already acknowledged
                val originalJson = purchase.originalJson
                val signature = purchase.signature
                if (!verifyValidSignature(originalJson, signature)) {
                    // Invalid purchase
                    // Show error to the user
                    savePurchaseValueToPref(false)
                    setPremium()
                    generalFunctions.setCustomToast("Error : Invalid Purchase", requireContext(), 1, 0, R.drawable.baseline_warning_24)
                    return
                } else {
                    // An unacknowledged purchase gets premium only through the ackPurchase
                    // callback. An acknowledged one is granted here, and only if the stored flag
                    // is still false.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), ackPurchase)
                    } else if (!spS!!.getBoolean("is_pro", false)) {
                        savePurchaseValueToPref(true)
                        setPremium()
                    }
                }
            } else if ("ra_premium" == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                // Here you can confirm to the user that they've started the Purchase, and the process is still pending
                // Let the user know they need to complete the process
                savePurchaseValueToPref(false)
                // Pending and unknown-state purchases clear premium until a later update reports
                // PURCHASED.
                setPremium()
                generalFunctions.setCustomToast("Purchase is Pending. Please complete Transaction", requireContext(), 1, 0, R.drawable.baseline_warning_24)
            } else if ("ra_premium" == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                savePurchaseValueToPref(false)
                setPremium()
                generalFunctions.setCustomToast("Purchase Status Unknown", requireContext(), 1, 0, R.drawable.baseline_warning_24)
            }
        }
    }

    //Signature Validation
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // Delegates the check to Security.verifyPurchase; an IOException from it counts as
        // invalid, and other exceptions pass through.
        return try {
            val base64Key = "YOUR_BASE64_PUBLIC_KEY" // Replace with your developer key
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (_: IOException) {
            false
        }
    }

    //End Billing Client connection
    override fun onDestroy() {
        super.onDestroy()
        // Wrapped in try because billingClient is lateinit: if onResume never ran, reading it
        // throws, and that is swallowed here.
        try {
            billingClient.endConnection()
        } catch (_: Exception) {}
    }
}
