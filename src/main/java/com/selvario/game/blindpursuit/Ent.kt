/*
 * Holds a named actor's position in metres, hit points, side and alive flag, and measures
 * straight-line distance to a point.
 */
package com.selvario.game.blindpursuit

import kotlin.math.hypot

/** 动态实体，坐标单位：米 */
data class Ent(
    val name: String,
    var x: Float,
    var y: Float,
    val maxHp: Int,
    var hp: Int,
    val isEnemy: Boolean,
    var isAlive: Boolean = true
) {
    fun distanceTo(px: Float, py: Float): Float =
        hypot((x - px).toDouble(), (y - py).toDouble()).toFloat()
}
