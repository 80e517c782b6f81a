package com.dalrolin.checkme.viewmodels

/**
 * Only a namespace for Data; it has no state.
 */
class DrawerViewModel {

    /**
     * The signed-in user as the drawer shows them.
     */
    data class Data(val name: String, val email: String, val photoUrl: String?) : DomainData()
}
