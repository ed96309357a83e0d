/*
 * Reads each setting from PreferenceHelper and turns it into the text its row shows. That text
 * goes into the fragment's three row lists, and device and network rows are appended to
 * deviceInfoItems; it then hands off to showCommonSettings on the fragment's uiScope. Booleans
 * become 开 or 关, enum-coded settings are matched against their enum's values, and index-coded ones
 * index a string array. deviceInfoItems is only added to, so each call appends another set of
 * device rows.
 */
package com.xx.blbl.ui.fragment

import util.FileSizeUtils
import android.os.Build
import android.view.View
import com.xx.blbl.R
import java.io.File
import java.util.Locale
import kotlinx.coroutines.launch
import util.PreferenceHelper

/**
 * Fills the info text of the settings rows by fixed index into dataSourceCommon, dataSourcePlayer
 * and dataSourceDm. Reordering those lists means updating every index here.
 */
fun loadSettingRows(fragment: SettingFragment, view: View) {
    // AppController supplies the application context for every preference read below.
    val app = com.xx.blbl.AppController
    val applicationContext = app.getContext()
    // The webview directory is built from the package name and counted only if it exists.
    val webViewDir = File("/data/data/${applicationContext.packageName}/app_webview")
    val cacheDir = applicationContext.cacheDir
    // The cache size is read once and reused by both branches below.
    val cacheSize = FileSizeUtils.getSize(cacheDir)
    // Shown size is the cache dir plus the webview dir.
    val totalSize = if (webViewDir.exists()) {
        cacheSize + FileSizeUtils.getSize(webViewDir)
    } else {
        cacheSize
    }
    // formatSize turns the summed size into the text of common row 0.
    val cacheSizeText = FileSizeUtils.formatSize(totalSize)
    // Default 1 when unset; it is matched below against StartPageEnum.order for common row 3.
    val startPage = PreferenceHelper.getInt(
        app.getContext(),
        "defaultStartPage",
        1
    )
    // An index into R.array.imageQualityLevel, default 1.
    val imageQualityLevel = PreferenceHelper.getInt(app.getContext(), "imageQualityLevel", 1)
    // A VideoQuality code, default 80, matched against VideoQuality.code for player row 0.
    val defaultResolution = PreferenceHelper.getInt(
        app.getContext(),
        "defaultResolution",
        80
    )
    // An AudioQuality code, default 30280, matched against AudioQuality.code for player row 1.
    val defaultAudioTrack = PreferenceHelper.getInt(
        app.getContext(),
        "defaultAudioTrack",
        30280
    )
    // No default is passed here; player row 2 shows this value through Float.toString, so 1 shows
    // as "1.0".
    val defaultPlaySpeed: Float =
        PreferenceHelper.getFloat(app.getContext(), "defaultPlaySpeed")
    // An index into R.array.theme, with the same key and default that MainActivity.ThemeDelegate
    // reads.
    val theme = PreferenceHelper.getInt(app.getContext(), "theme", 1)
    val cacheLimit = PreferenceHelper.getInt(app.getContext(), "cacheLimit", 0)// 缓存大小限制
    // Default true, like enablePlayerComments; the other boolean settings here default to false.
    val fullscreenEnable = PreferenceHelper.getBoolean(app.getContext(), "fullscreenEnable", true)
    // 弹幕显示
    val dmSwitch = PreferenceHelper.getInt(app.getContext(), "dmSwitch", 1)
    // 弹幕字体大小
    val dmTextSize = PreferenceHelper.getInt(app.getContext(), "dmTextSize", 40).toString()
    // 弹幕不透明度
    val dmAlpha = PreferenceHelper.getFloat(app.getContext(), "dmAlpha")
    // Locale.CHINA keeps '.' as the decimal mark, e.g. 0.8 becomes "0.80".
    val dmAlphaFormat = String.format(Locale.CHINA, "%.2f", dmAlpha)
    // 弹幕滚动速度
    val dmSpeed = PreferenceHelper.getInt(app.getContext(), "dmSpeed", 4)
    // Formats the integer speed as plain digits, so the default 4 becomes "4".
    val dmSpeedFormat = String.format(
        Locale.CHINA,
        "%d",
        dmSpeed
    )
    // 弹幕显示区域
    val danmakuDisplayArea = PreferenceHelper.getInt(
        app.getContext(),
        "dmScreenArea",
        3
    )
    // 弹幕开关
    val dmSwitchStr =
        if (dmSwitch == 1) "开" else "关"
    // 允许顶部弹幕
    val isAllowTop = PreferenceHelper.getBoolean(app.getContext(), "dmAllowTop", false)
    val dmAllowTop = if (isAllowTop) "开" else "关"
    // 允许底部弹幕
    val isAllowBottom = PreferenceHelper.getBoolean(app.getContext(), "dmAllowBottom", false)
    val dmAllowBottom = if (isAllowBottom) "开" else "关"
    // 弹幕屏蔽等级
    val dmFilterWeight = PreferenceHelper.getInt(
        app.getContext(),
        "dmFilterWeight",
        12
    )
    // 允许彩色弹幕
    val isAllowColor = PreferenceHelper.getBoolean(app.getContext(), "allowVipColorfulDm", false)
    // 播放器相关
    // 连续播放
    val continuationPlayType = PreferenceHelper.getInt(
        app.getContext(),
        "continuationPlayType",
        0
    )
    // 前进|重播
    val showFfRe = PreferenceHelper.getBoolean(app.getContext(), "showFfRe", false)
    // 视频编码
    val videoCodec = PreferenceHelper.getInt(
        app.getContext(),
        "videoCodec",
        1
    )
    // 显示字幕
    val showSubtitle = PreferenceHelper.getInt(app.getContext(), "showSubtitle", 0)
    // 显示调试信息
    val showDebug = PreferenceHelper.getBoolean(app.getContext(), "showDebug", false)
    // 字幕大小
    val subtitleTextSize = PreferenceHelper.getInt(app.getContext(), "subtitleTextSize", 45).toString()
    // Shown in player row 10.
    val showVideoDetail = PreferenceHelper.getBoolean(app.getContext(), "showVideoDetail", false)
    // 显示底部进度条
    val showBottomProgressBar = PreferenceHelper.getBoolean(app.getContext(), "showBottomProgressBar", false)
    // 简易按键模式
    val simpleKeyPress = PreferenceHelper.getBoolean(app.getContext(), "simpleKeyPress", false)
    // 播放完成后退出播放器
    val exitPlayerAfterPlay = PreferenceHelper.getBoolean(app.getContext(), "exitPlayerAfterPlay", false)
    // 默认投币数量
    val giveCoinNumber = PreferenceHelper.getInt(
        app.getContext(),
        "giveCoinNumber",
        2
    )
    // 显示上/下一个
    val showNextPrevious = PreferenceHelper.getBoolean(app.getContext(), "showNextPrevious", false)
    // 显示弹幕开关
    val showDmSwitch = PreferenceHelper.getBoolean(app.getContext(), "showDmSwitch", false)
    // 前进退回时间
    val ffSeekSecond = PreferenceHelper.getInt(
        app.getContext(),
        "ffSeekSecond",
        10
    )
    // Common row 2 is not set here.
    fragment.dataSourceCommon[0].info = cacheSizeText
    // 0 means no limit and shows 无限制; any other value n shows as "nMB", so 500 becomes "500MB".
    fragment.dataSourceCommon[1].info =
        if (cacheLimit == 0) "无限制" else "${cacheLimit}MB"
    // In these enum lookups, when no entry matches, the row keeps its previous info.
    com.xx.blbl.model.StartPageEnum.values()
        .forEach { e ->
            if (e.order == startPage) {
                // If several entries share the stored order, the last one in values() order wins.
                fragment.dataSourceCommon[3].info = e.showName
            }
        }
    // The names come from the view's context resources, so their language follows that context.
    val imageQualityLevels = view.context.resources
        .getStringArray(R.array.imageQualityLevel)
    // An out-of-range stored index leaves the row unchanged rather than throwing.
    if (imageQualityLevel >= 0 && imageQualityLevel < imageQualityLevels.size) {
        fragment.dataSourceCommon[4].info = imageQualityLevels[imageQualityLevel]
    }
    val themes = view.context.resources
        .getStringArray(R.array.theme)
    // Same guard as for image quality; the default index 1 picks the second theme name.
    if (theme >= 0 && theme < themes.size) {
        fragment.dataSourceCommon[5].info = themes[theme]
    }
    // Common row 6 is the fullscreen switch, which defaults to on.
    fragment.dataSourceCommon[6].info = if (fullscreenEnable) "开" else "关"
    // Read here rather than with the others above; it defaults to true and is shown in common row
    // 7.
    val enablePlayerComments = PreferenceHelper.getBoolean(app.getContext(), "enablePlayerComments", true)
    fragment.dataSourceCommon[7].info = if (enablePlayerComments) "开" else "关"
    // Matched by code, not by ordinal, so the stored value must be a quality code such as the
    // default 80.
    com.xx.blbl.model.video.quality.VideoQuality.values()
        .forEach { q ->
            if (q.code == defaultResolution) {
                fragment.dataSourcePlayer[0].info = q.showName
            }
        }
    // Matched by code; the default 30280 selects whichever AudioQuality carries that code.
    com.xx.blbl.model.video.quality.AudioQuality.values()
        .forEach { q ->
            if (q.code == defaultAudioTrack) {
                fragment.dataSourcePlayer[1].info = q.showName
            }
        }
    // Matched by order, default 0, for player row 3.
    com.xx.blbl.model.ContinuationPlayEnum.values()
        .forEach { cp ->
            if (cp.order == continuationPlayType) {
                fragment.dataSourcePlayer[3].info = cp.showName
            }
        }
    fragment.dataSourcePlayer[5].info = if (showFfRe) "开" else "关"
    // Matched by code, default 1, for player row 6.
    com.xx.blbl.model.player.VideoCodecEnum.values()
        .forEach { c ->
            if (c.code == videoCodec) {
                fragment.dataSourcePlayer[6].info = c.showName
            }
        }
    // Only the value 1 counts as on.
    fragment.dataSourcePlayer[7].info =
        if (showSubtitle == 1) "开" else "关"
    // Shown as the raw number string, so the default 45 shows as "45".
    fragment.dataSourcePlayer[8].info = subtitleTextSize
    fragment.dataSourcePlayer[9].info = if (showDebug) "开" else "关"
    fragment.dataSourcePlayer[10].info = if (showVideoDetail) "开" else "关"
    // Player rows are filled out of index order. Rows 2 and 4 are set further down.
    fragment.dataSourcePlayer[2].info = defaultPlaySpeed.toString()
    fragment.dataSourcePlayer[11].info = if (showBottomProgressBar) "开" else "关"
    fragment.dataSourcePlayer[12].info = if (simpleKeyPress) "开" else "关"
    fragment.dataSourcePlayer[4].info = if (exitPlayerAfterPlay) "开" else "关"
    // The default coin count, 2, shows as "2".
    fragment.dataSourcePlayer[13].info = giveCoinNumber.toString()
    fragment.dataSourcePlayer[14].info = if (showNextPrevious) "开" else "关"
    fragment.dataSourcePlayer[15].info = if (showDmSwitch) "开" else "关"
    // For example, 10 is shown as "10s".
    fragment.dataSourcePlayer[16].info = "${ffSeekSecond}s"
    // Rows 17 and 18 come from NormalEntryResumeHelper rather than PreferenceHelper; row 18 shows
    // the summary text it builds for the audio limiter.
    fragment.dataSourcePlayer[17].info = if (C5.NormalEntryResumeHelper.isEnabled()) "开" else "关"
    fragment.dataSourcePlayer[18].info = C5.NormalEntryResumeHelper.getAudioLimiterSummary(app.getContext())

    // Shows 开 only when dmSwitch is exactly 1; any other stored number shows 关.
    fragment.dataSourceDm[0].info = dmSwitchStr
    // Two decimal places, so 0.8 shows as "0.80".
    fragment.dataSourceDm[1].info = dmAlphaFormat
    fragment.dataSourceDm[2].info = dmTextSize
    // Dm row 3 is filled by the area lookup below.
    fragment.dataSourceDm[4].info = dmSpeedFormat
    // Matched by area, default 3.
    com.xx.blbl.model.dm.DmScreenArea.values()
        .forEach { dm ->
            if (dm.area == danmakuDisplayArea) {
                fragment.dataSourceDm[3].info = dm.showName
            }
        }
    fragment.dataSourceDm[5].info = dmAllowTop
    fragment.dataSourceDm[6].info = dmAllowBottom
    // Levels below 12 show their number and 12 or above show 关, so 5 shows "5" and the default 12
    // shows 关; applyDmSettings treats 12 or above as hiding nothing.
    fragment.dataSourceDm[7].info =
        if (dmFilterWeight < 12)
            dmFilterWeight.toString() else "关"
    // Defaults to off.
    fragment.dataSourceDm[8].info = if (isAllowColor) "开" else "关"

    // 填充设备与网络信息
    fragment.deviceInfoItems.add(
        com.xx.blbl.model.SettingModel(
            "CPU",
            "${Build.HARDWARE} ${Build.CPU_ABI} ${Build.CPU_ABI2}"
        )
    )
    // The device rows are appended in display order: CPU, 设备, 系统, 分辨率, then the network rows.
    fragment.deviceInfoItems.add(
        com.xx.blbl.model.SettingModel(
            "设备",
            "${Build.MANUFACTURER} ${Build.MODEL}"
        )
    )
    // The release name plus the API level, for example "Android 13 API33".
    fragment.deviceInfoItems.add(
        com.xx.blbl.model.SettingModel(
            "系统",
            "Android ${Build.VERSION.RELEASE} API${Build.VERSION.SDK_INT}"
        )
    )
    // Shown as width x height, e.g. "1920x1080".
    fragment.deviceInfoItems.add(
        com.xx.blbl.model.SettingModel(
            "分辨率",
            "${fragment.loginState.screenWidth}x${fragment.loginState.screenHeight}"
        )
    )

    // The 网络 row has empty info text; the User-Agent row follows it.
    fragment.deviceInfoItems.add(com.xx.blbl.model.SettingModel("网络", ""))
    // Reading value creates the lazily held NetworkManager if it does not exist yet; the row only
    // shows its current UA here.
    fragment.deviceInfoItems.add(
        com.xx.blbl.model.SettingModel(
            "User-Agent(点击可以刷新)",
            fragment.networkManagerLazy.value.getCurrentUA()
        )
    )

    // Runs after every info field above is set, so the common tab is shown with filled values.
    fragment.uiScope.launch { showCommonSettings(fragment) }
}
