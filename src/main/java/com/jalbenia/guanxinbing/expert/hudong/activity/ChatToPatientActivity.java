/*
 * Shows the signed-in user's chat pairs whose partner is a patient, grouped under pinyin initials,
 * with a letter side bar for jumping through the list. onCreate wires the views and the adapter,
 * reads uid from the default shared preferences and starts the first fetch. The callback of
 * getChatObject(boolean,int) filters, tags and sorts the response entries into sourceDateList,
 * which the adapter shares. Tapping an entry stores it in chatNow and opens the detail screen for
 * a result, and onActivityResult then clears that entry's unread count. A pull-down or an error
 * retry refetches from offset zero and replaces the list.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.hudong.bean.ChatObject;
import com.jalbenia.guanxinbing.expert.hudong.bean.Message;
import com.jalbenia.guanxinbing.expert.hudong.bean.User;
import com.jalbenia.guanxinbing.expert.hudong.utils.CharacterParser;
import com.jalbenia.guanxinbing.expert.hudong.utils.ChatObjectAdapter;
import com.jalbenia.guanxinbing.expert.hudong.utils.PinyinComparator;
import com.jalbenia.guanxinbing.expert.hudong.utils.SideBar;
import com.jalbenia.guanxinbing.expert.util.AppConst;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者会话列表
 */
public class ChatToPatientActivity extends BaseActivity {

    private PullToRefreshListView listChat;
    /**
     * Backing list handed to ChatObjectAdapter as both of its list arguments, so the adapter reads
     * this same instance and every change here needs adapter.notifyDataSetChanged() before it
     * shows.
     */
    private List<ChatObject> sourceDateList;
    private ChatObjectAdapter adapter;
    private String uid;
    private String row = "10";
    /**
     * Set true in the request's onStart and back to false in onSuccess or onFailure.
     */
    private boolean isLoading;
    private SideBar sideBar;
    private TextView dialog;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * Entry tapped last; onActivityResult finds the matching list entry by comparing userId with
     * this one.
     */
    private ChatObject chatNow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_to_doctor);
        ViewUtils.inject(this);

        setTitle("患者");
        showLoadingLayout();
        listChat = (PullToRefreshListView) findViewById(R.id.list_chat);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        characterParser = new CharacterParser();
        pinyinComparator = new PinyinComparator();
        sourceDateList = new ArrayList<ChatObject>();

        // Created before the first request so that the response callback always has an adapter to
        // notify.
        adapter = new ChatObjectAdapter(getApplicationContext(), R.layout.list_chat_item_patient, sourceDateList, sourceDateList,true);
        listChat.setAdapter(adapter);
        // getPreference yields an empty string rather than null when no uid is stored.
        uid = getPreference("uid");
        getChatObject(false,1);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                System.out.println(position);
                // getPositionForSection gives -1 when no entry starts with the touched letter, and
                // then the list does not move; otherwise one is added because the code treats
                // position 0 as a header row ahead of the adapter's items, the same offset the
                // click handler removes with i - 1.
                if (position != -1) {
                    listChat.getRefreshableView().setSelection(position + 1);
                }

            }
        });

        // Pauses bitmapUtils image loading while the list scrolls and while it flings.
        listChat.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
        listChat.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down reloads from offset zero with chat type 1, so the callback clears the
                // list before adding the new entries.
                getChatObject(true,1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (!isLoading) {
                }
            }
        });

        listChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Click positions count a header row first, so i - 1 turns the clicked position
                // into the adapter index.
                chatNow = adapter.getItem(i - 1);
                Intent intent = new Intent(ChatToPatientActivity.this, ChatToPatientDetailActivity.class);
                String patientname = adapter.getItem(i - 1).pair_user_info.true_name;
                // The patient is the side of the last message that is not the current user:
                // uid_from by default, or uid_to when the current user sent that message.
                String patientId = adapter.getItem(i - 1).last_chat_info.uid_from;
                if (uid.equals(patientId)) {
                    patientId = adapter.getItem(i - 1).last_chat_info.uid_to;
                }
                intent.putExtra("patientid", patientId+"");
                intent.putExtra("patientname", patientname);
                intent.putExtra("chat_type","1");
                // Started for a result so that onActivityResult can reset the unread count of
                // chatNow when the detail screen returns RESULT_OK.
                startActivityForResult(intent,AppConst.REQUEST_FROM_PATIENT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, leaves the list untouched.
        if(resultCode == RESULT_OK && requestCode == AppConst.REQUEST_FROM_PATIENT){
            for (ChatObject c : sourceDateList){
                if(c.userId.equals(chatNow.userId)){
                    c.unread_num = "0";
                    // Stops at the first entry with the same userId, so only that one entry is
                    // reset to "0".
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 聊天对象获取
     */
    private void getChatObject(boolean ref,int chatType) {

        String url = "http://app.example:52106/public/index.php/api/chat/chat-pair-list?user_id={0}&chat_type={1}";
        // A full reload starts at "0"; otherwise the offset is the number of entries already held,
        // for example "20" when sourceDateList holds 20 entries.
        String start = ref ? "0" : "" + sourceDateList.size();
        try {
            // The pattern has only the {0} and {1} placeholders, so the encoded user id and
            // chatType fill the URL; a chatType of 1 formats as "1".
            url = MessageFormat.format(url,
                    uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
                    chatType ,
                    start == "" ? "0" : URLEncoder.encode(start, "UTF-8"),
                    row == null ? "" : URLEncoder.encode(row, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 20000 ms timeout, and a cache expiry of 0 so each call goes to the server instead of
        // reusing an xUtils cached response.
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        isLoading = true;
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissLoadingLayout();
                        isLoading = false;
                        listChat.onRefreshComplete();
                        // The list is cleared here, after the response arrives, so the old entries
                        // stay visible while a refresh is running.
                        if (ref) {
                            sourceDateList.clear();
                        }
                        // Calls the String overload below, which returns null on a JSON error, on
                        // code -1, or when there is no data array.
                        List<ChatObject> tempList = getChatObject(responseInfo.result);
                        if (tempList != null && tempList.size() != 0) {
                            for (ChatObject chat : tempList) {
                                // Keeps only partners whose user_type contains none of 医生, 专家, "1"
                                // or "2"; entries with no pair_user_info are dropped as well.
                                if (chat.pair_user_info != null && !chat.pair_user_info.user_type.contains("医生") && !chat.pair_user_info.user_type.contains("专家") && !chat.pair_user_info.user_type.contains("1") && !chat.pair_user_info.user_type.contains("2")) {
                                    // 汉字转换成拼音
                                    String pinyin = characterParser.getSelling(chat.pair_user_info.true_name);
                                    // First character of the getSelling result, upper-cased. For
                                    // example, "li" gives "L" and is filed under L, while a result
                                    // starting with a digit, or an empty result giving "", fails
                                    // the [A-Z] test and is filed under "#".
                                    String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
                                    // 正则表达式，判断首字母是否是英文字母
                                    if (sortString.matches("[A-Z]")) {
                                        chat.sortLetters = sortString.toUpperCase();
                                    } else {
                                        chat.sortLetters = "#";
                                    }
                                    sourceDateList.add(chat);
                                }
                            }
                            // 根据a-z进行排序源数据
                            Collections.sort(sourceDateList, pinyinComparator);
                            // Runs after the whole list, old and new entries together, has been
                            // re-sorted, so a page added by offset still sits in letter order and
                            // the adapter's section positions match it.
                            adapter.notifyDataSetChanged();
                        }
                        // Checked even when the response brought nothing, so an empty result after
                        // a refresh hides the side bar.
                        if (sourceDateList.size() == 0) {
                            sideBar.setVisibility(View.GONE);
                        } else {
                            sideBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The list keeps whatever it held before; the retry button reloads from
                        // offset zero.
                        isLoading = false;
                        listChat.onRefreshComplete();

                        showNetOrSystemErrorLayout(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissErrorLayout();
                                getChatObject(true,1);
                            }
                        });
                    }
                }
        );
    }

    /**
     * 聊天对象 数据解析
     */
    public List<ChatObject> getChatObject(String result) {
        JSONObject jsons = null;
        String data = null;
        try {
            // Reads "code" first; org.json throws JSONException when "code" or "data" is missing,
            // and that lands in the catch below.
            jsons = new JSONObject(result);
            String code = jsons.getString("code");
            // Any code other than "0" shows the error layout with a full-reload retry, but only
            // "-1" stops parsing; any other non-zero code still returns its data array when one is
            // present.
            if (!code.equals("0")) {
                showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissErrorLayout();
                                getChatObject(true,1);
                            }
                        }
                );
            }
            if (code.equals("-1")) {
                return null;
            }
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            // After a JSON error, data stays null, the method returns null and the caller adds
            // nothing.
            e.printStackTrace();
        }
        if (jsons != null && data != null) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds ChatObject instances
            // instead of maps.
            List<ChatObject> list = gson.fromJson(data, new TypeToken<ArrayList<ChatObject>>() {
            }.getType());

            return list;
        }
        return null;
    }

    private String getPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys read as "".
        return preferences.getString(key, "");
    }

    /**
     * 为ListView填充数据
     */
    private List<ChatObject> filledData(String[] date) {
        List<ChatObject> mSortList = new ArrayList<ChatObject>();

        for (int i = 0; i < date.length; i++) {
            ChatObject sortModel = new ChatObject();
            sortModel.pair_user_info = new User();
            sortModel.pair_user_info.true_name = date[i];
            sortModel.last_chat_info = new Message();
            sortModel.last_chat_info.read_flag = "0";

            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.sortLetters = sortString.toUpperCase();
            } else {
                sortModel.sortLetters = "#";
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }
}
