/*
 * Holds feature switches as lambdas that currently always return false.
 */
package com.android.compose.animation.scene.util

abstract class StlFlags {
  companion object {
    val redesignElementState: () -> Boolean = { false }
    val cacheElementState: () -> Boolean = { false }
  }
}
