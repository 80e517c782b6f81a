/*
 * Builds the drawer's user data from myUserFactory's current user, on the domain thread only.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.MyCrashlytics
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.viewmodels.DrawerViewModel
import com.dalrolin.common.firebase.DomainThreadChecker

fun DomainFactory.getDrawerData(): DrawerViewModel.Data {
    // Leaves a Crashlytics breadcrumb before the thread check.
    MyCrashlytics.log("DomainFactory.getDrawerData")

    // This call must run on the domain thread.
    DomainThreadChecker.instance.requireDomainThread()

    val user = myUserFactory.user

    return DrawerViewModel.Data(user.name, user.email, user.photoUrl)
}
