/*
 * Slides in a right-side drawer that fetches and lists a video's comments, with hot and newest
 * tabs and a one-level drill-down into a comment's replies. showForVideo stores the ids and shows
 * the panel. loadComments and loadReplies bump requestToken, show a loading status and call
 * loadUrl, which runs the HTTP GET on a background thread and posts the parsed JSON back to the UI
 * thread. A response is rendered only if its token still equals requestToken, so results for a tab
 * or video the user has already left are dropped. latest and repliesMode drive the header through
 * updateTabs, and handleBack leaves reply mode before it closes the panel.
 */
package com.xx.blbl.ui.view.exoplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.xx.blbl.network.NetworkManager;

public class PlayerCommentPanel extends FrameLayout {

    /**
     * Resource ids passed to px(), color(), setBackgroundResource and setImageResource; they are
     * looked up at runtime, so each must exist in the app's resources or the lookup throws.
     */
    private static final int RES_DIMEN_PX8 = 2131167726;
    private static final int RES_DIMEN_PX12 = 2131166251;
    private static final int RES_DIMEN_PX14 = 2131166473;
    private static final int RES_DIMEN_PX18 = 2131166917;
    private static final int RES_DIMEN_PX20 = 2131167061;
    private static final int RES_DIMEN_PX22 = 2131167083;
    private static final int RES_DIMEN_PX24 = 2131167105;
    private static final int RES_DIMEN_PX25 = 2131167116;
    private static final int RES_DIMEN_PX28 = 2131167149;
    private static final int RES_DIMEN_PX30 = 2131167172;
    private static final int RES_DIMEN_PX31 = 2131167183;
    private static final int RES_DIMEN_PX35 = 2131167227;
    private static final int RES_DIMEN_PX40 = 2131167283;
    private static final int RES_DIMEN_PX46 = 2131167349;
    private static final int RES_DIMEN_PX64 = 2131167549;
    private static final int RES_DIMEN_PX70 = 2131167616;
    private static final int RES_DIMEN_PX650 = 2131167561;

    private static final int RES_DRAWABLE_BUTTON_COMMON = 2131230856;
    private static final int RES_DRAWABLE_CELL_BACKGROUND = 2131230858;
    private static final int RES_DRAWABLE_DIALOG_BACKGROUND = 2131230886;
    private static final int RES_DRAWABLE_ICON_BACK = 2131231008;
    private static final int RES_DRAWABLE_ICON_CLOSE = 2131231010;
    private static final int RES_DRAWABLE_ICON_COMMENT_BUBBLE = 2131231141;
    private static final int RES_DRAWABLE_ICON_LIKE = 2131231017;
    private static final int RES_DRAWABLE_TAB_ROUND_BACKGROUND = 2131231134;
    private static final int RES_ATTR_TAB_BAR_SELECTED = 2130969777;
    private static final int RES_COLOR_TEXT = 2131100509;
    private static final int RES_COLOR_SUB_TEXT = 2131100483;

    /**
     * Horizontal row pinned to the right edge, holding the round nav button followed by the
     * fixed-width panel.
     */
    private final LinearLayout drawer;
    private final LinearLayout panel;
    private final TextView title;
    private final TextView hotTab;
    private final TextView newTab;
    private final TextView status;
    private final LinearLayout list;
    /**
     * Swapped between the close and back icons by updateTabs, matching what handleBack will do on
     * a press.
     */
    private final ImageView navIcon;
    // Incremented per request; responses carrying an older token are ignored.
    private int requestToken;
    /**
     * Id of the current video; a value of 0 or below blocks every comment and reply load.
     */
    private long aid;
    /**
     * Used only to build the Referer header; when null or empty, no Referer is sent.
     */
    private String bvid;
    /**
     * True while the newest tab is selected; it is kept through reply mode so going back reloads
     * the same tab.
     */
    private boolean latest;
    /**
     * True while a reply list is loading or shown; it hides the tabs and turns the nav button into
     * a back button.
     */
    private boolean repliesMode;

    public PlayerCommentPanel(Context context) {
        this(context, null);
    }

    public PlayerCommentPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerCommentPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts hidden until showPanel. Being clickable and focusable lets the transparent area
        // around the drawer take taps and focus instead of the views beneath.
        setVisibility(GONE);
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(Color.TRANSPARENT);

        drawer = new LinearLayout(context);
        drawer.setOrientation(LinearLayout.HORIZONTAL);
        drawer.setGravity(Gravity.RIGHT);
        addView(drawer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));

        FrameLayout navButton = new FrameLayout(context);
        navButton.setBackgroundResource(RES_DRAWABLE_BUTTON_COMMON);
        navButton.setFocusable(true);
        navButton.setClickable(true);
        LinearLayout.LayoutParams navLp = new LinearLayout.LayoutParams(px(RES_DIMEN_PX70), px(RES_DIMEN_PX70));
        int navMargin = px(RES_DIMEN_PX40);
        navLp.setMargins(navMargin, navMargin, navMargin, navMargin);
        drawer.addView(navButton, navLp);
        navIcon = new ImageView(context);
        navIcon.setImageResource(RES_DRAWABLE_ICON_CLOSE);
        int navIconPad = px(RES_DIMEN_PX18);
        navIcon.setPadding(navIconPad, navIconPad, navIconPad, navIconPad);
        navButton.addView(navIcon, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Same action as the back key: from replies it returns to the comment list, otherwise it
        // closes the panel.
        navButton.setOnClickListener(unused -> handleBack());

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int panelPad = px(RES_DIMEN_PX24);
        panel.setPadding(panelPad, panelPad, panelPad, panelPad);
        panel.setBackgroundResource(RES_DRAWABLE_DIALOG_BACKGROUND);
        drawer.addView(panel, new LinearLayout.LayoutParams(px(RES_DIMEN_PX650), LayoutParams.MATCH_PARENT));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setOrientation(LinearLayout.HORIZONTAL);
        panel.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px(RES_DIMEN_PX64)));

        title = new TextView(context);
        title.setText("评论");
        title.setTextColor(color(RES_COLOR_TEXT));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(RES_DIMEN_PX40));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        hotTab = makeTab("热门");
        newTab = makeTab("最新");
        header.addView(hotTab);
        header.addView(newTab);

        status = new TextView(context);
        status.setTextColor(color(RES_COLOR_SUB_TEXT));
        status.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(RES_DIMEN_PX25));
        int statusPad = px(RES_DIMEN_PX12);
        status.setPadding(0, statusPad, 0, statusPad);
        panel.addView(status, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(context);
        // The scroll view is not focusable, so D-pad focus moves between the comment rows inside
        // it.
        scrollView.setFillViewport(false);
        scrollView.setFocusable(false);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the list all the height the header and status line
        // leave.
        panel.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // Tab clicks always reload from the first page, even when that tab is already selected.
        hotTab.setOnClickListener(unused -> loadComments(false));
        newTab.setOnClickListener(unused -> loadComments(true));
    }

    /**
     * Resets to the hot tab outside reply mode and slides the panel in before the request, so the
     * loading status is visible while it runs.
     */
    public void showForVideo(long aid, String bvid) {
        this.aid = aid;
        this.bvid = bvid;
        latest = false;
        repliesMode = false;
        updateTabs();
        showPanel();
        hotTab.requestFocus();
        if (aid <= 0) {
            // Bumped so a response still in flight for the previous video is discarded.
            requestToken++;
            clearList("当前视频没有可用 aid，无法读取评论");
            return;
        }
        loadComments(false);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hidePanel() {
        // With no width there is no distance to slide, so the panel is hidden at once.
        if (getWidth() <= 0) {
            setVisibility(GONE);
            return;
        }
        animate().setListener(null);
        animate().translationX(getWidth()).alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                setTranslationX(0f);
                setAlpha(1f);
                animate().setListener(null);
            }
        });
    }

    /**
     * Returns true when it handled the back action. In reply mode it reloads the top-level list
     * for the last selected tab; otherwise it hides the panel. Returns false when the panel isn't
     * showing, so the caller can handle back itself.
     */
    public boolean handleBack() {
        if (!isShowing()) {
            return false;
        }
        if (repliesMode) {
            loadComments(latest);
            return true;
        }
        hidePanel();
        return true;
    }

    /**
     * Fetches the first 20 top-level comments. Newest uses the reply/main endpoint with mode=2 and
     * next=0, and hot uses the reply endpoint with sort=1 and pn=1. For example, aid 42 with
     * newest true requests /x/v2/reply/main?type=1&oid=42&mode=2&next=0&ps=20 plus the fixed
     * trailing parameters.
     */
    private void loadComments(boolean newest) {
        if (aid <= 0) {
            clearList("当前视频没有可用 aid，无法读取评论");
            return;
        }
        latest = newest;
        repliesMode = false;
        updateTabs();
        // Pre-increment: this request takes the new value, so the token of every earlier request
        // stops matching.
        int token = ++requestToken;
        clearList("评论加载中...");
        String url = latest
                ? NetworkManager.baseUrl() + "/x/v2/reply/main?type=1&oid=" + aid
                + "&mode=2&next=0&ps=20&plat=1&web_location=1315875"
                : NetworkManager.baseUrl() + "/x/v2/reply?type=1&oid=" + aid
                + "&sort=1&pn=1&ps=20&nohot=1";
        loadUrl(token, url, false, 0);
    }

    /**
     * Shows up to 20 replies to one root comment. It does nothing if either id is 0 or below,
     * which leaves the current list as it is. latest is left untouched so back returns to the same
     * tab.
     */
    private void loadReplies(long rootId) {
        if (aid <= 0 || rootId <= 0) {
            return;
        }
        repliesMode = true;
        updateTabs();
        int token = ++requestToken;
        clearList("回复加载中...");
        String url = NetworkManager.baseUrl() + "/x/v2/reply/reply?type=1&oid=" + aid + "&root=" + rootId + "&pn=1&ps=20";
        loadUrl(token, url, true, rootId);
    }

    /**
     * Runs the network call and JSON parsing on a new thread for each request. Both success and
     * failure are posted to the UI thread, where the token check drops superseded requests. Any
     * Throwable, including a JSONException for a non-JSON body, becomes a failure message, with
     * the exception text appended when it has one.
     */
    private void loadUrl(int token, String url, boolean replyMode, long rootId) {
        new Thread(() -> {
            try {
                String body = httpGet(url);
                JSONObject json = new JSONObject(body);
                post(() -> {
                    if (token == requestToken) {
                        renderJson(json, replyMode, rootId);
                    }
                });
            } catch (Throwable t) {
                post(() -> {
                    if (token == requestToken) {
                        String message = t.getMessage();
                        clearList(TextUtils.isEmpty(message) ? "评论加载失败" : "评论加载失败：" + message);
                    }
                });
            }
        }, "bbll-comments").start();
    }

    private void renderJson(JSONObject json, boolean replyMode, long rootId) {
        // A non-zero code shows the server's message. A missing data object or an empty or missing
        // replies array shows an empty-state message instead.
        if (json.optInt("code", 0) != 0) {
            clearList(json.optString("message", "评论加载失败"));
            return;
        }
        JSONObject data = json.optJSONObject("data");
        JSONArray replies = data == null ? null : data.optJSONArray("replies");
        if (replies == null || replies.length() == 0) {
            clearList(replyMode ? "暂无回复" : "暂无评论");
            return;
        }

        // The status line is hidden only on this path, where at least one reply exists.
        list.removeAllViews();
        status.setVisibility(GONE);
        title.setText(replyMode ? "评论回复" : "评论");
        updateTabs();

        for (int i = 0; i < replies.length(); i++) {
            JSONObject item = replies.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // Rows built from a reply list get showReplies false, so replies to replies cannot be
            // opened.
            list.addView(makeCommentItem(item, !replyMode));
        }

        View first = list.getChildAt(0);
        // Null when every array item was skipped as a non-object. Otherwise focus moves to the
        // first row so D-pad users can scroll the list at once.
        if (first != null) {
            first.requestFocus();
        }
    }

    /**
     * Builds one focusable row with a bold user name, the message text or an empty-comment
     * placeholder, and the like and reply counts. A missing member or content object falls back to
     * a default name or empty text, and missing counts fall back to 0.
     */
    private View makeCommentItem(JSONObject item, boolean showReplies) {
        Context context = getContext();

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(18);
        int smallPad = dp(14);
        row.setPadding(pad, smallPad, pad, smallPad);
        row.setFocusable(true);
        row.setClickable(true);
        row.setBackgroundResource(RES_DRAWABLE_CELL_BACKGROUND);
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowLp.setMargins(0, 0, 0, px(RES_DIMEN_PX12));
        row.setLayoutParams(rowLp);

        JSONObject member = item.optJSONObject("member");
        String name = member == null ? "用户" : member.optString("uname", "用户");
        JSONObject content = item.optJSONObject("content");
        String text = content == null ? "" : content.optString("message", "");
        int likeCount = item.optInt("like", 0);
        int replyCount = item.optInt("rcount", 0);

        TextView nameView = new TextView(context);
        nameView.setText(name);
        nameView.setTextColor(color(RES_COLOR_TEXT));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(RES_DIMEN_PX22));
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(nameView);

        TextView textView = new TextView(context);
        textView.setText(TextUtils.isEmpty(text) ? "[空评论]" : text);
        textView.setTextColor(color(RES_COLOR_TEXT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(RES_DIMEN_PX31));
        textView.setLineSpacing(0, 1.12f);
        int textPad = px(RES_DIMEN_PX12);
        textView.setPadding(0, textPad, 0, textPad);
        row.addView(textView);

        LinearLayout meta = new LinearLayout(context);
        meta.setGravity(Gravity.CENTER_VERTICAL);
        meta.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(meta, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        meta.addView(makeMetaIcon(RES_DRAWABLE_ICON_LIKE));
        meta.addView(makeMetaText(String.valueOf(likeCount)));
        meta.addView(makeMetaIcon(RES_DRAWABLE_ICON_COMMENT_BUBBLE));
        meta.addView(makeMetaText(String.valueOf(replyCount)));

        // Only top-level rows with at least one reply get a click handler. A missing rpid reads as
        // 0, which loadReplies ignores.
        if (showReplies && replyCount > 0) {
            row.setOnClickListener(unused -> loadReplies(item.optLong("rpid", 0)));
        }
        return row;
    }

    /**
     * Builds a rounded, focusable tab; setTabSelected later replaces its text color.
     */
    private TextView makeTab(String label) {
        TextView tab = new TextView(getContext());
        tab.setText(label);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(RES_DIMEN_PX35));
        tab.setTextColor(color(RES_COLOR_TEXT));
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setFocusable(true);
        tab.setClickable(true);
        int pad = px(RES_DIMEN_PX20);
        tab.setPadding(pad, 0, pad, 0);
        tab.setBackgroundResource(RES_DRAWABLE_TAB_ROUND_BACKGROUND);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, px(RES_DIMEN_PX46));
        lp.setMargins(px(RES_DIMEN_PX14), 0, 0, 0);
        tab.setLayoutParams(lp);
        return tab;
    }

    private ImageView makeMetaIcon(int iconRes) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(iconRes);
        icon.setColorFilter(color(RES_COLOR_SUB_TEXT));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px(RES_DIMEN_PX28), px(RES_DIMEN_PX28));
        lp.setMargins(px(RES_DIMEN_PX8), 0, px(RES_DIMEN_PX8), 0);
        icon.setLayoutParams(lp);
        return icon;
    }

    private TextView makeMetaText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color(RES_COLOR_SUB_TEXT));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(RES_DIMEN_PX22));
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    /**
     * Derives the header from repliesMode and latest. Outside reply mode both tabs show and
     * exactly one is selected; in reply mode both are hidden and unselected.
     */
    private void updateTabs() {
        title.setText(repliesMode ? "评论回复" : "评论");
        navIcon.setImageResource(repliesMode ? RES_DRAWABLE_ICON_BACK : RES_DRAWABLE_ICON_CLOSE);
        hotTab.setVisibility(repliesMode ? GONE : VISIBLE);
        newTab.setVisibility(repliesMode ? GONE : VISIBLE);
        setTabSelected(hotTab, !latest && !repliesMode);
        setTabSelected(newTab, latest && !repliesMode);
    }

    /**
     * A selected tab takes the theme's tab-bar color, or the normal text color when the theme
     * lacks that attribute.
     */
    private void setTabSelected(TextView tab, boolean selected) {
        tab.setSelected(selected);
        tab.setTextColor(selected ? themeColor(RES_ATTR_TAB_BAR_SELECTED, RES_COLOR_TEXT) : color(RES_COLOR_TEXT));
    }

    /**
     * Empties the list and shows message in the status line; used for the loading, error and empty
     * states.
     */
    private void clearList(String message) {
        list.removeAllViews();
        status.setText(message);
        status.setVisibility(VISIBLE);
        title.setText(repliesMode ? "评论回复" : "评论");
        updateTabs();
    }

    private void setFocusableBackground(View view, boolean focused) {
        view.setBackground(makeRound(focused ? Color.WHITE : 0xFF252525, dp(12)));
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(focused ? Color.BLACK : Color.WHITE);
        }
        view.setOnFocusChangeListener((v, hasFocus) -> {
            v.setBackground(makeRound(hasFocus ? Color.WHITE : 0xFF252525, dp(12)));
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(hasFocus ? Color.BLACK : Color.WHITE);
            }
        });
    }

    private GradientDrawable makeRound(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Slides in from the right while fading in. Alpha is set to 0 before the width check, so
     * nothing shows at full opacity while it waits for layout.
     */
    private void showPanel() {
        // Removes a pending hide listener so an unfinished hide animation can't set the panel GONE
        // after it has been shown again.
        animate().setListener(null);
        setVisibility(VISIBLE);
        bringToFront();
        setAlpha(0f);
        int width = getWidth();
        if (width <= 0) {
            // Not laid out yet; retry once a width is known.
            post(this::showPanel);
            return;
        }
        setTranslationX(width);
        animate().translationX(0f).alpha(1f).setListener(null);
    }

    /**
     * Blocking GET with 10-second connect and read timeouts, browser-like headers, and a Referer
     * built from the URL-encoded bvid when one is set.
     */
    private String httpGet(String address) throws Exception {
        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
                + "(KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36");
        connection.setRequestProperty("Origin", "https://www.bilibili.com");
        connection.setRequestProperty("Cookie", "buvid3=AAAAAAAA-BBBB-CCCC-DDDD-EEEEEEEEEEEE00000infoc; b_nut=1780750000");
        if (!TextUtils.isEmpty(bvid)) {
            connection.setRequestProperty("Referer", "https://www.bilibili.com/video/" + URLEncoder.encode(bvid, "UTF-8"));
        }
        // For status 400 or above it reads the error stream, so the server's error body still
        // reaches the JSON parser. A null stream throws after disconnecting.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            connection.disconnect();
            throw new IllegalStateException("empty response");
        }
        // The body is decoded as UTF-8, and the finally block closes the stream and the connection
        // even when reading fails.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    /**
     * Converts dp to pixels and truncates; for example, 18 dp at density 2.0 gives 36.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * getDimensionPixelSize rounds the dimension and keeps any non-zero size at least one pixel.
     */
    private int px(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    private int color(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * Resolves a theme attribute to a color. A reference to a resource is looked up as a color, an
     * inline color value is returned from data, and an unresolved attribute falls back to
     * fallbackColorRes.
     */
    private int themeColor(int attrId, int fallbackColorRes) {
        TypedValue value = new TypedValue();
        if (!getContext().getTheme().resolveAttribute(attrId, value, true)) {
            return color(fallbackColorRes);
        }
        if (value.resourceId != 0) {
            return color(value.resourceId);
        }
        return value.data;
    }
}
