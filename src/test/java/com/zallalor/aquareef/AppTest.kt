/*
 * Checks that FireBaseHelper.Add puts each post into the database map under its own new key, and
 * that the app's Dagger component hands back the running Application.
 */
package com.zallalor.aquareef

import com.google.firebase.database.FirebaseDatabase
import com.zallalor.aquareef.FireBase.Model.FireBaseHelper
import com.zallalor.aquareef.FireBase.Model.Posts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun addStoresEachPostUnderANewKey() {
        val values = FirebaseDatabase.getInstance().values
        val before = values.size
        val first = Posts()
        val second = Posts()
        FireBaseHelper().Add(first)
        FireBaseHelper().Add(second)
        assertEquals(before + 2, values.size)
        // Identity matching finds both posts; expecting first then second after sorting their keys
        // checks that the later key sorts after the earlier one.
        val keys = values.filterValues { it === first || it === second }.keys.sorted()
        assertEquals(listOf(first, second), keys.map { values[it] })
    }

    @Test
    fun theAppsComponentSuppliesTheRunningApplication() {
        val app = RuntimeEnvironment.getApplication() as AquaReefApplication
        // Robolectric has already run onCreate, so appComponent is built.
        assertSame(app, app.appComponent.application)
    }
}
