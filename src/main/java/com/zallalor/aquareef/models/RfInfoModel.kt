/*
 * One RF info entry; with no arguments it is a non-master entry in group 0.
 */
package com.zallalor.aquareef.models

data class RfInfoModel(
    val isMaster:Boolean = false,
    val groupNo:Int = 0
)
