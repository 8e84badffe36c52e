package com.zallalor.aquareef.FireBase.Model

/**
 * A post stored by FireBaseHelper.Add.
 */
class Posts
