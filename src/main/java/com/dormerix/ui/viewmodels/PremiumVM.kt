/*
 * Handles an in-app purchase through the Play Billing client. initializeInApp builds the client
 * with this object as purchase listener and starts the connection. billingClientLive gets the
 * client only once setup reports OK. onPurchasesUpdated looks at the first returned purchase and,
 * if it is purchased, acknowledges it, stores the premium flag and sets isPurchased.
 * initializeInApp must run first, since billingClient is lateinit.
 */
package com.dormerix.ui.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.dormerix.base.BaseVM
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.StaticData

class PremiumVM : BaseVM(), PurchasesUpdatedListener, ConsumeResponseListener {

    /**
     * Emits the client only after a successful setup; a failed setup or a disconnect posts
     * nothing.
     */
    var billingClientLive: MutableLiveData<BillingClient> = MutableLiveData()
    val isPurchased = MutableLiveData<Boolean>().apply { value = false }

    lateinit var billingClient: BillingClient

    var acknowledgePurchaseResponseListener: AcknowledgePurchaseResponseListener

    init {
        // The listener only logs and does not look at the acknowledgement's response code.
        acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener {
            StaticData.myLog("--In-App AcknowledgePurchaseResponseListener", it.debugMessage)
            StaticData.myLog("--In-App AcknowledgePurchaseResponseListener", "Purchase acknowledged")
        }
    }

    fun initializeInApp(context: Context) {
        // The billing library requires enablePendingPurchases before build; without it, building
        // the client throws.
        billingClient = BillingClient.newBuilder(context).setListener(this)
            .enablePendingPurchases().build()

        billingClient.startConnection(object : BillingClientStateListener{
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    StaticData.myLog("--","onBillingSetupFinished")
                    billingClientLive.value = billingClient
                }
            }

            // A disconnect is only logged: there is no reconnect, and billingClientLive still
            // holds the old client.
            override fun onBillingServiceDisconnected() {
                StaticData.myLog("--In-App ", "onBillingServiceDisconnected")
            }
        })
    }

    override fun onConsumeResponse(responseCode: BillingResult, purchaseToken: String) {
        StaticData.myLog("--In-App onConsumeResponse" ,"onConsumeResponse")
    }

    override fun onPurchasesUpdated(responseCode: BillingResult, purchases: MutableList<Purchase>?) {
        // Only the first purchase is examined; a null list leaves purchse null, so the check below
        // fails.
        val purchse = purchases?.first()

        // Purchases in the PENDING state fail this check, so they are neither acknowledged nor
        // granted.
        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK &&
            purchse != null &&
            purchse.purchaseState == Purchase.PurchaseState.PURCHASED
        ) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchse.purchaseToken)
                    .build()

            billingClient.acknowledgePurchase(
                acknowledgePurchaseParams,
                acknowledgePurchaseResponseListener
            )
            // Premium is granted as soon as acknowledgement is requested, without waiting for its
            // result.
            PreferenceHelper.isPremiumMember = true
            isPurchased.value = true
        }

        // Runs on every update, logging "null" when there was no purchase.
        StaticData.myLog("--In-App onPurchasesUpdated", purchse.toString())
    }
}
