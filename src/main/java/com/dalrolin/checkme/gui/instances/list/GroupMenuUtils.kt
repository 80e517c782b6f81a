package com.dalrolin.checkme.gui.instances.list
