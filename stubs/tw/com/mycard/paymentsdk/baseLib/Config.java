/*
 * Stand-in for the MyCard payment SDK's Config (not served by Maven Central): the extra name under
 * which MyCardSDK's pay result (a JSON text) comes back to onActivityResult.
 */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {

	/** Extra holding the pay result JSON: returnCode ("1" = call ok), returnMsg, payResult ("3" = paid), ... */
	public static final String PaySDK_Result = "PaySDK_Result";
}
