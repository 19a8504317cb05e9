/*
 * Sends Google Analytics enhanced e-commerce hits for two events only, checkout and purchase;
 * every other callback is empty. Both build a one-unit Product from the bookId, bookName,
 * bookAuthor and bookPrice params and attach a ProductAction. The result goes out as a screen view
 * through the tracker that the application object supplies.
 */
package app.analytics.trackers;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.valvomex.seslenenkitap.SeslenenKitapApplication;

public class EcommerceTracker extends AnalyticsTracker<HitBuilders.EventBuilder> {

	public EcommerceTracker(Context context) {
		super(context);
	}

	@Override
	public void onCheckout(AnalyticsEvent analyticsEvent) {
		// Params must be non-null, since each getter dereferences the bundle. A missing bookPrice
		// becomes a price of 0.0.
		Product product = new Product()
			.setId(analyticsEvent.params.getString("bookId"))
			.setName(analyticsEvent.params.getString("bookName"))
			.setCategory("N/A")
			.setBrand(analyticsEvent.params.getString("bookAuthor"))
			.setVariant("Book")
			.setPrice(analyticsEvent.params.getDouble("bookPrice"))
			.setQuantity(1);
		// The step is fixed at 1, which matches the screen name set below.
		ProductAction action = new ProductAction(ProductAction.ACTION_CHECKOUT)
			.setCheckoutStep(1)
			.setCheckoutOptions("N/A");
		HitBuilders.HitBuilder<?> hitBuilder = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(action);
	    // The context must be the application instance, or this cast throws ClassCastException.
	    Tracker tracker = ((SeslenenKitapApplication) context).getTracker();
	    // setScreenName stays on the shared tracker, so later hits sent through it carry this name
	    // until it is set again.
	    tracker.setScreenName("checkoutStep1");
	    tracker.send(hitBuilder.build());
	}

	@Override
	public void onPurchase(AnalyticsEvent analyticsEvent) {
		Product product = new Product()
		.setId(analyticsEvent.params.getString("bookId"))
		.setName(analyticsEvent.params.getString("bookName"))
		.setCategory("N/A")
		.setBrand(analyticsEvent.params.getString("bookAuthor"))
		.setVariant("Book")
		.setPrice(analyticsEvent.params.getDouble("bookPrice"))
		.setCouponCode("N/A")
		.setQuantity(1);
		ProductAction action = new ProductAction(ProductAction.ACTION_PURCHASE)
			.setTransactionId(analyticsEvent.params.getString("orderId"))
			.setTransactionAffiliation("Android App")
			.setTransactionRevenue(analyticsEvent.params.getDouble("bookPrice"))
			.setTransactionTax(0.0d)
			.setTransactionShipping(0.0d)
			.setTransactionCouponCode("N/A");
		HitBuilders.HitBuilder<?> hitBuilder = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(action);
	    Tracker tracker = ((SeslenenKitapApplication) context).getTracker();
	    tracker.setScreenName("transaction");
	    tracker.send(hitBuilder.build());
	}

	/**
	 * The remaining callbacks are empty, so these events reach only the other two trackers.
	 */
	@Override
	public void onAppStart(AnalyticsEvent analyticsEvent) {
	    
	}
		
	@Override
	public void onBookViewed(AnalyticsEvent analyticsEvent) {
		
	}
	
	@Override
	public void onDownload(AnalyticsEvent analyticsEvent) {
		
	}

	@Override
	public void onLogin(AnalyticsEvent analyticsEvent) {
		
	}

	@Override
	public void onPaymentType(AnalyticsEvent analyticsEvent) {
		
	}

	@Override
	public void onPlay(AnalyticsEvent analyticsEvent) {
		
	}
	
	@Override
	public void onPushNotification(AnalyticsEvent analyticsEvent) {
		
	}
	
	@Override
	public void onRegister(AnalyticsEvent analyticsEvent) {
		
	}

	@Override
	public void onSample(AnalyticsEvent analyticsEvent) {

	}

	@Override
	public void onConfigure(EventData eventData) {
		
	}

}
