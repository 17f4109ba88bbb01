// Stand-in for Fabric (crash reporting service): a kit that Fabric.with starts; here it does nothing.
package io.fabric.sdk.android;

/** A reporting kit started by Fabric.with. */
public abstract class Kit {
}
