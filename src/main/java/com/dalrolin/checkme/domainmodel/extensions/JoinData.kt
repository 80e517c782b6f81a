/*
 * Holds the initial parent state for a join, plus an optional instance key.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.gui.edit.CompatParentState
import com.dalrolin.common.utils.InstanceKey

class JoinData(val initialParent: CompatParentState, val initialParentInstanceKey: InstanceKey? = null)
