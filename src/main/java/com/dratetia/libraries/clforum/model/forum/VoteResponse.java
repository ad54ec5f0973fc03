/*
 * Holds the response to a vote action: the shared ActionResponse fields plus a data payload. The
 * payload carries the vote, its options and the user's vote entries.
 */
package com.dratetia.libraries.clforum.model.forum;

import com.dratetia.libraries.clforum.model.ActionResponse;

import java.util.ArrayList;

public class VoteResponse extends ActionResponse {
    /**
     * Nothing here assigns a default, so this is null until set and callers must check it before
     * reading vote, options or user_vote.
     */
    private VoteData data;

    public VoteData getData() {
        return data;
    }

    public void setData(VoteData data) {
        this.data = data;
    }

    public static class VoteData {
        private ForumTopicModel.Vote vote;
        /**
         * The getters return these lists themselves, so changes made through them alter this
         * object.
         */
        private ArrayList<ForumTopicModel.VoteOptions> options;

        private ArrayList<BisUserVote> user_vote;


        public ForumTopicModel.Vote getVote() {
            return vote;
        }

        public void setVote(ForumTopicModel.Vote vote) {
            this.vote = vote;
        }

        public ArrayList<ForumTopicModel.VoteOptions> getOptions() {
            return options;
        }

        public void setOptions(ArrayList<ForumTopicModel.VoteOptions> options) {
            this.options = options;
        }

        public ArrayList<BisUserVote> getUser_vote() {
            return user_vote;
        }

        public void setUser_vote(ArrayList<BisUserVote> user_vote) {
            this.user_vote = user_vote;
        }
    }
}
