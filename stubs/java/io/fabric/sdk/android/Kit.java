// Stand-in for the Fabric SDK (not served by any registry): the kit type that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
