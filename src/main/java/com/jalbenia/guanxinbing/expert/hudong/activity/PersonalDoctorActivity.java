/*
 * Shows a doctor's list of patient chats, loaded over HTTP together with a count of new patients,
 * under two header rows: a search entry row and a new-patient badge row. Chat entries are
 * filtered, given a sort letter and kept in sourceDateList, newest first. sourceDateList backs the
 * main adapter, and a search overlay filters the same list into searchDataList. Pull-down, the
 * refresh broadcast, returning from a child screen and the tab callback all reload data. After
 * each change the activity broadcasts whether the patient indicator should be shown or hidden,
 * using newPatientNum and the badge text.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.MatchSearch;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.MyApplication;
import com.jalbenia.guanxinbing.expert.hudong.bean.ChatObject;
import com.jalbenia.guanxinbing.expert.hudong.bean.NewOrder;
import com.jalbenia.guanxinbing.expert.hudong.utils.CharacterParser;
import com.jalbenia.guanxinbing.expert.hudong.utils.PersonalDoctorAdapter;
import com.jalbenia.guanxinbing.expert.hudong.utils.SideBar;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.util.AppConst;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.view.BadgeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDoctorActivity extends BaseActivity implements
        MyApplication.OnTabClickListener {

    /**
     * In the item click handler, list position 2 opens the new-patient screen, and positions from
     * 3 upward map to adapter row (position - 3).
     */
    private PullToRefreshListView listChat;
    private PersonalDoctorAdapter adapter;
    private View header;
    /**
     * Master list of chat entries; it is the same list object handed to `adapter`, so clearing or
     * adding to it and then calling notifyDataSetChanged is how the main list updates.
     */
    private List<ChatObject> sourceDateList;
    /**
     * Set true when a chat-list request starts, and false on failure or on a success that passes
     * the login check.
     */
    private boolean isLoading;
    private TextView dialog;
    private SideBar sideBar;
    /**
     * Entry most recently opened from either list; onActivityResult matches its userId to mark
     * that chat as read.
     */
    private ChatObject chatNow;
    private ReceiveTimeComparator receiveTimeComparator;
    private BadgeView newPatient;
    private InputMethodManager im;
    private ListView listSearch;
    /**
     * Subset of sourceDateList backing the search list's adapter, rebuilt by searchEngine on every
     * text change.
     */
    private List<ChatObject> searchDataList;
    private CharacterParser characterParser;

    /**
     * New-patient count from the last non-null new-patient response, or from the "size" extra
     * returned by the new-patient screen; hide broadcasts are sent only while it is 0.
     */
    private int newPatientNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_doctor);
        ViewUtils.inject(this);
        setTitle(getResources().getString(R.string.patient));

        im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The loading layout stays up until the first chat-list response dismisses it.
        showLoadingLayout();

          IntentFilter filter = new IntentFilter();
        filter.addAction(SystemUtils.getInstance().ACTION_REFRESH_PATIENT);
        // Registered here and unregistered in onDestroy, so refresh broadcasts reach this screen
        // only while it exists.
        registerReceiver(mRefreshBroadcastReceiver, filter);

        listChat = (PullToRefreshListView) findViewById(R.id.list_chat);
        // A zero (transparent) cache colour hint keeps the list background from being painted
        // solid while it scrolls.
        listChat.getRefreshableView().setCacheColorHint(0);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        characterParser = new CharacterParser();
        receiveTimeComparator = new ReceiveTimeComparator();
        sourceDateList = new ArrayList<>();
        searchDataList = new ArrayList<>();
        // The adapter shares sourceDateList, so no copy needs to be kept in sync.
        adapter = new PersonalDoctorAdapter(getApplicationContext(),
                R.layout.list_chat_item_personal_doctor, sourceDateList);
        header = View.inflate(getApplicationContext(),
                R.layout.header_personal_doctor, null);
        View editer = View.inflate(getApplicationContext(),
                R.layout.view_edit_header, null);
        newPatient = (BadgeView) header.findViewById(R.id.badgeView);

        // Header order matters: the search row is added before the badge row, which fixes the
        // position offsets used in the click handler.
        listChat.getRefreshableView().addHeaderView(editer);
        listChat.getRefreshableView().addHeaderView(header);
        listChat.setAdapter(adapter);

        // Initial load of type-1 chats; the true flag clears any existing rows first.
        getChatObject(true, uid, 1);

        listChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == 2) {
                    // 新患者
                    Intent intent = new Intent(PersonalDoctorActivity.this,
                            NewPatientActivity.class);
                    startActivityForResult(intent, AppConst.REQUEST_NEW_PATIENT);
                } else if (position > 2) {
                    // 问诊订单
                    chatNow = adapter.getItem(position - 3);
                    Intent intent = new Intent(PersonalDoctorActivity.this,
                            ChatToPatientDetailActivity.class);
                    String patientname = adapter.getItem(position - 3).pair_user_info.true_name;
                    String patientId = adapter.getItem(position - 3).last_chat_info.uid_from;
                    // The patient is whichever side of the last message is not this user. For
                    // example, with uid "7" and a last message from "7" to "12", patientid becomes
                    // "12"; if the message came from "12", uid_from is used.
                    if (uid.equals(patientId)) {
                        patientId = "" + adapter.getItem(position - 3).last_chat_info.uid_to;
                    } else {
                        patientId = "" + adapter.getItem(position - 3).last_chat_info.uid_from;
                    }
                    intent.putExtra("patientid", "" + patientId);
                    intent.putExtra("patientname", patientname);
                    // "1" matches the chat_type requested in getChatObject.
                    intent.putExtra("chat_type", "1");
                    intent.putExtra("server_flag", adapter.getItem(position - 3).serverFlag);
                    // The result comes back as REQUEST_FROM_PATIENT, which onActivityResult uses
                    // to clear this chat's unread count.
                    startActivityForResult(intent, AppConst.REQUEST_FROM_PATIENT);
                }

            }
        });

        // Bitmap loading through bitmapUtils pauses while the list is scrolling and while it is
        // flinging.
        listChat.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
                true, true));

        listChat.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 列表刷新：下拉
                getChatObject(true, uid, 1);
                // Pull-down reloads both the chat list and the new-patient count.
                getNewPatient();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 列表刷新：上拉
                if (!isLoading) {
                }
            }
        });

        final EditText layout_search_edit = (EditText) findViewById(R.id.layout_search_edit);
        layout_search_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the search field has text.
                if (s.toString().length() > 0) {
                    findViewById(R.id.layout_search_clear).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_search_clear).setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // listSearch is assigned further down; this still works because the watcher fires
                // only on text edits made after onCreate has finished.
                searchEngine(s.toString());
                ((BaseAdapter) listSearch.getAdapter()).notifyDataSetChanged();
            }
        });

        listSearch = (ListView) findViewById(R.id.list_search);
        final PersonalDoctorAdapter search_adapter = new PersonalDoctorAdapter(
                getApplicationContext(), R.layout.list_chat_item_personal_doctor,
                searchDataList);
        listSearch.setAdapter(search_adapter);

        // Tapping the search header row swaps the title bar for the search bar, focuses the field
        // and asks for the soft keyboard.
        editer.findViewById(R.id.layout_edit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_title).setVisibility(View.GONE);
                        layout_search_edit.requestFocus();
                        im.showSoftInput(layout_search_edit,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                });

        findViewById(R.id.button_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.layout_search).setVisibility(View.GONE);
                        findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
                        // Clearing the text fires the watcher, which empties searchDataList and
                        // hides the no-result view, because blank text skips matching.
                        layout_search_edit.setText("");
                        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                        im.hideSoftInputFromWindow(
                                layout_search_edit.getWindowToken(), 2);
                    }
                });

        listSearch.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in the search list's scroll state hides the keyboard, so results are
                // not covered while scrolling.
                if (im.isActive()) {
                    im.hideSoftInputFromWindow(view.getWindowToken(), 2);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        findViewById(R.id.layout_search_clear).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout_search_edit.setText("");
                    }
                });

        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The search list has no header views, so position indexes search_adapter
                // directly.
                chatNow = search_adapter.getItem(position);
                Intent intent = new Intent(PersonalDoctorActivity.this,
                        ChatToPatientDetailActivity.class);
                String patientname = search_adapter.getItem(position).pair_user_info.true_name;
                String patientId = search_adapter.getItem(position).last_chat_info.uid_from;
                // Same rule as the main list: the counterpart of the last message is the patient.
                if (uid.equals(patientId)) {
                    patientId = "" + search_adapter.getItem(position).last_chat_info.uid_to;
                } else {
                    patientId = "" + search_adapter.getItem(position).last_chat_info.uid_from;
                }
                intent.putExtra("patientid", "" + patientId);
                intent.putExtra("patientname", patientname);
                intent.putExtra("chat_type", "1");
                intent.putExtra("server_flag", search_adapter.getItem(position).serverFlag);
                startActivityForResult(intent, AppConst.REQUEST_FROM_PATIENT);

                // After opening a chat, search mode is closed the same way the cancel button
                // closes it.
                findViewById(R.id.layout_search).setVisibility(View.GONE);
                findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
                layout_search_edit.setText("");
                im.hideSoftInputFromWindow(
                        layout_search_edit.getWindowToken(), 2);

            }
        });

        // Returning true consumes every touch, so taps on the no-result overlay never reach the
        // views beneath it.
        findViewById(R.id.layout_search_no_result).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

        getNewPatient();

        MyApplication application = (MyApplication) getApplication();
        application.setOnTabClickListener(this);
    }

    /**
     * 获取新患者的
     */

    private void getNewPatient() {
        // The doc_id placeholder is filled from uid; the query asks for rows from 0 with row=10.
        String url = "http://api.example:52106"
                + "/public/index.php/api/private/new-patient-list?doc_id={0}&start=0&row=10";
        try {
            // MessageFormat replaces {0} with the URL-encoded uid, and a null uid becomes an empty
            // value. If encoding throws, the URL keeps its literal placeholder.
            url = MessageFormat.format(
                    url,
                    uid == null ? "" : URLEncoder.encode(
                            uid,
                            "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Version and session parameters are appended only after formatting, so they are not run
        // through MessageFormat.
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);

        // 20-second timeout; a cache expiry of 0 makes every GET go to the server instead of
        // reusing a cached reply.
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response is parsed only when checkLoginStatus accepts it.
                if (checkLoginStatus(PersonalDoctorActivity.this, responseInfo.result)) {
                    List<NewOrder> tempList = AnalysisJsonUtil.getInstance().getNewPatientOrder(responseInfo.result);

                    if (tempList != null) {
                        // The count is updated only for a non-null list. A count of 0 changes
                        // neither the badge nor the broadcast, so an earlier badge value stays on
                        // screen.
                        newPatientNum = tempList.size();
                        if (newPatientNum != 0) {
                            newPatient.setBadgeText("" + newPatientNum);

                            // A non-zero count dismisses the error layout that getChatObject shows
                            // when there are no chat entries and no new patients.
                            dismissErrorLayout();
                            Intent intent = new Intent();
                            intent.setAction(SystemUtils.getInstance().ACTION_DISPLAY_PATIENT);
                            sendBroadcast(intent);
                        }
                    }
                }

            }

            // On failure, newPatientNum and the badge keep their previous values.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });

    }

    /**
     * Rebuilds searchDataList from sourceDateList for query msg. A query that is blank after
     * trimming leaves the list empty and hides the no-result view. Otherwise an entry matches if
     * true_name contains the untrimmed msg or passes MatchSearch's up-letter or pinyin test. The
     * caller must notify the search adapter afterward.
     */
    public void searchEngine(String msg) {
        searchDataList.clear();
        if (msg.trim().equals("")) {
            findViewById(R.id.layout_search_no_result).setVisibility(View.GONE);
        } else {
            for (ChatObject chat : sourceDateList) {
                if (chat.pair_user_info.true_name.contains(msg) || MatchSearch.containsUpLetters(chat.pair_user_info.true_name, msg) || MatchSearch.containsPinyin(chat.pair_user_info.true_name, msg)) {
                    searchDataList.add(chat);
                }
            }
            // The no-result overlay appears only for a non-blank query that matched nothing.
            if (searchDataList.size() == 0) {
                findViewById(R.id.layout_search_no_result).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_search_no_result).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and both branches end by notifying the main adapter.
        if (resultCode == RESULT_OK) {
            if (requestCode == AppConst.REQUEST_FROM_PATIENT) {
                // Zeroes the unread count of every entry with chatNow's userId, then checks
                // whether any entry still has unread messages. The check runs after the reset, so
                // the chat just opened counts as read.
                boolean isReadAll = true;
                for (ChatObject chat : sourceDateList) {
                    if (chat.userId.equals(chatNow.userId)) {
                        chat.unread_num = "0";
                    }
                    if (!chat.unread_num.equals("0")) {
                        isReadAll = false;
                    }
                }
                // Hide is broadcast only when no chat has unread messages and there are no new
                // patients.
                if (isReadAll && newPatientNum == 0) {
                    Intent intent = new Intent();
                    intent.setAction(SystemUtils.getInstance().ACTION_HIDE_PATIENT);
                    sendBroadcast(intent);
                }
            } else if (requestCode == AppConst.REQUEST_NEW_PATIENT) {
                // 新患者返回
                LogUtils.d("请求：" + "REQUEST_NEW_PATIENT");
                // -1 is the default when the "size" extra is absent, in which case the previous
                // count and badge are kept.
                int size = data.getIntExtra("size", -1);
                if (size != -1) {
                    newPatientNum = size;
                    newPatient.setBadgeText("" + newPatientNum);
                }
                boolean isReadAll = true;
                for (ChatObject chat : sourceDateList) {
                    // Here an empty unread string counts as read and other values are parsed as
                    // integers. The branch above treats any string other than "0" as unread.
                    if (!chat.unread_num.equals("") && Integer.valueOf(chat.unread_num) > 0) {
                        isReadAll = false;
                        break;
                    }
                }
                if ((newPatientNum == 0 && isReadAll)) {
                    Intent intent = new Intent();
                    intent.setAction(SystemUtils.getInstance().ACTION_HIDE_PATIENT);
                    sendBroadcast(intent);
                }
                // Returning from the new-patient screen always reloads the chat list.
                getChatObject(true, uid, 1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * ref true clears sourceDateList before the request and again when a valid response arrives,
     * so the response replaces the list instead of being appended to it. Every call in this class
     * passes true, uid and 1.
     */
    private void getChatObject(final boolean ref, String userId,
                               final int chatType) {
        String url = "http://api.example:52106" + "/public/index.php/api/chat/chat-pair-list?user_id={0}&chat_type={1}";
        if (ref) {
            sourceDateList.clear();
        }

        // chatType is formatted by MessageFormat's number rules: 1 becomes "1", but a value such
        // as 1000 would become "1,000".
        try {
            url = MessageFormat.format(
                    url,
                    userId == null ? "" : URLEncoder.encode(userId,
                            "UTF-8"), chatType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                        isLoading = true;
                        if (sourceDateList.size() == 0) {
                        }
                        // Each request start shows the loading layout and hides any earlier error
                        // layout.
                        showLoadingLayout();
                        dismissErrorLayout();
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (checkLoginStatus(PersonalDoctorActivity.this, responseInfo.result)) {
                            if (ref) {
                                // Cleared again when the response arrives, so only this response's
                                // rows end up in the list.
                                sourceDateList.clear();
                            }
                            // Stops the pull-to-refresh spinner whichever way the request was
                            // started.
                            listChat.onRefreshComplete();
                            isLoading = false;
                            dismissLoadingLayout();
                            List<ChatObject> tempList = getChatObject(responseInfo.result);

                            boolean hasNewMsg = false;
                            // && binds tighter than ||, so this reads (tempList non-null and
                            // non-empty) || newPatientNum != 0. For example, with tempList null
                            // and newPatientNum 3, the branch is entered with an empty list, size
                            // stays 0, and no error layout is shown.
                            if (tempList != null && tempList.size() != 0 || newPatientNum != 0) {
                                // 只有新患者时按空列表处理
                                if (tempList == null) {
                                    tempList = new ArrayList<>();
                                }
                                // size starts at the parsed count and is decremented for each
                                // skipped entry, so it ends as the number of entries added.
                                int size = tempList.size();
                                for (ChatObject chat : tempList) {
                                    // Unread counts are checked before filtering, so entries
                                    // skipped below can still set hasNewMsg.
                                    if (!chat.unread_num.equals("0")) {
                                        hasNewMsg = true;
                                    }
                                    // Entries whose counterpart is missing, or whose user_type
                                    // contains the doctor or expert labels, "1" or "2", are
                                    // skipped and never shown.
                                    if (chat.pair_user_info == null || chat.pair_user_info.user_type.contains("医生") || chat.pair_user_info.user_type.contains("专家") || chat.pair_user_info.user_type.contains("1")
                                            || chat.pair_user_info.user_type.contains("2")) {
                                        size--;
                                        continue;
                                    }
                                    if (chat.pair_user_info == null) {
                                        size--;
                                        continue;
                                    }
                                    if (chat.last_chat_info == null) {
                                        size--;
                                        continue;
                                    }
                                    // The sort letter is the upper-cased first character of the
                                    // converted name when it is A–Z, and "#" otherwise. A result
                                    // starting with "l" gives "L"; an empty result or one starting
                                    // with a digit gives "#".
                                    String pinyin = characterParser.getSelling(chat.pair_user_info.true_name);

                                    if (pinyin.length() == 0 || pinyin.trim().length() == 0
                                            || pinyin.trim().equals("")) {
                                        chat.sortLetters = "#";
                                    } else {
                                        String sortString = pinyin.substring(0, 1)
                                                .toUpperCase();
                                        if (sortString.matches("[A-Z]")) {
                                            chat.sortLetters = sortString.toUpperCase();
                                        } else {
                                            chat.sortLetters = "#";
                                        }
                                    }

                                    sourceDateList.add(chat);
                                    if (chat.last_chat_info.read_flag.equals("0")) {
                                    }
                                    // The list is re-sorted after every add, newest add_time
                                    // first, so it is ordered once the loop ends.
                                    Collections.sort(sourceDateList,
                                            receiveTimeComparator);
                                    adapter.notifyDataSetChanged();

                                }
                                // The no-result layout appears only when no entry was kept and
                                // there are no new patients.
                                if (size <= 0 && newPatientNum == 0) {
                                    showErrorLayout(R.drawable.icon_smile,
                                            getString(R.string.no_result), null);
                                    adapter.notifyDataSetChanged();
                                }
                                // The side bar is shown only when there is at least one row.
                                if (sourceDateList.size() == 0) {
                                    sideBar.setVisibility(View.GONE);
                                } else {
                                    sideBar.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showErrorLayout(R.drawable.icon_smile,
                                        getString(R.string.no_result), null);
                            }
                            // If any chat has unread messages, display is broadcast. Otherwise the
                            // badge text decides: empty or "0" hides the indicator, and any other
                            // value displays it.
                            Intent intent = new Intent();
                            if (hasNewMsg) {
                                intent.setAction(SystemUtils.getInstance().ACTION_DISPLAY_PATIENT);
                            } else {
                                if (newPatient.getText().toString().equals("") || newPatient.getText().toString().equals("0")) {
                                    intent.setAction(SystemUtils.getInstance().ACTION_HIDE_PATIENT);
                                } else {
                                    intent.setAction(SystemUtils.getInstance().ACTION_DISPLAY_PATIENT);
                                }
                            }
                            sendBroadcast(intent);

                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the spinner stops and a retry layout is shown; its click
                        // reloads the list from scratch.
                        listChat.onRefreshComplete();
                        isLoading = false;
                        // 请求聊天列表失败

                        showNetOrSystemErrorLayout(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissErrorLayout();
                                showLoadingLayout();
                                getChatObject(true, uid, 1);
                            }
                        });

                    }
                });

    }

    /**
     * Parses a chat-list response. Any "code" other than "0" shows the load-error layout with a
     * retry button. Code "-1" returns null. Otherwise the "data" array is converted by Gson into
     * ChatObject entries. A JSON error, such as a missing "code" or "data", leaves data null, so
     * the method returns null.
     */
    public List<ChatObject> getChatObject(String result) {
        JSONObject jsons = null;
        ArrayList list = null;
        String data = null;
        try {
            jsons = new JSONObject(result);

            String code = jsons.getString("code");
            if (!code.equals("0")) {
                showErrorLayout(R.drawable.icon_error4,
                        getString(R.string.common_loading_error),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissErrorLayout();
                                showLoadingLayout();
                                getChatObject(true, uid, 1);
                            }
                        });
            }

            // Codes other than "0" and "-1" still go on to parse "data" after the error layout is
            // shown.
            if (code.equals("-1")) {
                return list;
            }

            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsons != null && data != null) {
            Gson gson = new Gson();
            list = gson.fromJson(data,
                    new TypeToken<ArrayList<ChatObject>>() {
                    }.getType());
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        if (mRefreshBroadcastReceiver != null) {
            unregisterReceiver(mRefreshBroadcastReceiver);
        }
    }

    /**
     * Reloads the chat list on the refresh action. Separately, any intent carrying a "num" string
     * extra sets the badge text through Integer.valueOf, so "05" shows "5". newPatientNum is not
     * changed, but getChatObject's show/hide decision reads the badge text.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(SystemUtils.getInstance().ACTION_REFRESH_PATIENT)) {
                getChatObject(true, uid, 1);
            }
            String num = intent.getStringExtra("num");
            if (num != null) {
                newPatient.setBadgeText("" + Integer.valueOf(num));
            }
        }
    };

    /**
     * Tab callback: it reloads the chat list and the new-patient count only when tab 2 is
     * selected, no chat rows are loaded and the new-patient count is 0.
     */
    @Override
    public void refresh(int selected) {
        if (selected == 2) {
            if (sourceDateList == null || sourceDateList.size() == 0) {
                if (newPatientNum == 0) {
                    getChatObject(true, uid, 1);
                    getNewPatient();
                }
            }
        }
    }

    /**
     * Orders entries by last_chat_info.add_time parsed as a long, newest first. For example, times
     * 1700 and 1600 give -1, so the 1700 entry comes first. Any pair where either side has no
     * last_chat_info compares as equal.
     */
    class ReceiveTimeComparator implements Comparator<ChatObject> {

        @Override
        public int compare(ChatObject lhs, ChatObject rhs) {
            if (lhs.last_chat_info == null || rhs.last_chat_info == null) {
                return 0;
            }
            return (Long.valueOf(lhs.last_chat_info.add_time) > Long
                    .valueOf(rhs.last_chat_info.add_time)) ? -1 : 1;
        }
    }

}
