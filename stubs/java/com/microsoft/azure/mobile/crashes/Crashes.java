// Stand-in for Mobile Center Crashes (not served by any registry): only the service type that MobileCenter.start is given.
package com.microsoft.azure.mobile.crashes;

public class Crashes {
}
