/*
 * Abstract callbacks that subclasses implement for logout, login and delivery of fetched
 * FacebookData.
 */
package com.tortafen.utility

import com.tortafen.model.FacebookData

abstract class FBInterface {

    abstract fun OnLogOut()

    abstract fun OnLogIn()

    abstract fun onGetDataDone(facebookData: FacebookData)
}
