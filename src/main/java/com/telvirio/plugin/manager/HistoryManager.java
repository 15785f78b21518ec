/*
 * Keeps a most-recent-first list of up to five LoginHistoryBean entries. The list is cached in
 * mList and persisted under a single key in a private SharedPreferences file, as Base64-encoded
 * JSON entries joined by "&&". init loads the stored string into mList and must be called first;
 * the other methods read mList. Each change rebuilds the whole stored string from the new list and
 * writes it with apply. update moves an account to the front, while delAcount, updatePwd and
 * clearAll remove or rewrite entries.
 */
package com.telvirio.plugin.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.telvirio.assistlib.utils.GsonUtil;
import com.telvirio.assistlib.utils.Base64Encoder;
import com.telvirio.protocol.bean.LoginHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
    private final String CACHENAME = "bk_history_info";
    private final String KEY = "user_info";
    private final String separator = "&&";
    private final int maxCacheCount = 5;
    private SharedPreferences history;
    private List<LoginHistoryBean> mList;

    /**
     * Holder class: INSTANCE is created when getInstance first touches this class.
     */
    private static class HistoryManagerBuilder {
        public static final HistoryManager INSTANCE = new HistoryManager();
    }

    public static HistoryManager getInstance() {
        return HistoryManagerBuilder.INSTANCE;
    }

    public HistoryManager() {}

    /**
     * 初始化
     */
    public void init(Context context) {
        history = context.getSharedPreferences(CACHENAME, Context.MODE_PRIVATE);
        // mList now mirrors the stored string, and every later write keeps the two in step.
        mList = getCacheData();
    }

    // Entries are encoded JSON beans joined by the separator
    private List<LoginHistoryBean> getCacheData() {
        List<LoginHistoryBean> list = new ArrayList<>();
        String data = history.getString(KEY, "");
        // A missing or empty value yields an empty list, which is also the state clearAll leaves
        // behind.
        if (TextUtils.isEmpty(data)) return list;
        String[] entries = data.split(separator);
        for (String entry : entries) {
            LoginHistoryBean historyBean = GsonUtil.getInstance().fromJson(Base64Encoder.decode(entry), LoginHistoryBean.class);
            list.add(historyBean);
        }
        return list;
    }

    /**
     * 更新 账户
     */
    public synchronized void update(LoginHistoryBean bean) {
        // Returns silently before init.
        if (!canUseManager()) return;
        // The first entry is stored alone, with no separator.
        if (mList.size() == 0) {
            mList.add(bean);
            history.edit().putString(KEY, Base64Encoder.encode(GsonUtil.getInstance().toJson(bean).getBytes())).apply();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(Base64Encoder.encode(GsonUtil.getInstance().toJson(bean).getBytes()));
            List<LoginHistoryBean> list = new ArrayList<>();
            list.add(bean);
            for (int i = 0; i < mList.size(); i++) {
                // Checked before adding, so the new list never exceeds maxCacheCount. [A,B,C,D,E]
                // updated with C gives [C,A,B,D,E]; updated with F it gives [F,A,B,C,D], and E is
                // dropped.
                if (list.size() >= maxCacheCount) {
                    break;
                }
                LoginHistoryBean loginHistoryBean = mList.get(i);
                // An existing entry with the same user name is skipped, so names stay unique and
                // the new bean takes its place at the front.
                if (!loginHistoryBean.getUserName().equals(bean.getUserName())) {
                    list.add(loginHistoryBean);
                    sb.append(separator).append(Base64Encoder.encode(GsonUtil.getInstance().toJson(loginHistoryBean).getBytes()));
                }
            }
            mList = list;
            history.edit().putString(KEY, sb.toString()).apply();
        }
    }

    /**
     * 获取最新操作的账号
     */
    public LoginHistoryBean getLastest() {
        return getAccount(0);
    }

    /**
     * 获取指定账号
     */
    public LoginHistoryBean getAccount(int index) {
        // Only the upper bound is checked, so index must be non-negative; an index past the end
        // gives null.
        if (!canUseManager()) return null;
        if (index < mList.size()) {
            return mList.get(index);
        }
        return null;
    }

    /**
     * 获取所有账号
     */
    public List<LoginHistoryBean> getAll() {
        if (!canUseManager()) return null;
        // Returns mList itself. update and delAcount replace mList with a new list, so a held
        // reference does not see entries added or removed later.
        return mList;
    }

    /**
     * 是否存在历史缓存账户
     */
    public boolean hasHistory() {
        // Works without init: before init mList is null and this returns false.
        return mList != null && mList.size() > 0;
    }


    /**
     * Has no canUseManager check, so mList must already be set by init. Storage is rewritten only
     * if some entry matched last_name.
     */
    public void delAcount(String last_name) {
        if (mList.size() == 0) {
            return;
        }
        boolean result = false;
        // first places separators only between kept entries, because the removed entry may sit
        // anywhere, including at index 0.
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        List<LoginHistoryBean> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            LoginHistoryBean loginHistoryBean = mList.get(i);
            if (loginHistoryBean.getUserName().equals(last_name)) {
                result = true;
            } else {
                list.add(loginHistoryBean);
                if (!first) {
                    sb.append(separator);
                }
                sb.append(Base64Encoder.encode(GsonUtil.getInstance().toJson(loginHistoryBean).getBytes()));
                first = false;
            }
        }
        if(result){
            mList = list;
            history.edit().putString(KEY, sb.toString()).apply();
        }
    }

    /**
     * 删除所有本地缓存账号
     */
    public void clearAll(){
        mList = new ArrayList<>();
        // getCacheData reads the empty string back as no history.
        history.edit().putString(KEY, "").apply();

    }

    /**
     * Sets the password on each entry whose user name matches, changing those beans in place. The
     * order and count stay the same, so a separator goes before every entry but the first. Storage
     * is written only if at least one entry matched.
     */
    public void updatePwd(String last_name, String last_pwd) {
        if (mList.size() == 0) {
            return;
        }
        boolean result = false;
        StringBuilder sb = new StringBuilder();
        List<LoginHistoryBean> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            LoginHistoryBean loginHistoryBean = mList.get(i);
            if (loginHistoryBean.getUserName().equals(last_name)) {
                loginHistoryBean.setPwd(last_pwd);
                result = true;

            }
            list.add(loginHistoryBean);
            if (i != 0) {
                sb.append(separator);
            }
            sb.append(Base64Encoder.encode(GsonUtil.getInstance().toJson(loginHistoryBean).getBytes()));
        }
        if(result){
            mList = list;
            history.edit().putString(KEY, sb.toString()).apply();
        }
    }

    private boolean canUseManager() {
        if (mList == null || history == null) {
            Log.e("HistoryManager", "warning   Please initialize before using the tool ----> HistoryManager");
            return false;
        }
        return true;
    }
}
