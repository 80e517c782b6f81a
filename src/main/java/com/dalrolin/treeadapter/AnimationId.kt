/*
 * Identifies a tree node for animation and can be written to a parcel. Two ids are equal when
 * their node ids match, or when the equivalence table kept for this id's adapter maps this node id
 * to the other's node id.
 */
package com.dalrolin.treeadapter

import android.os.Parcel
import android.os.Parcelable

class AnimationId(private val treeViewAdapterId: Int, val treeNodeId: TreeNode.Id) : Parcelable, ForceDataClass {

    override fun equals(other: Any?) = (other as? AnimationId)?.let {
        if (it === this)
            return true
        else if (it.treeNodeId == treeNodeId)
            return true

        // When the adapter has no table or no entry for this node id, the lookup yields null, and
        // the ids compare unequal.
        return TreeViewAdapter.equivalentTreeNodeIdPairs[treeViewAdapterId]?.get(treeNodeId) == it.treeNodeId
    } ?: false

    // equality may go through the adapter's equivalent ids, so the hash can't depend on treeNodeId
    override fun hashCode() = 0

    override fun toString(): String {
        return "AnimationId: $treeViewAdapterId $treeNodeId"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(treeViewAdapterId)
        dest.writeParcelable(treeNodeId, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AnimationId> {

            override fun createFromParcel(source: Parcel): AnimationId {
                val treeViewAdapterId = source.readInt()
                // Fields are read in the order writeToParcel writes them: adapter id first, then
                // the node id.
                val treeNodeId = source.readParcelable<TreeNode.Id>(AnimationId::class.java.classLoader)!!

                return AnimationId(treeViewAdapterId, treeNodeId)
            }

            override fun newArray(size: Int) = arrayOfNulls<AnimationId>(size)
        }
    }
}
