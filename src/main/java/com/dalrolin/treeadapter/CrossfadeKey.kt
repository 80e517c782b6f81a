/*
 * Marks crossfade keys that declare their own equals and hashCode.
 */
package com.dalrolin.treeadapter

interface CrossfadeKey : ForceDataClass
