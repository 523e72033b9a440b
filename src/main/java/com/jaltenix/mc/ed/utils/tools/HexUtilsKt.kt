/*
 * Encodes bytes as lowercase hex with two digits per byte, so 0x0A becomes 0a.
 */
package com.jaltenix.mc.ed.utils.tools

fun ByteArray.toHex(): String =
        this.asUByteArray().joinToString("") { it.toHexStrWithZeros() }

private fun UByte.toHexStrWithZeros() =
        this.toString(16)
                .padStart(2, '0')
