/*
 * A mutable named schedule: a name plus its list of DataSchedule entries.
 */
package com.zallalor.aquareef.Data

class Schedule {
    var name: String = ""
    var data: List<DataSchedule> = listOf()
}
