/*
 * Adapts a user list to the BaseListResponse contract. getListData and getPos read through to the
 * nested UserListData and return null when data is unset. This lets generic list code reach the
 * UserInfo entries and the pos value without knowing this type.
 */
package com.dratetia.libraries.clforum.model.dratetia;

import com.dratetia.libraries.clforum.model.BaseListResponse;
import com.dratetia.libraries.clforum.model.UserInfo;

import java.util.List;

public class UserListResponse extends BaseListResponse {

    private UserListData data;

    public UserListData getData() {
        return data;
    }

    public void setData(UserListData data) {
        this.data = data;
    }

    @Override
    public List<?> getListData() {
        // Returns the users list itself, typed as List<?>. The result is null when either data or
        // its users list is unset.
        return data == null ? null : data.getUsers();
    }

    @Override
    public String getPos() {
        return data == null ? null : data.getPos();
    }

    public static class UserListData {

        private String pos;
        private List<UserInfo> users;

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public List<UserInfo> getUsers() {
            return users;
        }

        public void setUsers(List<UserInfo> users) {
            this.users = users;
        }
    }
}
