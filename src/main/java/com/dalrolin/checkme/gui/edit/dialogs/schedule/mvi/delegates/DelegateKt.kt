package com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.delegates
