package com.tortafen.utility

import com.tortafen.model.FacebookData

abstract class FBInterface {

    abstract fun onLogout()

    abstract fun onGetDataDone(facebookData: FacebookData)
}
