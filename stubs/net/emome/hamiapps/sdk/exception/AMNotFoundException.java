// Stands in for the Hami Apps SDK's "store app not installed" exception (store purchases).
package net.emome.hamiapps.sdk.exception;

public class AMNotFoundException extends Exception {
}
