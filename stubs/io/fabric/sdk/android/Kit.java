/* Stand-in for Fabric's Kit (not served here): a library that Fabric.with starts. Written for this app from its calls. */
package io.fabric.sdk.android;

/**
 * No members; real Kit declares abstract methods.
 */
public abstract class Kit<Result> {
}
