/*
 * Only holds the given MyUser; nothing else is kept here.
 */
package com.dalrolin.checkme.firebase.factories

import com.dalrolin.common.firebase.models.users.MyUser

class MyUserFactory(val user: MyUser)
