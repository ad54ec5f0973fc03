/*
 * Models the tag list response as a DataResponse whose data is a list of tag groups, each holding
 * a name and its sub-tags. Both levels carry a selection flag that a picker sets and reads. The
 * flags are transient, so serialization skips them and every freshly parsed object starts
 * unselected.
 */
package com.dratetia.libraries.clforum.model.tag;

import com.dratetia.libraries.clforum.model.DataResponse;

import java.util.List;

/**
 * The forum's tag list (carlist/tags): groups of sub-tags that a car list may carry. The picked
 * flags are the picker's own state and are not sent.
 */
public class TagListModel extends DataResponse<List<TagListModel.TagGroup>> {

    public static class TagGroup {
        private String tag_name;
        private List<SubTag> sub_tags;
        /**
         * A group's flag and its sub-tags' flags are independent; nothing here keeps them in step,
         * so a picker must update both itself.
         */
        private transient boolean tagSelect;

        public String getTag_name() {
            return tag_name;
        }

        public List<SubTag> getSub_tags() {
            return sub_tags;
        }

        public boolean isTagSelect() {
            return tagSelect;
        }

        public void setTagSelect(boolean tagSelect) {
            this.tagSelect = tagSelect;
        }
    }

    public static class SubTag {
        private String id;
        private String name;
        private transient boolean subTagSelect;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSubTagSelect() {
            return subTagSelect;
        }

        public void setSubTagSelect(boolean subTagSelect) {
            this.subTagSelect = subTagSelect;
        }
    }
}
