package com.zallalor.aquareef.network

import com.zallalor.aquareef.Data.Data
import com.zallalor.aquareef.Data.Pro3DataAdapter
import com.zallalor.aquareef.Data.Pro4DataAdapter
import com.zallalor.aquareef.Loopback
import com.zallalor.aquareef.utils.OnDataReadListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DeviceLinkTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Loopback.useLoopbackWifi()

    private fun deviceAt(ip: String) = NetworkDevice().apply { setIP(ip); setPort("8899") }

    @Test
    fun theSearchFindsTheDevicesInsideTheRangeOnly() {
        // A device at .101 is listed and one at .131 is not, so the search's address range ends
        // somewhere between them.
        val inside = Loopback.startDevice("127.0.0.101")
        val outside = Loopback.startDevice("127.0.0.131")
        try {
            val found = SearchDevice(app).search()
            assertEquals(listOf("127.0.0.101"), found.map { it.ip })
            assertEquals("8899", found[0].port)
            // The search also keeps its result in SearchDevice.found.
            assertEquals(found, SearchDevice.found)
        } finally {
            inside.stop()
            outside.stop()
        }
    }

    @Test
    fun aReceiveHandsTheReplyToTheListenerOrAnEmptyArray() {
        val device = Loopback.startDevice()
        var reply: ByteArray? = null
        val listener = object : OnDataReadListener {
            override fun onReceived(data: ByteArray, tag: Int) {
                reply = data
            }
        }
        try {
            // The same request runs once over TCP (false) and once over UDP (true). The reply is
            // reset each round so waitFor waits for the new answer.
            for (isUdp in listOf(false, true)) {
                reply = null
                IsAquaReefDevice(app, DataService(isUdp, Pro4DataAdapter()), deviceAt("127.0.0.100")).receive(listener, "F".repeat(20))
                Loopback.waitFor { reply != null }
                assertEquals("F,1,0", String(reply!!))
            }
            reply = null
            // Nothing listens at .102, so the listener is still called, with an empty array.
            IsAquaReefDevice(app, DataService(false, Pro4DataAdapter()), deviceAt("127.0.0.102")).receive(listener, "C".repeat(20))
            Loopback.waitFor { reply != null }
            assertEquals(0, reply!!.size)

            // Two reads in a row: each listener gets the answer to its own request, with its own tag.
            val replies = mutableMapOf<Int, String>()
            fun tagged(listenerTag: Int) = object : OnDataReadListener {
                override fun onReceived(data: ByteArray, tag: Int) {
                    replies[listenerTag] = "$tag:${String(data)}"
                }
            }
            val link = IsAquaReefDevice(app, DataService(false, Pro4DataAdapter()), deviceAt("127.0.0.100"))
            link.receive(tagged(1), "F".repeat(20), 1)
            link.receive(tagged(2), ">".repeat(20), 2)
            Loopback.waitFor { replies.size == 2 }
            assertEquals("1:F,1,0", replies[1])
            // The acclimation reply is 14 bytes starting with '>'. In "2:" plus the data, index 2
            // is that first byte.
            assertEquals('>', replies[2]!![2])
        } finally {
            device.stop()
        }
    }

    @Test
    fun aSendReachesTheDeviceOverTcpAndUdp() {
        val device = Loopback.startDevice()
        try {
            IsAquaReefDevice(app, DataService(true, Pro3DataAdapter()), deviceAt("127.0.0.100")).send("R10".toByteArray())
            assertArrayEquals("R10".toByteArray(), device.received.poll(5, TimeUnit.SECONDS))
            val manual = Data('m', red = 1, uv = 2)
            IsAquaReefDevice(app, DataService(false, Pro4DataAdapter()), deviceAt("127.0.0.100")).sendManualData(manual)
            // A manual send over TCP must carry exactly the bytes that Pro4DataAdapter builds for
            // the same Data.
            assertArrayEquals(Pro4DataAdapter().prepareManualData(manual), device.received.poll(5, TimeUnit.SECONDS))
        } finally {
            device.stop()
        }
    }
}
