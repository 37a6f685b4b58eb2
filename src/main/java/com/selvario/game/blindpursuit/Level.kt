package com.selvario.game.blindpursuit

/** 一关 */
data class Level(
    val title: String,
    val subtitle: String,
    val objective: String,
    val voiceEnter: String,      // 进入关卡播报
    val voiceDone: String,       // 关卡完成播报
    val hasNpc: Boolean,         // 是否有 NPC
    val npcName: String,
    val entities: List<Ent>
)
