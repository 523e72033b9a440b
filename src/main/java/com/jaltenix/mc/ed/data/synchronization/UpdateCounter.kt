/*
 * Reports the largest chunk count among the splits, or 0 when there are none.
 */
package com.jaltenix.mc.ed.data.synchronization

data class UpdateCounter(
    val splits: List<ItemUpdateSplit>
) {
    fun maxChunkCount(): Int = splits.map { it.chunks.size }.maxOrNull() ?: 0
}
