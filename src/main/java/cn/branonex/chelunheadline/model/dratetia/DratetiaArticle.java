/*
 * Holds a read-only title, domain and list of picture paths; with no setters, they can only be
 * filled reflectively.
 */
package cn.branonex.chelunheadline.model.dratetia;

import java.util.List;

/**
 * A titled set of pictures: each picture's path in list is appended to domain.
 */
public class DratetiaArticle {
    private String title;
    private String domain;
    /**
     * May be null when absent. Nothing here joins the paths to domain.
     */
    private List<String> list;

    public String getTitle() {
        return title;
    }

    public String getDomain() {
        return domain;
    }

    public List<String> getList() {
        return list;
    }
}
