package com.obderix.chinesetranslate.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.common.Util;

/**
 * Base of the screens with billing and ads. onCreate builds the billing processor first, because
 * initViews may already ask isPurchased, then runs setContentView, initViews, setListeners and
 * bind, and finally loads the banner for unpaid users.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private BillingProcessor bp;
    private InterstitialAd interstitialAd;

    protected abstract void setContentView();

    protected abstract void initViews();

    protected abstract void setListeners(@Nullable Bundle savedInstanceState);

    protected abstract void bind();

    /**
     * The banner of this screen, or null when it has none.
     */
    protected abstract AdView setAdModView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBillingProcessor();
        setContentView();
        initViews();
        setListeners(savedInstanceState);
        bind();
        initBanner();
    }

    private void initBillingProcessor() {
        bp = new BillingProcessor(this, getString(R.string.license_key), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // Rebuilds the screen so the paid state hides the ads and upgrade offers.
                recreate();
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
            }
        });
    }

    private void initBanner() {
        AdView adView = setAdModView();
        if (adView != null) {
            if (isPurchased()) {
                adView.setVisibility(View.GONE);
            } else {
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    public boolean isPurchased() {
        return bp != null && bp.isPurchased(getString(R.string.product_id));
    }

    /**
     * Starts the store purchase flow; when billing is unavailable the user is told so.
     */
    public void purchaseApp() {
        if (bp == null || !bp.purchase(this, getString(R.string.product_id))) {
            showToast(getString(R.string.purchase_not_available));
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unpaid users online get an interstitial: shown at once if one is loaded, otherwise a load
     * starts and the ad shows when it arrives.
     */
    public void showAdModFullScreen() {
        if (isPurchased() || !Util.isConnectionAvailable(this)) {
            return;
        }
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }
}
