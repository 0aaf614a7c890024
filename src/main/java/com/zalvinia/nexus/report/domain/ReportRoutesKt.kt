package com.zalvinia.nexus.report.domain

import com.zalvinia.nexus.moderation.domain.model.ReportTarget

/** 분석 이벤트에 쓰는 신고 대상 종류 이름 (라우트 값과 같음). */
val ReportTarget.analyticsName: String get() = kind.routeValue
