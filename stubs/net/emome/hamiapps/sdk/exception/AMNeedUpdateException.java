// Stands in for the Hami Apps SDK's "store app needs an update" exception (store purchases).
package net.emome.hamiapps.sdk.exception;

public class AMNeedUpdateException extends Exception {
}
