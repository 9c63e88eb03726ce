/*
 * Shows the premium-purchase screen and drives in-app billing through the billing client held by
 * PremiumVM. initViews sets up the host activity's toolbar, starts billing setup through the view
 * model, hides the buy and restore buttons for existing premium members and wires both clicks to
 * this fragment. Buy queries details for one in-app product and launches the billing flow for it.
 * Restore reads the purchase history and either marks the user premium or falls back to the buy
 * path. Whenever the view model's isPurchased turns true, the screen closes through onBackPressed.
 */
package com.dormerix.ui.fragments

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.extensions.setUnderlineSpannableText
import com.dormerix.ui.viewmodels.PremiumVM
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.StaticData

class PremiumFragment :
    BaseFragment<PremiumVM>(R.layout.fragment_premium), View.OnClickListener {
    /**
     * Assigned only in initViews; the observer and billing callbacks read it, so reaching them
     * before initViews would throw for an uninitialized lateinit property.
     */
    private lateinit var mActivity: BaseActivity
    override fun buildViewModel(): PremiumVM {
        return ViewModelProvider(this).get(PremiumVM::class.java)
    }

    override fun initLiveDataObservers() {
        super.initLiveDataObservers()
        // Only a true value acts; false leaves the screen open.
        viewModel.isPurchased.observe(this, Observer {
            if (it) {
                mActivity.onBackPressed()
            }
        })
    }

    override fun initViews() {
        mActivity = activity as BaseActivity

        mActivity.setTitle(getString(R.string.title_premium_feature))
        mActivity.visibleBackButton(View.VISIBLE)
        mActivity.visibleTimerButton(View.GONE, null)
        mActivity.visibleTimer(0)
        setBaseViewModel(viewModel, true)
        // Billing setup starts here, before any click can happen. The buy path checks isReady,
        // while the restore path calls the client without that check.
        viewModel.initializeInApp(mActivity)

        // Only the visibility changes here; the click listeners below are still attached to the
        // hidden views.
        if (PreferenceHelper.isPremiumMember) {
            requireView().findViewById<TextView>(R.id.tvBuyNow).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvRestore).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvPremiumMember).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tvBuyNow).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRestore).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRestore)
            .setUnderlineSpannableText(getString(R.string.lbl_restore))
        super.initViews()
    }


    /**
     * OnClick listener
     * Invoked whenever view is clicked
     */
    override fun onClick(v: View?) {
        // Matches the clicked view against fresh lookups of the two buttons; any other view does
        // nothing.
        if (v == requireView().findViewById<TextView>(R.id.tvBuyNow)) {
            purchasePremiumDialog()
        } else if (v == requireView().findViewById<TextView>(R.id.tvRestore)) {
            restorePurchase()
        }
    }

    /**
     * Builds a query for the single in-app product ID and launches the purchase once its details
     * come back asynchronously.
     */
    private fun purchasePremiumDialog() {

        // Checking if bill is ready
        if (viewModel.billingClient.isReady) {

            //Adding sku list for querying
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf("com.dormerix.premium"))
                .setType(BillingClient.SkuType.INAPP).build()

            // executing and fetching response for all sku list with this method
            viewModel.billingClient.querySkuDetailsAsync(params, object : SkuDetailsResponseListener {

                override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: MutableList<SkuDetails>?
                ) {
                    // Zero is the Billing Library's OK response code; any other code, such as a
                    // failed query, ends the callback silently.
                    if (billingResult.responseCode == 0) {

                        // An empty details list, for example when the store does not know the
                        // product, launches nothing.
                        if (skuDetailsList!!.isNotEmpty()) {
                            // Once list of all items is fetched by user, it is matching for which he
                            // want to purchase and then make launchBillingFlow
                            for (skuDetails in skuDetailsList) {
                                // Only details whose ID equals the queried product ID start the
                                // purchase flow.
                                if (skuDetails.sku == "com.dormerix.premium") {
                                    val flowParams =
                                        BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                                            .build()
                                    // The purchase outcome is not handled in this callback; the
                                    // activity is passed because the billing flow opens over it.
                                    viewModel.billingClient.launchBillingFlow(mActivity, flowParams)
                                }
                            }

                        }
                    }
                }


            })

        } else {
            // Else simply log that Billing Client is not ready
            StaticData.myLog("--In-App purchasePremiumDialog", "Billing Client not ready")
        }


    }

    /**
     * Treats any in-app purchase history as proof of premium; otherwise it falls back to the
     * normal purchase path.
     */
    private fun restorePurchase() {
        // Querying if already user is able to restore purchase or not
        viewModel.billingClient.queryPurchaseHistoryAsync(
            BillingClient.SkuType.INAPP,
            object : PurchaseHistoryResponseListener {
                override fun onPurchaseHistoryResponse(
                    result: BillingResult,
                    list: MutableList<PurchaseHistoryRecord>?
                ) {
                    // Any record at all counts, whatever its product ID or the result code; a null
                    // or empty list sends the user to buy instead.
                    if (list != null && list.isNotEmpty()) {
                        // user is able to restore Purchase
                        PreferenceHelper.isPremiumMember = true
                        // The flag is saved before leaving, so the next visit to this screen shows
                        // the premium-member state.
                        mActivity.onBackPressed()
                        StaticData.myLog("--In-App queryPurchaseHistoryAsync", "Restore")
                    } else {
                        // user is not able to restore Purchase
                        purchasePremiumDialog()
                    }
                }

            })
    }


}
