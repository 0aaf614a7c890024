package com.zalvinia.nexus.notifications.data.api

import kotlinx.serialization.Serializable

// 用于 POST 无参数时的占位对象
@Serializable
object EmptyBody
