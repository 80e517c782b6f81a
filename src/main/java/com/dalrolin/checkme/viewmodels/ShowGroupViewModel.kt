/*
 * The data a group screen shows: its name, optional time and list contents.
 */
package com.dalrolin.checkme.viewmodels

import com.dalrolin.checkme.gui.instances.list.GroupListDataWrapper

class ShowGroupViewModel {

    data class Data(val groupName: String, val groupTime: String?, val groupListDataWrapper: GroupListDataWrapper) : DomainData()
}
