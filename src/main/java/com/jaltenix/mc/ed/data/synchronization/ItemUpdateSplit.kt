/*
 * Splits one sync entity type's optional id set into arrays of at most 10000 ids, computed once at
 * construction.
 */
package com.jaltenix.mc.ed.data.synchronization

data class ItemUpdateSplit(
    val type: SmartSynchroService.SyncEntity,
    val ids: Set<Int>?
) {

    companion object {
        private const val CHUNK_SIZE = 10000
    }

    val chunks = buildChunks()

    private fun buildChunks(): List<Array<Int>> {
        val idsNonNull = ids ?: return mutableListOf()
        val counter = idsNonNull.size

        val chunkCount = counter
        val result = mutableListOf<Array<Int>>()

        // Example: 25000 ids yield three chunks, the last holding 5000; null ids yield none.
        for (i in 0 until chunkCount step CHUNK_SIZE) {
            result.add(idsNonNull.toTypedArray().copyOfRange(i, minOf(counter, i + CHUNK_SIZE)))
        }
        return result
    }

    /**
     * Out-of-range indexes give an empty array.
     */
    fun getChunk(i: Int) = chunks.getOrElse(i) { arrayOf() }

    fun getChunkIdSet(i: Int) = getChunk(i).toSet()
}
