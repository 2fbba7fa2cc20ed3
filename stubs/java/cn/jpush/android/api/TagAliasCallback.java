// Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves: only what this app calls.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to {@link JPushInterface#setAliasAndTags}: responseCode 0 is success.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
