/*
 * Drives a settings screen with five tabs: three lists of setting rows kept in memory, a static
 * about panel, and a device info list rebuilt from the login state flow. A tab click swaps the
 * adapter's list and info callback and moves the selection highlight to that tab. A row click
 * turns the current category and row position into a SettingChoiceListener index and an options
 * array, then opens a single-choice dialog. Chosen values and adapter callbacks all go through
 * updateSettingInfo, which writes the text into the source list and into the visible row.
 * setupViews must run before any click or callback, because every view and list field is lateinit.
 */
package com.xx.blbl.ui.fragment

import C5.NormalEntryResumeHelper
import state.LoginState
import com.xx.blbl.AppController
import com.xx.blbl.R
import com.xx.blbl.model.SettingModel
import com.xx.blbl.model.StartPageEnum
import com.xx.blbl.model.ZoneInfoModel
import com.xx.blbl.model.dm.DmScreenArea
import com.xx.blbl.model.player.VideoCodecEnum
import com.xx.blbl.model.video.quality.VideoQuality
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.ui.BaseFragment
import com.xx.blbl.ui.MainActivity
import adapter.SettingAdapter
import decoration.SettingItemDecoration
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * Listens for clicks on its own five tab buttons and receives row clicks through the adapter's
 * onItemClick.
 */
class SettingFragment : BaseFragment(), View.OnClickListener {

    private lateinit var recyclerViewSettings: RecyclerView
    private lateinit var viewAbout: LinearLayoutCompat
    lateinit var adapter: SettingAdapter

    /**
     * The about and device info tabs leave this at the previous list's number, so code that has to
     * detect the device tab checks buttonCategoryDeviceInfo.isSelected instead.
     */
    var selectedCategory = 0 // list shown last: 0: common, 1: player, 2: dm

    // Category Buttons
    lateinit var buttonCategoryCommon: LinearLayoutCompat
    private lateinit var buttonCategoryPlayer: LinearLayoutCompat
    private lateinit var buttonCategoryDm: LinearLayoutCompat
    private lateinit var buttonCategoryAbout: LinearLayoutCompat
    private lateinit var buttonCategoryDeviceInfo: LinearLayoutCompat

    /**
     * The position of each row in these lists is the key that settingChoices and onSettingClick
     * use, so inserting or reordering rows needs matching changes there.
     */
    lateinit var dataSourceCommon: List<SettingModel>
    lateinit var dataSourcePlayer: List<SettingModel>
    lateinit var dataSourceDm: List<SettingModel>
    /**
     * Resolved from Koin when the fragment is constructed, before any view exists.
     */
    val loginState: LoginState = get()

    override fun getLayoutId() = R.layout.fragment_setting

    override fun setupViews(view: View) {

        setTitle(getString(R.string.setting_title))
        recyclerViewSettings = view.findViewById(R.id.recyclerviewSettings)

        recyclerViewSettings.layoutManager = LinearLayoutManager(view.context)

        adapter = SettingAdapter()
        recyclerViewSettings.adapter = adapter
        // Every row click is handled by onSettingClick with the row's info TextView and its
        // adapter position.
        adapter.onItemClick = { info, position -> onSettingClick(info, position) }
        recyclerViewSettings.addItemDecoration(SettingItemDecoration(view.context))

        // --- Detailed Data Sources ---

        // 1. App & UI Common Settings
        dataSourceCommon = listOf(
            SettingModel(getString(R.string.setting_item_app_version_log), "0.0kb"),
            SettingModel(getString(R.string.setting_item_app_version_limit), "不限制"),
            SettingModel(getString(R.string.setting_item_app_version_name), "1.5.2"),
            SettingModel(getString(R.string.setting_item_tests), "热门"),
            SettingModel(getString(R.string.setting_item_card_size), "中尺寸"),
            SettingModel(getString(R.string.setting_item_theme), "黑色"),
            SettingModel(getString(R.string.setting_item_show_popular_content_entry), "开"),
            SettingModel("播放页评论入口", "开"),
            SettingModel("长按添加到稍后再看", if (AppController.instance.getSharedPreferences("BLBL", android.content.Context.MODE_PRIVATE).getBoolean("long_press_add_watch_later", true)) "开" else "关")
        )

        // 2. Player Settings
        val audioLimiterSummary = NormalEntryResumeHelper.getAudioLimiterSummary(view.context)
        // Nineteen rows, positions 0 to 18. Position 16 shows its value with an "s" suffix, and
        // position 18 takes its summary from NormalEntryResumeHelper instead of a fixed text.
        dataSourcePlayer = listOf(
            SettingModel(getString(R.string.setting_player_default_quality), "1080P"),
            SettingModel(getString(R.string.setting_item_preferred_audio_rate_v2), "192kbps"),
            SettingModel(getString(R.string.setting_player_default_speed), "1.0"),
            SettingModel(getString(R.string.setting_item_recommend_autoplay), "开"),
            SettingModel(getString(R.string.setting_item_history_recent), "开"),
            SettingModel(getString(R.string.setting_item_player_hardware_decode_v2), "关"),
            SettingModel(getString(R.string.setting_item_player_use_av1_v2), "AVC"),
            SettingModel(getString(R.string.setting_item_player_background), "关"),
            SettingModel(getString(R.string.setting_item_player_void_time_s), "40"),
            SettingModel(getString(R.string.setting_item_black_slide), "关"),
            SettingModel(getString(R.string.setting_item_skip_credits_v2), "关"),
            SettingModel(getString(R.string.setting_item_home_startup_tab), "关"),
            SettingModel(getString(R.string.setting_item_lock_slide), "关"),
            SettingModel(getString(2131886327), "2"),
            SettingModel(getString(R.string.setting_item_key_feedback), "关"),
            SettingModel(getString(2131886531), "关"),
            SettingModel(getString(R.string.setting_item_enter_transition_v2), "10s"),
            SettingModel("普通入口恢复历史进度", "开"),
            SettingModel("音量抑制器", audioLimiterSummary)
        )

        // 3. Danmaku Settings
        dataSourceDm = listOf(
            SettingModel(getString(R.string.setting_danmaku_switch), "开"),
            SettingModel(getString(R.string.setting_danmaku_text_size), "0.8"),
            SettingModel(getString(R.string.setting_danmaku_text_scroll), "中号"),
            SettingModel(getString(R.string.setting_danmaku_text_opacity), "1/2"),
            SettingModel(getString(R.string.setting_danmaku_text_line), "4"),
            SettingModel(getString(R.string.setting_danmaku_scroll), "关"),
            SettingModel(getString(R.string.setting_danmaku_top), "关"),
            SettingModel(getString(R.string.setting_danmaku_bottom), "关"),
            SettingModel(getString(R.string.setting_danmaku_overlay), "关")
        )
        // --- Initial Display ---
        adapter.setItems(dataSourceCommon)
        // The starting list matches selectedCategory's initial 0 and the common button that is
        // marked selected below.
        adapter.setInfoCallback(commonInfoCallback)

        // About View (Static)
        viewAbout = view.findViewById(R.id.viewAbout)

        // Initialize buttons
        buttonCategoryCommon = view.findViewById<LinearLayoutCompat>(R.id.buttonCategoryCommon).also {
            it.setOnClickListener(this)
            // Only the common button starts selected; the other four start unselected.
            it.isSelected = true
        }
        buttonCategoryPlayer = view.findViewById<LinearLayoutCompat>(R.id.buttonCategoryPlayer).also { it.setOnClickListener(this) }
        buttonCategoryDm = view.findViewById<LinearLayoutCompat>(R.id.buttonCategoryDm).also { it.setOnClickListener(this) }
        buttonCategoryAbout = view.findViewById<LinearLayoutCompat>(R.id.buttonCategoryAbout).also { it.setOnClickListener(this) }
        buttonCategoryDeviceInfo = view.findViewById<LinearLayoutCompat>(R.id.buttonCategoryDeviceInfo).also {
            it.setOnClickListener(this)
        }

        try {
            // distinctUntilChanged skips an emission equal to the previous one. collectLatest
            // cancels an update still in progress when a newer value arrives.
            viewScope.launch {
                loginState.userInfo
                    .distinctUntilChanged()
                    .collectLatest { zoneInfoList ->
                        if (zoneInfoList == null) {
                            // A null emission changes nothing, so the device list keeps whatever
                            // it last held.
                            return@collectLatest
                        }
                        // 初始化或更新设备信息列表
                        updateDeviceInfoItems(zoneInfoList)
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reads the saved values into the rows off the main thread, then shows the common tab
        viewScope.launch(Dispatchers.IO) { loadSettingRows(this@SettingFragment, view) }
    }

    override fun onClick(v: View) {
        // Runs for every tab click, so a volume limiter panel opened from player row 18 is hidden
        // whenever the tab changes.
        NormalEntryResumeHelper.hideAudioLimiter(v)
        // Each branch sets all five isSelected flags, so exactly one tab is highlighted after any
        // tab click.
        if (v === buttonCategoryCommon) {
            recyclerViewSettings.visibility = View.VISIBLE
            viewAbout.visibility = View.GONE
            selectedCategory = 0
            adapter.setItems(dataSourceCommon)
            adapter.setInfoCallback(commonInfoCallback)
            buttonCategoryCommon.isSelected = true
            buttonCategoryPlayer.isSelected = false
            buttonCategoryDm.isSelected = false
            buttonCategoryAbout.isSelected = false
            buttonCategoryDeviceInfo.isSelected = false
        } else if (v === buttonCategoryPlayer) {
            recyclerViewSettings.visibility = View.VISIBLE
            viewAbout.visibility = View.GONE
            selectedCategory = 1
            adapter.setItems(dataSourcePlayer)
            adapter.setInfoCallback(playerInfoCallback)
            buttonCategoryCommon.isSelected = false
            buttonCategoryPlayer.isSelected = true
            buttonCategoryDm.isSelected = false
            buttonCategoryAbout.isSelected = false
            buttonCategoryDeviceInfo.isSelected = false
        } else if (v === buttonCategoryDm) {
            recyclerViewSettings.visibility = View.VISIBLE
            viewAbout.visibility = View.GONE
            selectedCategory = 2
            adapter.setItems(dataSourceDm)
            adapter.setInfoCallback(dmInfoCallback)
            buttonCategoryCommon.isSelected = false
            buttonCategoryPlayer.isSelected = false
            buttonCategoryDm.isSelected = true
            buttonCategoryAbout.isSelected = false
            buttonCategoryDeviceInfo.isSelected = false
        } else if (v === buttonCategoryAbout) {
            // The about branch swaps views only and leaves the adapter list and selectedCategory
            // as they were.
            recyclerViewSettings.visibility = View.GONE
            viewAbout.visibility = View.VISIBLE
            buttonCategoryCommon.isSelected = false
            buttonCategoryPlayer.isSelected = false
            buttonCategoryDm.isSelected = false
            buttonCategoryAbout.isSelected = true
            buttonCategoryDeviceInfo.isSelected = false
        } else if (v === buttonCategoryDeviceInfo) {
            recyclerViewSettings.visibility = View.VISIBLE
            viewAbout.visibility = View.GONE

            // The adapter gets the live deviceInfoItems list, which is still empty if login state
            // has not yet emitted.
            adapter.setItems(deviceInfoItems)
            adapter.setInfoCallback(deviceInfoCallback)

            buttonCategoryCommon.isSelected = false
            buttonCategoryPlayer.isSelected = false
            buttonCategoryDm.isSelected = false
            buttonCategoryAbout.isSelected = false
            buttonCategoryDeviceInfo.isSelected = true

            // The result of this request is handed to a type-4 FragmentCallback, which routes any
            // text it reports into deviceInfoItems through updateSettingInfo.
            getNetworkManager().getZoneInfo(FragmentCallback(4))
        }
    }

    /**
     * A row click: common row 0 clears the cache, player row 18 opens the volume limiter panel,
     * the user agent row refreshes, and every row SettingChoiceListener writes back opens a
     * single-choice dialog with its options.
     */
    private fun onSettingClick(info: TextView, position: Int) {
        // This check must run first. While the device tab is shown, selectedCategory still holds
        // the previous list tab's number, so the checks below would otherwise act on the wrong
        // category's rows.
        if (buttonCategoryDeviceInfo.isSelected) {
            // getOrNull turns an out-of-range position into null, and the "== true" comparison
            // turns that null into false, so such a click does nothing.
            if (deviceInfoItems.getOrNull(position)?.title?.startsWith("User-Agent") == true) {
                info.text = getNetworkManager().getCurrentUA()
                adapter.reportInfo(info, position)
            }
            return
        }
        if (selectedCategory == 0 && position == 0) {
            // The cache clear runs only when the host is a MainActivity; a detached or different
            // host makes this click a no-op.
            val activity = activity as? MainActivity ?: return
            viewScope.launch(Dispatchers.IO) { ClearCacheTask(activity, this@SettingFragment).run() }
            return
        }
        if (selectedCategory == 1 && position == 18) {
            NormalEntryResumeHelper.openAudioLimiter(info)
            return
        }
        // Rows without choices make settingChoices return null, so clicking them does nothing.
        val (index, options) = settingChoices(selectedCategory, position) ?: return
        val item = adapter.items[position]
        // A seek step shows as "10s" for the option "10"
        val checked = options.indexOfFirst { it == item.info || "${it}s" == item.info }
        // indexOfFirst gives -1 when the shown text matches no option, and the dialog then opens
        // with nothing checked. For example, player row 16 showing "10s" matches option "10", so
        // index 1 is checked.
        AlertDialog.Builder(requireContext())
            .setTitle(item.title)
            .setSingleChoiceItems(options, checked, SettingChoiceListener(this, options, index))
            .show()
    }

    /**
     * The SettingChoiceListener index and options of a row, in the order the listener maps the
     * chosen position; labels it parses as numbers are plain numbers. Toggles put "开" first.
     */
    private fun settingChoices(category: Int, position: Int): Pair<Int, Array<String>>? {
        // This one array is shared by all on/off rows in this call, so index 0 means "开" for every
        // toggle.
        val onOff = arrayOf("开", "关")
        // Returns null for any category other than 0, 1 or 2, which also covers the device info
        // and about tabs.
        return when (category) {
            0 -> when (position) {
                1 -> 0 to arrayOf("无限制", "10MB", "30MB", "50MB", "100MB")
                3 -> 1 to StartPageEnum.values().map { it.showName }.toTypedArray()
                4 -> 2 to resources.getStringArray(R.array.imageQualityLevel)
                5 -> 3 to resources.getStringArray(R.array.theme)
                6 -> 4 to onOff
                // Common rows 7 and 8 map to listener indices 28 and 29, which are out of order
                // with the rows above them.
                7 -> 28 to onOff
                8 -> 29 to onOff
                else -> null
            }
            // Player rows 1, 3 and 17 match no case and are not keys in the fallback map, so they
            // return null. Row 18 is intercepted earlier in onSettingClick.
            1 -> when (position) {
                0 -> 14 to VideoQuality.values().map { it.showName }.toTypedArray()
                // Options must match the stored text exactly for the dialog to check one; "1.0"
                // matches the default speed text, while "1" would not.
                2 -> 21 to arrayOf("0.5", "0.75", "1.0", "1.25", "1.5", "2.0")
                6 -> 16 to VideoCodecEnum.values().map { it.showName }.toTypedArray()
                8 -> 18 to arrayOf("35", "40", "45", "50", "55", "60")
                13 -> 25 to arrayOf("1", "2")
                16 -> 30 to arrayOf("5", "10", "15", "20", "30")
                else -> mapOf(4 to 24, 5 to 15, 7 to 17, 9 to 19, 10 to 20, 11 to 22, 12 to 23, 14 to 26, 15 to 27)[position]
                    ?.let { it to onOff }
            }
            // Danmaku rows not listed explicitly fall to the range case, with index = position +
            // 5. For example, row 0 gives 5, row 5 gives 10, row 6 gives 11 and row 8 gives 13.
            2 -> when (position) {
                1 -> 6 to arrayOf("0.25", "0.50", "0.75", "1.00")
                2 -> 7 to arrayOf("30", "35", "40", "45", "50", "55", "60")
                3 -> 8 to DmScreenArea.values().map { it.showName }.toTypedArray()
                // Nine options, the strings "1" through "9".
                4 -> 9 to (1..9).map { it.toString() }.toTypedArray()
                // Eleven options: "1" through "10", then "关" at index 10.
                7 -> 12 to ((1..10).map { it.toString() } + "关").toTypedArray()
                in 0..8 -> position + 5 to onOff
                else -> null
            }
            else -> null
        }
    }

    // --- Callbacks and Helpers ---

    fun updateSettingInfo(type: Int, position: Int, info: String) {
        // Any type other than 0, 1, 2 or 4 updates no source list. An out-of-range position throws
        // here, because this write comes before the bounds check below.
        when (type) {
            0 -> dataSourceCommon[position].info = info
            1 -> dataSourcePlayer[position].info = info
            2 -> dataSourceDm[position].info = info
            4 -> deviceInfoItems[position].info = info
        }
        // Type 4 never equals selectedCategory, because selectedCategory only takes 0, 1 or 2.
        // Device info updates therefore reach the screen only through the shared deviceInfoItems
        // list.
        if (selectedCategory == type) {
            // The bounds check guards only the write to the adapter's item and the row refresh.
            if (position >= 0 && position < adapter.items.size) {
                adapter.items[position].info = info
                adapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * These property initializers run when the fragment is constructed, so the callbacks already
     * exist when setupViews passes commonInfoCallback to the adapter.
     */
    val commonInfoCallback: BaseItemCallback.InfoCallback = createInfoCallback(0)
    private val playerInfoCallback: BaseItemCallback.InfoCallback = FragmentCallback(1)
    private val dmInfoCallback: BaseItemCallback.InfoCallback = createInfoCallback(2)

    /**
     * Behaves the same as FragmentCallback: the row's current text is forwarded to
     * updateSettingInfo under a fixed category type.
     */
    private fun createInfoCallback(type: Int): BaseItemCallback.InfoCallback {
        return object : BaseItemCallback.InfoCallback {
            override fun onInfoCallback(textView: TextView, position: Int) {
                updateSettingInfo(type, position, textView.text.toString())
            }
        }
    }

    // 设备信息数据
    val deviceInfoItems = ArrayList<SettingModel>()
    /**
     * Also used when the device tab is opened.
     */
    private val deviceInfoCallback: BaseItemCallback.InfoCallback = FragmentCallback(4)

    /**
     * The NetworkManager is looked up in Koin on the first call to getNetworkManager and reused
     * after that. The SYNCHRONIZED mode makes threads that race on the first access get the same
     * instance.
     */
    val networkManagerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<NetworkManager>()
    }
    // 私有辅助方法，用于获取 NetworkManager 实例
    private fun getNetworkManager(): NetworkManager {
        return networkManagerLazy.value
    }

    /**
     * FragmentCallback 是一个通用的回调处理类，实现了 BaseItemCallback.InfoCallback 接口。
     * 它用于在不同的设置分类中处理信息回调，根据传入的类型决定如何更新设置信息。
     *
     * 该类是一个内部类，可以访问外部类 SettingFragment 的成员。
     *
     * @property type 表示设置的分类类型，如常用设置、播放器设置或设备信息设置
     * - 0: 常用设置
     * - 1: 播放器设置
     * - 2: 弹幕设置
     * - 4: 设备信息设置
     */
    private inner class FragmentCallback(private val type: Int) : BaseItemCallback.InfoCallback {

        /**
         * 当信息回调被触发时调用的方法。
         *
         * @param textView 用于显示信息的 TextView
         * @param position 信息在列表中的位置索引
         */
        override fun onInfoCallback(textView: TextView, position: Int) {
            updateSettingInfo(type, position, textView.text.toString())
        }
    }

    /**
     * This rebuilds the list in place. The device info tab shows it at once when it is the tab on
     * screen, and otherwise when it calls setItems on the same list.
     */
    private fun updateDeviceInfoItems(zoneInfoList: List<ZoneInfoModel>) {
        // Clearing first means an empty zone list leaves the device tab with no rows.
        deviceInfoItems.clear()
        // 遍历每个 ZoneInfoModel 对象
        for (zoneInfoModel in zoneInfoList) {
            // 0 = loaded, 1 = running
            val running = zoneInfoModel.state % 2
            // Each row title is the zone name in square brackets followed by "进度".
            val item = SettingModel("[" + zoneInfoModel.zoneName + "]进度")
            if (running == 1) {
                // For example, with timeExecute 12 and timeLock 3, the row shows 15 seconds along
                // with the eta value.
                item.info = String.format(
                    "运行：%d秒，预期%d",
                    zoneInfoModel.timeExecute + zoneInfoModel.timeLock,
                    zoneInfoModel.eta
                )
            } else {
                item.info = String.format("这是个bug，预期%d", zoneInfoModel.eta)
            }
            // dataTag is copied from each zone onto its row.
            item.dataTag = zoneInfoModel.dataTag
            deviceInfoItems.add(item)
        }
        if (buttonCategoryDeviceInfo.isSelected) adapter.setItems(deviceInfoItems)
    }
}
