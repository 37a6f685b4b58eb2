/*
 * Supplies a fixed five-stage campaign and turns a player position, heading and target into spoken
 * Chinese directions. create builds new Level and Ent objects on every call, so changes to one
 * list's positions or hp do not reach another call's list. guidance chains the helpers:
 * relativeBearing gives a signed angle, bearingName maps it to one of eight 45° sectors, and
 * distanceWords buckets the distance. Angles are in degrees, with 0° along +y and positive toward
 * +x.
 */
package com.selvario.game.blindpursuit

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt

/** 世界：5 段关卡 + 方位导航工具 */
object World {

    @JvmStatic fun create(): List<Level> = listOf(
        Level("第一段 黄葛巷口", "雨夜 · 报案人在等", "摸到巷子口，找到报案人老周",
            "v_intro", "v_clue", true, "老周",
            listOf(Ent("老周", 4f, 12f, 1, 1, false))),

        Level("第二段 地下车库", "负二层 · 两个人", "放倒车库里两个嫌疑人",
            "v_battle", "v_win", false, "",
            listOf(Ent("阿飞", 7f, 15f, 55, 55, true), Ent("阿龙", -6f, 17f, 65, 65, true))),

        Level("第三段 拆迁楼天台", "八层 · 风很大", "在天台上制服猴子和瘦子",
            "", "v_win", false, "",
            listOf(Ent("猴子", 9f, 19f, 70, 70, true), Ent("瘦子", 2f, 24f, 60, 60, true))),

        Level("第四段 江边码头", "旧仓库 · 刀疤守着人", "制服刀疤，把线人带出来",
            "v_boss", "v_rescue", true, "线人",
            listOf(Ent("刀疤", 10f, 20f, 130, 130, true), Ent("线人", 22f, 30f, 1, 1, false))),

        Level("收队", "凌晨四点 · 雨停了", "听完全部战报",
            "v_end", "", false, "", emptyList())
    )

    // ==================== 方位导航 ====================

    /**
     * 相对方位名 —— 按 45° 扇区划分。
     * 角度从正前方起算，顺时针为正。
     */
    @JvmStatic fun bearingName(relDeg: Float): String {
        // Kotlin's % keeps the dividend's sign, so -30 stays -30, becomes 330, and lands in the
        // left-front sector.
        val d = ((relDeg % 360f) + 360f) % 360f   // 归一化 0~360
        return when {
            d < 22.5f || d >= 337.5f -> "正前方"
            d < 67.5f                -> "右前方"
            d < 112.5f               -> "右手边"
            d < 157.5f               -> "右后方"
            d < 202.5f               -> "正后方"
            d < 247.5f               -> "左后方"
            d < 292.5f               -> "左手边"
            else                     -> "左前方"
        }
    }

    /**
     * 相对方位角（度）：正 = 目标在右手边，负 = 在左手边。
     */
    @JvmStatic fun relativeBearing(px: Float, py: Float, headingDeg: Float, tx: Float, ty: Float): Float {
        // atan2(dx, dy), rather than (dy, dx), measures from +y toward +x; for a target at (4,12)
        // from the origin this gives about 18.4°.
        val targetBearing = Math.toDegrees(atan2((tx - px).toDouble(), (ty - py).toDouble())).toFloat()
        // 相对角 = 目标绝对角 - 朝向，归一化到 [-180, 180]
        // With target -170° and heading 170°: (-340+540)%360-180 = 20°, slightly right.
        return ((targetBearing - headingDeg + 540f) % 360f) - 180f
    }

    /**
     * Past 18 m the distance is rounded to the nearest 5 m: 23 m gives 4.6, which rounds to 5, so
     * "25米开外".
     */
    @JvmStatic fun distanceWords(d: Float): String = when {
        d < 2f  -> "脚边"
        d < 4f  -> "不到四米"
        d < 8f  -> "五六米"
        d < 12f -> "七八米"
        d < 18f -> "十几米"
        else    -> "${(d / 5f).roundToInt() * 5}米开外"
    }

    /**
     * 行动导引。
     * 按相对角划分扇区，给出行动指令：
     *   - |偏| ≤ 25°   → 「朝这个方向走」
     *   - 25° < 偏 ≤ 65°  → 「往右边偏一点」
     *   - 65° < 偏 ≤ 155° → 「要往右转」
     *   - |偏| > 155°  → 「掉头，反起了」
     *   负偏对称（左侧）。
     */
    @JvmStatic fun guidance(px: Float, py: Float, headingDeg: Float, tx: Float, ty: Float, who: String): String {
        val dist = hypot((tx - px).toDouble(), (ty - py).toDouble()).toFloat()
        val rel  = relativeBearing(px, py, headingDeg, tx, ty)
        val near = bearingName(rel)

        // Branches are tried in order, so a shared endpoint such as exactly 25° or 65° takes the
        // earlier phrase; exactly -155° falls through to the final left-turn case.
        val action = when {
            abs(rel) <= 25f              -> "朝这个方向走"
            rel in 25f..65f              -> "往右边偏一点"
            rel in 65f..155f             -> "要往右转"
            rel > 155f || rel < -155f    -> "掉头，反起了"
            rel in -65f..-25f            -> "往左边偏一点"
            else                         -> "要往左转"
        }
        return "${who}在$near，${distanceWords(dist)}，$action"
    }
}
