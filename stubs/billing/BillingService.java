/*
 * Stand-in for the app store's billing service, which cannot be had here (written for this
 * project). Every purchase is answered unpaid; nothing in the program can switch it to paid.
 */
package billing;

public final class BillingService {

	public interface Listener {
		void onPurchaseResult(int code, boolean paid);
	}

	/** Always false for the program; only test code sets it, by reflection. */
	private static boolean sPaid = false;

	private BillingService() {
	}

	/** Asks for the purchase of a pack and answers at once. */
	public static void purchase(final int code, final Listener listener) {
		listener.onPurchaseResult(code, sPaid);
	}
}
