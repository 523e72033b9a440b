/*
 * Gets the current time from pool.ntp.org over UDP, falling back to the device clock, and builds
 * HMAC-SHA256 signatures. Each time lookup opens a new client, and nothing is shared between
 * calls. signWithTimestamp appends the timestamp to the secret to form the MAC key, and hmacSha256
 * hex-encodes the result through toHex.
 */
package com.jaltenix.mc.ed.utils.tools

import android.util.Log
import org.apache.commons.net.ntp.NTPUDPClient
import org.apache.commons.net.ntp.TimeInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Date
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class NtpSigner {

    companion object {
        private const val NTP_SERVER_HOST = "pool.ntp.org"
        private const val TIMEOUT_MS = 5000

        private fun logNtpTimes(timeInfo: TimeInfo) {
            val date = Date(timeInfo.returnTime)
            Log.d("getCurrentNetworkTime", "Time from $NTP_SERVER_HOST: $date")
            Log.d("Local time", "Local time")
            Log.d("Local time", "Current time: ${Date(System.currentTimeMillis())}")
            Log.d("Local time", "Time info: ${Date(timeInfo.returnTime)}")
            Log.d("Local time", "GetOriginateTimeStamp: ${Date(timeInfo.message.originateTimeStamp.time)}")

            Log.d("NTP time", "Time from $NTP_SERVER_HOST: $date")
            Log.d("Local time", "Time info: ${Date(timeInfo.message.transmitTimeStamp.time)}")
            Log.d("Local time", "GetOriginateTimeStamp: ${Date(timeInfo.message.receiveTimeStamp.time)}")
        }

        /**
         * Returns the server's transmit time in epoch milliseconds, or null on an unresolved host,
         * a timeout or any other exception.
         */
        private fun fetchNetworkTime(): Long? {
            return try {
                val timeClient = NTPUDPClient()
                val inetAddress = InetAddress.getByName(NTP_SERVER_HOST)
                // open the client socket and apply the timeout
                timeClient.open()
                timeClient.setSoTimeout(TIMEOUT_MS)
                val timeInfo = timeClient.getTime(inetAddress)
                timeClient.close()
                // Transmit time comes from the server's clock, whereas returnTime would be the
                // local clock at receipt.
                timeInfo.message.transmitTimeStamp.time
            } catch (e: UnknownHostException) {
                e.printStackTrace()
                null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Integer division truncates, so 12999 ms gives 12 s.
         */
        fun getNetworkTimeSeconds(): Long {
            val networkTime = fetchNetworkTime()
            return (networkTime ?: System.currentTimeMillis()) / 1000
        }

        fun getNetworkTimeMillis(): Long {
            return fetchNetworkTime() ?: System.currentTimeMillis()
        }
    }

    /**
     * The key is the secret followed by the decimal timestamp, so "k" and 42 give the key "k42".
     */
    fun signWithTimestamp(timestamp: Long, secret: String, payload: String): String {
        return hmacSha256("$secret$timestamp", payload)
    }

    /**
     * Mutates the caller's list, and pos must be in 0..size or add throws. For example, [a, b]
     * with pos 1 and timestamp 7 gives "a#7#b".
     */
    fun insertTimestampAndJoin(params: MutableList<Any?>, timestamp: Long, pos: Int): String {
        params.add(pos, timestamp)
        return params.joinToString("#")
    }

    /**
     * Key and data are encoded as UTF-8 bytes, and the 32-byte MAC becomes 64 hex characters.
     */
    fun hmacSha256(key: String, data: String): String {
        val sha256Hmac = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(key.toByteArray(), "HmacSHA256")
        sha256Hmac.init(secretKey)
        return sha256Hmac.doFinal(data.toByteArray()).toHex()
    }
}
