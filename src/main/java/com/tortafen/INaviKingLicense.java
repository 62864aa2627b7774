/*
 * Declares an empty interface with no constants or methods.
 */
package com.tortafen;

public interface INaviKingLicense {
}
