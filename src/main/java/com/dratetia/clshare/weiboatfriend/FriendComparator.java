package com.dratetia.clshare.weiboatfriend;

import java.util.Comparator;

public class FriendComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFriends((WeiboFriend) lhs,
                (WeiboFriend) rhs);
    }

    // 排序规则
    public int compareFriends(WeiboFriend t1, WeiboFriend t2) {
        // "@" sorts ahead of every catalog and "#" after every one; entries with the same
        // catalog return 0.
        if (t1.getCatalog().equals(t2.getCatalog())) {
            return 0;
        } else if (t1.getCatalog().equals("@") || t2.getCatalog().equals("#")) {
            return -1;
        } else if (t1.getCatalog().equals("#") || t2.getCatalog().equals("@")) {
            return 1;
        } else {
            return t1.getCatalog().compareTo(t2.getCatalog());
        }
    }
}
