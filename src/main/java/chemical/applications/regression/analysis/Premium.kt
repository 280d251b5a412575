/*
 * A Fragment screen that sells and restores one one-time Google Play product, "ra_premium", and
 * keeps the result as the "is_pro" flag in the "settings" preferences. On each resume it reads the
 * cached flag and shows the matching layout. It then rebuilds the billing client and lets the
 * owned purchases overwrite the flag. A button tap connects if needed, fetches the product details
 * and launches the Play purchase flow. The results come back through onPurchasesUpdated into
 * handlePurchases, which checks the signature and acknowledges the purchase before premium is
 * granted. The isPremium field, the editor eS and billingClient are shared by the UI code and the
 * async billing callbacks.
 */
package chemical.applications.regression.analysis

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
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
import com.google.android.gms.ads.AdView
import java.io.IOException

/**
 * Implements PurchasesUpdatedListener because both billing clients are built with
 * setListener(this), so results of the purchase flow arrive in onPurchasesUpdated.
 */
class Premium  : Fragment(), PurchasesUpdatedListener {

    var root: View? = null
    var B1 : Button? = null
    var AP : TextView? = null
    lateinit var adView: AdView
    var IV1: ImageView? = null
    var spS: SharedPreferences? = null
    var eS: SharedPreferences.Editor? = null
    /**
     * Copy of the stored "is_pro" flag: loadPreferences sets it, savePurchaseValueToPref
     * overwrites it, and setPremium and the ad setup read it.
     */
    var isPremium  = false
    /**
     * Reassigned on every resume by checkLicense and again in purchase when not ready; onDestroy
     * ends only the current one.
     */
    private lateinit var billingClient: BillingClient
    val GF = GeneralFunctions()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        root =  inflater.inflate(R.layout.premium, container, false)

        // Must run before the click listener is attached, because B1 is assigned here.
        loadControls()
        B1!!.setOnClickListener {purchase() }

        return root
    }


    override fun onResume() {
        super.onResume()
        // loadPreferences must come first so that eS exists before any async callback from
        // checkLicense calls savePurchaseValueToPref.
        loadPreferences()
        checkLicense()
        setIV1()
        // Shows the cached state at once; the license check corrects it later from its callback.
        setPremium()
        // Receives the cached isPremium, not the result of the async query that has just started.
        GF.set_Ad(adView,requireContext(),isPremium)
    }


    // Restores the premium state from the purchases already owned on Google Play
    private fun checkLicense(){

        billingClient = BillingClient.newBuilder(requireContext())
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(this).build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    val params = QueryProductDetailsParams.newBuilder()
                        .setProductList(listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("ra_premium").setProductType("inapp").build()
                        ))
                        .build()

                    // This details query only gates the purchase query; the returned details are
                    // ignored here.
                    billingClient.queryProductDetailsAsync(params) { billingResult, _ ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            val purchasesListQueryParams =QueryPurchasesParams.newBuilder().setProductType("inapp").build()
                            billingClient.queryPurchasesAsync(purchasesListQueryParams) {billingResult,purchases ->
                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                    // If no owned purchase is a PURCHASED "ra_premium", premium is
                                    // revoked; for example, a list holding only a PENDING one
                                    // leaves check false and stores false.
                                    var check = false
                                    for (t in purchases) {
                                        if (t.products.contains("ra_premium") &&
                                            t.purchaseState ==  Purchase.PurchaseState.PURCHASED) {
                                            savePurchaseValueToPref(true)
                                            setPremium()
                                            check = true
                                        }
                                    }
                                    if (!check) {
                                        savePurchaseValueToPref(false)
                                        setPremium()
                                    }
                                } else {
                                    // A failed purchase query also revokes, while a failed setup
                                    // or details query saves nothing and keeps the cached value.
                                    savePurchaseValueToPref(false)
                                    setPremium()
                                }
                            }
                        }
                    }
                }
            }
            // A dropped connection is not retried here; the next resume builds a new client.
            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun loadControls(){
        AP = root!!.findViewById(R.id.already_premium)
        adView = root!!.findViewById(R.id.adView)
        B1 = root!!.findViewById(R.id.B1)
        IV1 = root!!.findViewById(R.id.IV1)
    }

    private fun loadPreferences(){
        // eS is kept so that savePurchaseValueToPref can write "is_pro" later.
        spS = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        eS = spS!!.edit()
        isPremium = spS!!.getBoolean("is_pro", false)
    }

    private fun setIV1() {
        // The theme is read from a separate "options" file, defaulting to "deep blue", to choose
        // the logo.
        val spSettings = requireContext().getSharedPreferences("options",Context.MODE_PRIVATE)
        val theme = spSettings.getString("theme_color", "deep blue").toString()
        IV1!!.setImageDrawable(Theme.getLogo(requireContext(),theme))
        GF.spinView(IV1!!)
    }

    /**
     * Switches visibility only: the buy button and the ad show only when not premium, and the
     * "already premium" label shows only when premium.
     */
    fun setPremium() {
        if (isPremium) {
            B1!!.visibility = View.GONE
            AP!!.visibility = View.VISIBLE
            adView.visibility = View.GONE
        } else{
            B1!!.visibility = View.VISIBLE
            AP!!.visibility = View.GONE
            adView.visibility = View.VISIBLE
        }
    }

    private fun savePurchaseValueToPref(value: Boolean) {
        // The field is updated first; if writing throws (for example, eS not yet set), the error
        // is dropped and the flag lives only in memory.
        isPremium = value
        try {
            eS!!.putBoolean("is_pro", value)
            eS!!.commit()
        } catch (_: Exception) {
        }
    }

    /**
     * Reuses a ready client; otherwise it builds and connects a new one, then launches the
     * purchase or shows the setup error.
     */
    private fun purchase(){
        if(billingClient.isReady) {
            initiatePurchase()
            return
        }

        billingClient = BillingClient.newBuilder(requireContext()).setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()

        billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                        initiatePurchase()
                    } else {
                        // requireContext throws once the fragment is detached, so the toast is
                        // skipped in that case.
                        try{
                            GF.setCustomToast("Error: ${billingResult.debugMessage}",requireContext(),Toast.LENGTH_LONG,Gravity.NO_GRAVITY,R.drawable.baseline_warning_24)
                        } catch(_: Exception){
                        }
                    }
                }
                override fun onBillingServiceDisconnected() {
                }
            })
    }

    private fun initiatePurchase() {
        // The details are fetched fresh each time, and only the first returned product is used.
        val productDetails = QueryProductDetailsParams.newBuilder().setProductList(listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("ra_premium").setProductType("inapp").build()
                )).build()

        billingClient?.queryProductDetailsAsync(productDetails) { billingResult, details ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (details.productDetailsList.isNotEmpty()) {
                    val productDetail = details.productDetailsList.first()
                    val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetail).build()
                    val billingFlow = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productDetailsParams)).build()
                    billingClient?.launchBillingFlow(requireActivity(), billingFlow)
                } else {
                    // An OK response with an empty list means Play returned no product for this
                    // id.
                    GF.setCustomToast("Purchase Item not Found",requireContext(),Toast.LENGTH_LONG,Gravity.NO_GRAVITY,R.drawable.baseline_warning_24)
                }
            } else {
                GF.setCustomToast("Error: ${billingResult.debugMessage}",requireContext(),Toast.LENGTH_LONG,Gravity.NO_GRAVITY,R.drawable.baseline_warning_24)
            }
        }
    }

    /**
     * Only OK and ITEM_ALREADY_OWNED are handled; other codes, such as a user cancel, change
     * nothing, and OK with a null list is ignored.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> { if(purchases!=null) { handlePurchases(purchases) } }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // For an already owned item it re-queries owned one-time purchases and runs them
                // through handlePurchases, which restores premium.
                billingClient?.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build())  { result,alreadyPurchased -> if(result.responseCode ==  BillingClient.BillingResponseCode.OK && alreadyPurchased.isNotEmpty()) { handlePurchases(alreadyPurchased) } }
            }
        }
    }

    /**
     * Grants premium only when Play confirms the acknowledgement; a failed acknowledgement leaves
     * the flag as it was.
     */
    var ackPurchase =
        AcknowledgePurchaseResponseListener { billingResult ->
            if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                savePurchaseValueToPref(true)
                setPremium()
                GF.setCustomToast("Item Purchased",requireContext(),1,0,R.drawable.baseline_info_24)
            }
        }

    /**
     * Only purchases whose first product is "ra_premium" are acted on. PURCHASED ones are
     * signature-checked and then acknowledged or granted, PENDING and UNSPECIFIED ones revoke
     * premium with a toast, and other products are skipped.
     */
    fun handlePurchases(purchases: List<Purchase>) {
        for (t: Purchase in purchases) {
            if ("ra_premium" == t.skus[0] && t.purchaseState ==  Purchase.PurchaseState.PURCHASED) {
                val completeData = t.originalJson
                val signature = t.signature
                val validSignature = verifyValidSignature(completeData,signature)

                if(!validSignature) {
                    savePurchaseValueToPref(false)
                    setPremium()
                    GF.setCustomToast("Error : Invalid Purchase",requireContext(),1,0,R.drawable.baseline_warning_24)
                    // An invalid signature stops the loop, so later purchases in the list are not
                    // processed.
                    return
                }
                // Unacknowledged purchases are granted once the acknowledgement succeeds
                if (!t.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(t.purchaseToken).build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase)
                }
                else {
                    // Reads the stored flag, not isPremium, and skips the write and the UI update
                    // when premium is already recorded.
                    if (!spS!!.getBoolean("is_pro",false)) {
                        savePurchaseValueToPref(true)
                        setPremium()
                    }
                }
            }
            else if ("ra_premium" == t.skus[0] && t.purchaseState == Purchase.PurchaseState.PENDING) {
                savePurchaseValueToPref(false)
                setPremium()
                GF.setCustomToast("Purchase is Pending. Please complete Transaction",requireContext(),1,0,R.drawable.baseline_warning_24)
            }
            else if ("ra_premium" == t.skus[0] && t.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                savePurchaseValueToPref(false)
                setPremium()
                GF.setCustomToast("Purchase Status Unknown",requireContext(),1,0,R.drawable.baseline_warning_24)
            }
        }
    }

    // Checks the purchase signature against the app's license public key
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // Only an IOException is turned into false; other exceptions from verifyPurchase propagate
        // to the caller.
        return try {
            Security.verifyPurchase(
                "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER", signedData, signature)
        } catch (e: IOException) {
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The try also absorbs the uninitialized-property error if no client was ever built.
        try {
            billingClient.endConnection()
        } catch(_: Exception){
        }
    }

}
