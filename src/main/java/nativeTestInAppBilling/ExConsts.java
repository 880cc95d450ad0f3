package nativeTestInAppBilling;

/**
 * Flags that AirCommand's init sets. IGNORE_SECURITY lets purchases through without a verified
 * signature; DEBUGGING turns on the billing log.
 */
public class ExConsts 
{
	public static boolean IGNORE_SECURITY = false;
	public static boolean DEBUGGING = false;
}
