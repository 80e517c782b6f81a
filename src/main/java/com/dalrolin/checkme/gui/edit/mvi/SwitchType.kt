/*
 * Each switch option pairs a string-resource title with the view action sent when it is clicked.
 * The Other and Join sub-interfaces give their members a shared action that carries the switch
 * itself, so one handler can tell them apart. Note instead sends its own action, which carries no
 * switch.
 */
package com.dalrolin.checkme.gui.edit.mvi

import com.dalrolin.checkme.R

sealed interface SwitchType {

    fun newSwitchClickedViewAction(): EditViewAction

    val title: Int

    sealed interface Other : SwitchType {

        override fun newSwitchClickedViewAction() = EditViewAction.SwitchClicked(this)
    }

    object AddToAllInstances : Other {

        override val title = R.string.addToAllReminders
    }

    object Note : SwitchType {

        override val title = R.string.saveAsNote

        override fun newSwitchClickedViewAction() = EditViewAction.NoteSwitchClicked
    }

    sealed interface Join : SwitchType {

        override fun newSwitchClickedViewAction() = EditViewAction.JoinSwitchClicked(this)
    }

    object JoinAllInstances : Join {

        override val title = R.string.joinAllFutureReminders
    }

    object PreserveProjects : Join {

        override val title = R.string.preserveProjects
    }

    object OverrideProject : Other {

        override val title = R.string.overrideProjectFromParentTask
    }
}
