/*
 * Result of a validity check: a pass/fail flag plus a message.
 */
package com.zallalor.aquareef.models

data class TimeValidationModel(val isValid:Boolean, val message:String)
