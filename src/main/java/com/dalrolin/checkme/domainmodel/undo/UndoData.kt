package com.dalrolin.checkme.domainmodel.undo

/**
 * What a domain change keeps so that it can be undone.
 */
interface UndoData
