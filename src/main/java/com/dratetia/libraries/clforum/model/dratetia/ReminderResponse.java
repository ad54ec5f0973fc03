/*
 * Wraps a page of reminders in a response. ReminderResponse holds one ReminderData. Its remind
 * list carries ReplyMeMsgModel entries, alongside string-keyed maps of UserInfo and ForumModel.
 * pos and unread_reminds are kept as strings and are not parsed here. Every field starts null and
 * is filled only through setters, so callers must null-check data and each collection before use.
 */
package com.dratetia.libraries.clforum.model.dratetia;

import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ForumModel;

import java.util.HashMap;
import java.util.List;

public class ReminderResponse extends ActionResponse {

    private ReminderData data;

    public ReminderData getData() {
        return data;
    }

    public void setData(ReminderData data) {
        this.data = data;
    }

    public static class ReminderData {

        /**
         * Kept as the raw string received; nothing in this class interprets or validates it.
         */
        private String pos;
        private String unread_reminds;
        private List<ReplyMeMsgModel> remind;
        /**
         * Declared as HashMap rather than Map, so the setter accepts only HashMap instances.
         */
        private HashMap<String, UserInfo> users;
        private HashMap<String, ForumModel> forums;

        public List<ReplyMeMsgModel> getRemind() {
            return remind;
        }

        public void setRemind(List<ReplyMeMsgModel> remind) {
            this.remind = remind;
        }

        public HashMap<String, UserInfo> getUsers() {
            return users;
        }

        public void setUsers(HashMap<String, UserInfo> users) {
            this.users = users;
        }

        public HashMap<String, ForumModel> getForums() {
            return forums;
        }

        public void setForums(HashMap<String, ForumModel> forums) {
            this.forums = forums;
        }

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public String getUnread_reminds() {
            return unread_reminds;
        }

        public void setUnread_reminds(String unread_reminds) {
            this.unread_reminds = unread_reminds;
        }
    }
}
