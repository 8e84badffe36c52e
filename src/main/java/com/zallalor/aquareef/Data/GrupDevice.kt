/*
 * Declares GrupDevice, a class with no properties, methods or constructor parameters.
 */
package com.zallalor.aquareef.Data

class GrupDevice
